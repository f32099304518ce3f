/*
 * Shared base for the account, station, equipment and start tests. Before each test it starts a
 * new MonitorServer on a free port, and it stops that server after the test. start() points each
 * new MainActivity at that server before the activity is set up, so its very first requests
 * already go there. Tests drive the app through js(), which calls the WebView's bridge methods by
 * reflection. inAssets() checks that every .html address the app returns or loads exists in its
 * assets.
 */
package monitor.app.com.lepv;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity, pointed at the server's stand-in, and calls its bridge jsObj as the pages do. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DEMO = "demo@solar-monitor.example";
    static final String INSTALLER = "installer@solar-monitor.example";
    static final String APP = "file:///android_asset/app/";
    MonitorServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port, and url() reads back the port it picked.
        server = new MonitorServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class);
        // serverurl has to be set on the built but not yet created activity: setup() runs its
        // start-up, which may already log in with a saved account.
        controller.get().serverurl = server.url();
        return controller.setup().get();
    }

    /** The app's file with the account of the last log-in. */
    String saved(MainActivity activity) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "solarprotalconfig.txt").toPath()));
    }

    WebView webView() {
        return controller.get().findViewById(R.id.Webcontent);
    }

    String page() throws Exception {
        return inAssets(shadowOf(webView()).getLastLoadedUrl());
    }

    /** Fails unless a page address that the app opens or returns is a page in its assets. */
    <T> T inAssets(T answer) throws Exception {
        if (answer instanceof String && ((String) answer).endsWith(".html")) {
            // Opening a missing asset throws, which fails the test. The APP prefix is dropped if
            // present, so both APP + "index.html" and a bare "index.html" are looked up as
            // app/index.html.
            controller.get().getAssets().open("app/" + ((String) answer).replace(APP, "")).close();
        }
        return answer;
    }

    Object js(String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface("jsObj");
        // Methods are matched by name and argument count only. invoke unboxes but does not
        // convert, so each argument must already have the type that the bridge method declares.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Opens the method to reflection in case the bridge's class or method is not
                // public.
                m.setAccessible(true);
                return inAssets(m.invoke(bridge, args));
            }
        }
        throw new NoSuchMethodException(name);
    }

    JSONObject answer(String name, Object... args) throws Exception {
        // Bridge answers that carry data come back as JSON text, which this parses.
        return new JSONObject((String) js(name, args));
    }
}
