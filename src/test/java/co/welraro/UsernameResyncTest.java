/*
 * Uses one backend for the whole class, started and stopped once, and points each test's new
 * Application at it before the test runs. Each test builds a signed-up user whose stored SDK user
 * object has been removed and whose in-memory SDK cache has been cleared, leaving only plain prefs
 * and a username. From AppUtils.redirectUnauthenticated the user must pass through
 * UpdateUserNameActivity. From LaunchActivity the first screen started must be InboxActivity. Both
 * paths must end with the same user id, the stored username, and the username-updated flag set.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroLib;
import co.welraro.inbox.InboxActivity;
import co.welraro.util.AppUtils;
import co.welraro.view.activity.LaunchActivity;
import co.welraro.view.activity.UpdateUserNameActivity;

/** A signed-up user found logged out re-syncs the stored username, then is restored. */
@RunWith(RobolectricTestRunner.class)
public class UsernameResyncTest {
    /**
     * Set per test because Robolectric creates a new Application for each one.
     */
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Before
    public void pointApp() {
        app = RuntimeEnvironment.getApplication();
        // The backend outlives the tests, but each new Application must be pointed at it and the
        // SDK re-initialised before every test.
        TestBackend.pointAppAtIt(app);
    }

    /** A user the older app signed up: its details in prefs, no SDK user object; returns its id. */
    private String olderAppUser(String phone) throws Exception {
        SignedUpUser.signUp(app, phone);
        // Removing the user object while keeping NAME and EMAIL leaves a user that only the app's
        // prefs know.
        app.getSharedPreferences("WELRARO_PREFERENCES", 0).edit().remove("prefs_key_user_object")
                .putString("NAME", "Asha").putString("EMAIL", "asha@example.com").commit();
        // Also clears the SDK's in-memory cache, so nothing from the sign-up that just ran is left
        // in memory to read.
        WelraroCache.INSTANCE.clearAll();
        // The username is "asha" plus the phone's last two digits: 9876500031 gives asha31, the
        // value the tests expect to keep.
        WelraroPrefs.setUsername(app, "asha" + phone.substring(8));
        return WelraroPrefs.getUserId(app);
    }

    private void assertRestoredToInbox(String userId, String username) throws InterruptedException {
        // The first activity started within ten seconds must be the inbox.
        Intent next = SignUpSteps.nextStarted(10000);
        assertEquals(InboxActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(WelraroLib.isUserLoggedIn());
        assertEquals(userId, WelraroPrefs.getUserId(app));
        assertEquals(username, WelraroPrefs.getUsername(app));
        assertTrue(WelraroPrefs.isUsernameUpdatedOnce(app));
    }

    @Test
    public void redirectSyncsUsernameThenRestoresUserToInbox() throws Exception {
        String userId = olderAppUser("9876500031");
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.redirectUnauthenticated(inbox, null, "inbox");
        // Waits one second at most: the username screen must be the first activity started after
        // the redirect.
        Intent update = SignUpSteps.nextStarted(1000);
        assertEquals(UpdateUserNameActivity.class.getName(), update.getComponent().getClassName());
        // Building the username screen runs its sync; the screen then starts the inbox, which
        // assertRestoredToInbox checks.
        Robolectric.buildActivity(UpdateUserNameActivity.class, update).setup();
        assertRestoredToInbox(userId, "asha31");
    }

    @Test
    public void launcherSyncsUsernameThenSignsUpToInbox() throws Exception {
        String userId = olderAppUser("9876500032");
        // No username screen is built here: the launcher itself must lead to the inbox with the
        // same restored user.
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertRestoredToInbox(userId, "asha32");
    }
}
