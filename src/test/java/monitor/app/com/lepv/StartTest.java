package monitor.app.com.lepv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import org.junit.Test;

public class StartTest extends AppTest {
    Uri[] chosen;

    @Test
    public void firstStartSavesNoAccountAndOpensTheLoginPage() throws Exception {
        MainActivity activity = start();
        assertEquals("1^^^", saved(activity));
        assertEquals(APP + "index.html", page());
    }

    @Test
    public void everyPageThatTheBridgeOpensIsInTheAssets() throws Exception {
        start();
        for (String name : new String[] {"gotostationlist", "gotostationdetail", "gotostationview", "gotostationchart",
                "gotoequiplist", "gotoequipdetail", "gotoequipexport", "gotoequipchart", "gotoequipfault",
                "gotouserinfo", "signback"}) {
            assertTrue(name, ((String) js(name)).endsWith(".html"));
        }
    }

    @Test
    public void rotationKeepsTheActivityAndItsState() throws Exception {
        MainActivity activity = start();
        js("gotostationlist", "Roof", "A1", "1");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertEquals("Roof", activity.serstationname);
    }

    @Test
    public void stationPictureComesFromTheGalleryOrTheCameraOrNoneWhenCancelled() {
        MainActivity activity = start();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, camera);
        ValueCallback<Uri[]> callback = uris -> chosen = uris;

        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), callback, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) initial[0]).getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen[0]);

        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), callback, null);
        chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertNotNull(activity.mCameraPhotoPath);
        assertEquals(Uri.parse(activity.mCameraPhotoPath), chosen[0]);

        chosen = null;
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), callback, null);
        chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(Uri.parse(activity.mCameraPhotoPath), chosen[0]);

        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), callback, null);
        chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(chosen);
    }
}
