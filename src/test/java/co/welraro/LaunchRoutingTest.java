package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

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
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.savedaddresses.SavedAddressesActivity;
import co.welraro.signup.UserProfileActivity;
import co.welraro.signup.clj.CLJActivity;
import co.welraro.signup.otp.OTPActivity;
import co.welraro.view.activity.LaunchActivity;
import co.welraro.view.activity.TransactionHistory;

/** The program's start and the launcher's routing, tried as a new and a returning user. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {
    /**
     * Set before each test by pointApp.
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

    /**
     * Runs before every test, so each one reaches the class-wide backend before any activity is
     * built.
     */
    @Before
    public void pointApp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.pointAppAtIt(app);
    }

    /**
     * Returns the class name of the next started activity, or null when SignUpSteps.nextStarted
     * gives nothing within 5000 ms.
     */
    private String route(Intent intent) throws InterruptedException {
        Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        Intent next = SignUpSteps.nextStarted(5000);
        return next == null ? null : next.getComponent().getClassName();
    }

    private String routeFromLauncher() throws InterruptedException {
        // The same MAIN and LAUNCHER intent that a home-screen icon sends.
        return route(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void startRoutesNewUserToOnboarding() throws Exception {
        assertTrue(app instanceof WelraroApplication);
        assertTrue(WelraroLib.isInitialized());
        assertEquals(CLJActivity.class.getName(), routeFromLauncher());
    }

    @Test
    public void incompleteSignUpRoutesToOtpThenProfile() throws Exception {
        WelraroPrefs.setUserPhone(app, "9876500001");
        // A number entered with its time set to now leaves sign-up at the OTP step.
        WelraroPrefs.setUserEnteredNumberTime(app, System.currentTimeMillis());
        assertEquals(OTPActivity.class.getName(), routeFromLauncher());
        // Marking the OTP as verified moves the same user one step on, to the profile form.
        WelraroPrefs.setOptVerified(app, true);
        assertEquals(UserProfileActivity.class.getName(), routeFromLauncher());
    }

    @Test
    public void signedUpUserRoutesToInboxOrShortcutChat() throws Exception {
        SignedUpUser.signUp(app, "9876500002");
        // Set before routing, as the inbox route asserted below expects.
        WelraroPrefs.markUsernameUpdatedOnce(app);
        assertEquals(InboxActivity.class.getName(), routeFromLauncher());

        Intent shortcut = new Intent(app, LaunchActivity.class).putExtra("intent_extra_shortcut_via_name", "pizzaplace");
        // The shortcut names the business by its key, so the test allows up to 10000 ms for the
        // sync to store pizzaplace before launching.
        assertTrue(TestBackend.idleUntil(() -> ai.welraro.android.sdk.data.local.DataHelper.getBusiness("pizzaplace") != null, 10000));
        assertEquals(WelraroMessagingActivity.class.getName(), route(shortcut));
    }

    @Test
    public void openLinksReachTheirScreensByWayOfTheInbox() throws Exception {
        SignedUpUser.signUp(app, "9876500003");
        WelraroPrefs.markUsernameUpdatedOnce(app);
        // Each pair holds the link's uri value and the class of the screen it must reach.
        String[][] links = {{"transaction_history", TransactionHistory.class.getName()}, {"saved_addresses", SavedAddressesActivity.class.getName()}};
        for (String[] link : links) {
            Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse("welraro://open?uri=" + link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolving the tapped intent shows that the manifest sends these browsable links to
            // LaunchActivity.
            assertEquals(LaunchActivity.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
            Robolectric.buildActivity(LaunchActivity.class, tapped).setup();
            // The link's screen is started last, over the inbox.
            assertEquals(link[1], app.getPackageManager().resolveActivity(SignUpSteps.nextStarted(5000), 0).activityInfo.name);
            // The inbox was started earlier, so it comes out second, within 1000 ms.
            assertEquals(InboxActivity.class.getName(), SignUpSteps.nextStarted(1000).getComponent().getClassName());
        }
    }
}
