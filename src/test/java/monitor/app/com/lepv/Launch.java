package monitor.app.com.lepv;

import org.junit.Test;

/**
 * The app's start, not a test (the default test run leaves it out): runs MainActivity in Robolectric,
 * pointed at the monitoring server's stand-in, and prints the page that it opened.
 * Run it with {@code mvn -q test -Dtest=Launch}.
 */
public class Launch extends AppTest {
    @Test
    public void launch() throws Exception {
        start();
        // Prints the page the activity loaded at start, read from the web view.
        System.out.println("MainActivity opened " + page());
    }
}
