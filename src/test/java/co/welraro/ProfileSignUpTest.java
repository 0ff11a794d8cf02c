/*
 * Drives the profile screen shown after phone verification, using Robolectric against a backend
 * started once for the class. Each test first verifies a phone through SignedUpUser, then fills
 * name and email and taps submit. The first test checks that an empty name is refused, then that a
 * valid submit reaches the inbox with the user logged in and stored. The second test swaps in a
 * bad auth code and checks that a failure dialog appears while submit stays usable.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.welraro.android.sdk.WelraroLib;
import co.welraro.inbox.InboxActivity;
import co.welraro.signup.UserProfileActivity;

/** The profile screen after OTP; sign-up with the OTP's auth code creates the user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSignUpTest {
    private Application app;

    /**
     * Runs once per class, so both tests share one backend; each test verifies a different phone
     * number on it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    /**
     * Runs before each test, so the Application Robolectric creates for that test is pointed at
     * the shared backend again.
     */
    @Before
    public void pointApp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.pointAppAtIt(app);
    }

    @Test
    public void nameAndEmailSignUpAndOpenInbox() throws Exception {
        SignedUpUser.verifyPhone(app, "9876500021");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class)).setup().get();
        EditText name = profile.findViewById(R.id.name);
        ((EditText) profile.findViewById(R.id.email)).setText("asha@example.com");
        profile.findViewById(R.id.submit_btn).performClick();
        // getError returns a CharSequence; String.valueOf turns a missing error into the text
        // "null", so the assertion fails with a readable message instead of throwing.
        assertEquals("Please provide name", String.valueOf(name.getError()));
        // nextStarted with a budget of 500 must come back empty: the refused submit opens no next
        // screen.
        assertNull(SignUpSteps.nextStarted(500));

        name.setText("Asha");
        profile.findViewById(R.id.submit_btn).performClick();
        // The valid submit goes to the server, so the next screen gets a larger budget of 10000 to
        // start.
        Intent next = SignUpSteps.nextStarted(10000);
        assertEquals(InboxActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(WelraroLib.isUserLoggedIn());
        assertEquals("Asha", WelraroLib.getUser().getName());
        assertEquals("asha@example.com", WelraroLib.getUser().getEmail());
        // A successful sign-up also records in the app's preferences that the name has been set
        // once.
        assertTrue(WelraroPrefs.isUsernameUpdatedOnce(app));
    }

    @Test
    public void aRefusedSignUpSaysSoAndFreesTheSubmitButton() throws Exception {
        SignedUpUser.verifyPhone(app, "9876500022");
        // Overwrites the auth code that verifyPhone stored, so the sign-up that follows is
        // refused.
        WelraroPrefs.setAuthCode(app, "wrong");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class)).setup().get();
        ((EditText) profile.findViewById(R.id.name)).setText("Ravi");
        ((EditText) profile.findViewById(R.id.email)).setText("ravi@example.com");
        profile.findViewById(R.id.submit_btn).performClick();
        // The refusal is shown as a fragment tagged init_failed; idleUntil polls for it for up to
        // 10000.
        assertTrue("told", TestBackend.idleUntil(
                () -> profile.getSupportFragmentManager().findFragmentByTag("init_failed") != null, 10000));
        // After the failure, the submit button must be enabled again so the user can retry.
        assertTrue(profile.findViewById(R.id.submit_btn).isEnabled());
    }
}
