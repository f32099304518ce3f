package monitor.app.com.lepv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * A refused log-in returns the empty string instead of a page address, and its reason shows
     * only as the latest toast, so both must be checked.
     */
    void assertRefused(String toast, String account, String password) throws Exception {
        assertEquals("", js("login", account, password));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInSavesTheAccountOrToastsWhy() throws Exception {
        MainActivity activity = start();
        // The expected refusal reasons are indices 0 to 3 of errorinfoen, for an empty account, an
        // empty password, an unknown address and a wrong password, in that order.
        assertRefused(activity.errorinfoen[0], "", "install-pwd");
        assertRefused(activity.errorinfoen[1], INSTALLER, "");
        assertRefused(activity.errorinfoen[2], "nobody@solar-monitor.example", "install-pwd");
        assertRefused(activity.errorinfoen[3], INSTALLER, "wrong");
        // After four refusals the file still holds "1^^^", the same text a first start writes, so
        // a refused attempt saves nothing.
        assertEquals("1^^^", saved(activity));
        assertEquals(APP + "stationlist.html", js("login", INSTALLER, "install-pwd"));
        // The saved form is 1^account^password^, which the next start reads back to log in again.
        assertEquals("1^" + INSTALLER + "^install-pwd^", saved(activity));
        server.stop();
        assertRefused(activity.errorinfoen[4], INSTALLER, "install-pwd");
    }

    @Test
    public void startLogsInWithTheSavedAccountUnlessTheServerRefusesIt() throws Exception {
        start();
        js("login", INSTALLER, "install-pwd");
        // This start runs over the files that the log-in above wrote, so it logs in with the saved
        // account without any bridge call.
        MainActivity again = start();
        assertEquals(APP + "stationlist.html", page());
        try (FileOutputStream out = again.openFileOutput("solarprotalconfig.txt", MainActivity.MODE_PRIVATE)) {
            out.write(("1^" + INSTALLER + "^changed^").getBytes());
        }
        MainActivity refused = start();
        // Running the tasks queued on the main looper lets the refused log-in's outcome reach the
        // page and the toast before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(APP + "index.html", page());
        assertEquals(refused.errorinfoen[3], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoLogInSavesNothing() throws Exception {
        MainActivity activity = start();
        assertEquals(APP + "stationlist.html", js("demologin"));
        // The demo account stays the current one for the bridge even though the saved file is left
        // at "1^^^".
        assertEquals(DEMO, js("getstationemail"));
        assertEquals("1^^^", saved(activity));
    }

    @Test
    public void signUpOpensTheStationFormOrToastsATakenEmail() throws Exception {
        MainActivity activity = start();
        // This answer is expected as a bare page name, without the APP prefix that the log-in
        // calls return.
        assertEquals("stationlist.html", js("usersign", "sun", "sun@solar-monitor.example", "pw", "1"));
        assertEquals(APP + "stationsign.html", js("gotostationsign"));
        // The demo address is already taken, so sign-up gives null and toasts errorinfoen[5].
        assertNull(js("usersign", "other", DEMO, "pw", "1"));
        assertEquals(activity.errorinfoen[5], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordSendsTheResetRequestForAnAddressOnly() throws Exception {
        start();
        js("forgetpwd", "");
        assertTrue(server.outbox.isEmpty());
        js("forgetpwd", DEMO);
        assertEquals(DEMO, server.outbox.get(0));
    }

    @Test
    public void logOutForgetsTheSavedAccount() throws Exception {
        MainActivity activity = start();
        js("login", INSTALLER, "install-pwd");
        // The bridge's signup call is the log-out: it returns the login page and resets the saved
        // account to "1^^^", so the next start stays on index.html.
        assertEquals(APP + "index.html", js("signup"));
        assertEquals("1^^^", saved(activity));
        start();
        assertEquals(APP + "index.html", page());
    }

    @Test
    public void userInfoGivesTheLoggedInUser() throws Exception {
        start();
        js("login", INSTALLER, "install-pwd");
        JSONObject info = answer("userInfo");
        assertEquals(INSTALLER, info.getString("email"));
        assertEquals("安装商", info.getString("roleName"));
        // The password field must not be in the user info that the page receives.
        assertFalse(info.has("userPwd"));
    }
}
