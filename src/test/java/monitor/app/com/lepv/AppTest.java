package monitor.app.com.lepv;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import java.lang.reflect.Method;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as Robolectric does and calls its bridge jsObj as the pages do. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;

    MainActivity start(String serverurl) {
        controller = Robolectric.buildActivity(MainActivity.class);
        if (serverurl != null) {
            controller.get().serverurl = serverurl;
        }
        return controller.setup().get();
    }

    WebView webView() {
        return controller.get().findViewById(R.id.Webcontent);
    }

    String page() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    Object js(String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface("jsObj");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
