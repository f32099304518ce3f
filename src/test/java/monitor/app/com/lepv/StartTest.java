/*
 * Tests what the app does on its own around its pages. It checks the first start's saved file and
 * page, and that each navigation call returns a page present in the assets. It also checks that a
 * rotation keeps the same activity and its fields. Finally it checks how the page's file chooser
 * is answered from the gallery, from the camera, or by a cancel. The chooser is driven through the
 * WebView's chrome client, and its callback stores the URIs it receives in the field chosen.
 */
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
import org.junit.Test;

public class StartTest extends AppTest {
    /**
     * Holds what the chooser callback last received; it stays null until the callback is called.
     */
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
            // js already fails on a page missing from the assets; the name in the message shows
            // which call returned something other than a page.
            assertTrue(name, ((String) js(name)).endsWith(".html"));
        }
    }

    @Test
    public void rotationKeepsTheActivityAndItsState() throws Exception {
        MainActivity activity = start();
        js("gotostationlist", "Roof", "A1", "1");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric keeps the activity only when it handles this change itself and recreates it
        // otherwise, so assertSame shows that no restart happened.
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
        // Registers a camera app for ACTION_IMAGE_CAPTURE so that the activity finds one and adds
        // a capture intent to the chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, camera);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        Intent chooser = choose(activity, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) initial[0]).getAction());
        assertEquals(picture, chosen[0]);

        // A result without data is taken as the camera's photo, so the callback gets the URI
        // parsed from mCameraPhotoPath.
        choose(activity, Activity.RESULT_OK, null);
        assertNotNull(activity.mCameraPhotoPath);
        assertEquals(Uri.parse(activity.mCameraPhotoPath), chosen[0]);

        // Clearing chosen proves that the next value comes from a new callback call and is not
        // left over from the one before.
        chosen = null;
        choose(activity, Activity.RESULT_OK, new Intent());
        assertEquals(Uri.parse(activity.mCameraPhotoPath), chosen[0]);

        // chosen still holds the camera URI here, so assertNull shows that the cancel called the
        // callback with null.
        choose(activity, Activity.RESULT_CANCELED, null);
        assertNull(chosen);
    }

    /** Opens the page's file chooser and answers it with the chosen app's result; returns the chooser. */
    Intent choose(MainActivity activity, int result, Intent data) {
        // Each call opens a new chooser. The lambda overwrites chosen with whatever the app passes
        // back, and the FileChooserParams are null.
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), uris -> chosen = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Delivers the result to the activity as if the chooser it started had finished.
        shadowOf(activity).receiveResult(chooser, result, data);
        return chooser;
    }
}
