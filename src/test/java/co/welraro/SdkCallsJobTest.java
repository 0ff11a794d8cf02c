/*
 * Drives the SDK's public calls end to end against the loopback backend that TestBackend starts
 * before each test and stops after it. Most tests first bring a user to a known state with
 * SignedUpUser, then call WelraroLib or Router, or build an SDK screen under Robolectric and
 * follow the intents it starts. Each asynchronous SDK call reports through a Callback made by
 * into, which puts either the value or the WelraroException into one AtomicReference. await then
 * runs the main looper until that slot fills, and empties it so the same reference serves the next
 * call.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.location.Location;

import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.ExternalCommsListener;
import ai.welraro.android.sdk.ExternalCommsListenerUtils;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.extensions.address.SaveAddressActivity;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.location.LocationActivity;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.signup.WelraroSyncAndSignUpActivity;
import backend.BackendServer;
import co.welraro.analytics.AnalyticsManager2;
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.signup.clj.CLJActivity;
import co.welraro.view.activity.LaunchActivity;

/** Logout and the SDK's other public calls the app and the SDK's screens make. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsJobTest {
    /**
     * Robolectric gives each test its own Application, so setUp reads it again before every test
     * instead of keeping it in a static.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The backend must be listening before anything points the app at it. BackendServer.start
        // returns at once if a server is already running.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Closes the SDK's MQTT client, a per-process singleton reached through getInstance,
        // before the broker it is connected to is stopped.
        ai.welraro.android.sdk.mqtt.MqttConnection.getInstance(app).disconnectClient(true);
        TestBackend.stop();
    }

    /**
     * Success stores the value and failure stores the exception itself, so a caller tells the
     * outcomes apart with instanceof, as the update test does. A success with a null value leaves
     * the slot empty, and await then fails on its timeout.
     */
    private static <T> Callback<T> into(AtomicReference<Object> result) {
        return new Callback<T>() {
            @Override
            public void success(T value) {
                result.set(value);
            }

            @Override
            public void failure(WelraroException e) {
                result.set(e);
            }
        };
    }

    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        // Runs the main looper in 20 ms steps for up to ten seconds. If the slot is still empty
        // after that, the assertion fails here rather than returning null.
        assertTrue(TestBackend.idleUntil(() -> result.get() != null, 10000));
        // Emptying the slot is needed because every call in a test shares it: without this, the
        // next await would see the previous answer at once.
        return result.getAndSet(null);
    }

    @Test
    public void logoutClearsTheUserSoLaunchRoutesAsForANewUser() throws Exception {
        SignedUpUser.signUp(app, "9876500181");
        AtomicReference<Object> result = new AtomicReference<>();
        // Logout must undo what sign-up set: the SDK's initialised state, the stored user id (read
        // back as the empty string), business 1 in local data, and the MQTT connection.
        WelraroLib.logout(into(result));
        assertEquals(true, await(result));
        assertFalse(WelraroLib.isInitialized());
        assertEquals("", PrefUtils.getUserId(app));
        assertNull(DataHelper.getBusiness(1));
        assertFalse(MqttConnection.getInstance(app).isConnected());

        // Logout left the SDK uninitialised. Pointing the app at the backend runs init again, as a
        // cold start would, and the user must still count as logged out afterwards.
        TestBackend.pointAppAtIt(app);
        assertFalse(WelraroLib.isUserLoggedIn());
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // With no user, LaunchActivity's next screen is CLJActivity, the route a new user takes.
        Intent next = ProgramHost.waitForNextActivity();
        assertEquals(CLJActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void userUpdatesReachTheServerAndAServerErrorIsReported() throws Exception {
        SignedUpUser.signUp(app, "9876500182");
        AtomicReference<Object> result = new AtomicReference<>();
        // The one result slot is reused by every call below; await empties it after each answer.
        WelraroLib.updateUserLanguagePreference("hi", into(result));
        assertEquals("hi", await(result));
        HashMap<String, String> custom = new HashMap<>();
        custom.put("plan", "gold");
        WelraroLib.syncUserCustomData(custom, into(result));
        assertEquals(true, await(result));
        // setFcmDeviceToken takes no callback, and the token is read back without running the
        // looper, so it is stored in prefs during the call itself.
        WelraroLib.setFcmDeviceToken(app, "fcm-token-1");
        assertEquals("fcm-token-1", PrefUtils.getDeviceToken(app));

        // A server that no longer knows the user answers with an error: the update is refused and not cached.
        TestBackend.stop();
        // stop then start builds a new Store from the data file, which drops every user signed up
        // so far, this one included.
        TestBackend.start();
        // The builder starts from the cached user and changes only the email.
        User changed = new User.Builder(WelraroLib.getUser()).email("new@example.com").build();
        WelraroLib.updateUser(changed, into(result));
        assertTrue(await(result) instanceof WelraroException);
        // The cached email is still the one SignedUpUser gave at sign-up, so the refused update
        // left the cache unchanged.
        assertEquals("asha@example.com", WelraroLib.getUser().getEmail());
    }

    @Test
    public void sdkEventsReachTheAppsAnalyticsCallback() throws Exception {
        TestBackend.pointAppAtIt(app);
        // No sign-up happens here. init, run by pointing the app at the backend, completes
        // asynchronously, so the test waits up to five seconds for it.
        assertTrue(TestBackend.idleUntil(WelraroLib::isInitialized, 5000));
        // Checked by identity: the SDK must hold the very callback object that the app's
        // AnalyticsManager2 exposes.
        assertSame(AnalyticsManager2.getSharedInstance().getAnalyticsCallback(), WelraroLib.getAnalyticsCallback());
        assertFalse(WelraroPrefs.isFirstMessageSent(app));
        AnalyticsManager.sendEvent("Message_Sending_Attempted", new HashMap<>());
        // The flag was false before and flips with no looper run in between, so the event reaches
        // the app's side during sendEvent itself.
        assertTrue(WelraroPrefs.isFirstMessageSent(app));
    }

    @Test
    public void sdkScreensAreGatedAndLocalisedAndChannelsOpenThroughTheRouter() throws Exception {
        String phone = "9876500184";
        // Only the phone is verified at this point. Sign-up comes later, so the screen can first
        // be tried as a user who has not signed up.
        SignedUpUser.verifyPhone(app, phone);
        // SDK screens are closed to a user who has not signed up.
        assertTrue(Robolectric.buildActivity(SaveAddressActivity.class).setup().get().isFinishing());
        SignedUpUser.signUp(app, phone);
        // Writes the language directly into the SDK's prefs file under its key, where the screen
        // is expected to find it when it is created.
        app.getSharedPreferences("WELRARO_PREFERENCES", 0).edit().putString("prefs_key_user_language_preference", "hi").commit();
        SaveAddressActivity screen = Robolectric.buildActivity(SaveAddressActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        // The activity's own configuration carries Hindi, so the stored preference is applied per
        // screen.
        assertEquals("hi", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // launchChannel starts the messaging screen for the via name pizzaplace, which is business
        // id 2 in the synced data.
        Router.launchChannel(screen, "pizzaplace", "test");
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(WelraroMessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("intent_extra_key_business_id", 0));

        List<String> results = new ArrayList<>();
        ExternalCommsListener listener = (message, isPromo, time, type) -> results.add(message);
        ExternalCommsListenerUtils.addListener(listener);
        ExternalCommsListenerUtils.onResultReceived("42 Mbps", false, 0, 17);
        ExternalCommsListenerUtils.removeCommsListener(listener);
        // This result is sent after the listener is removed and must not be recorded, so the list
        // holds only the first message.
        ExternalCommsListenerUtils.onResultReceived("ignored", false, 0, 17);
        assertEquals(List.of("42 Mbps"), results);
    }

    @Test
    public void signUpAndLaunchChannelSyncsSignsUpAndOpensTheChat() throws Exception {
        String phone = "9876500185";
        // The code the backend issued for this phone becomes the auth token of the OTP sign-up
        // data below.
        String otp = SignedUpUser.verifyPhone(app, phone);
        // The progress view cross-fades its texts in a loop: frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        // signUpAndLaunchChannel only starts the sync-and-sign-up screen. The test builds that
        // screen from the recorded intent and lets it run.
        Router.signUpAndLaunchChannel(Robolectric.buildActivity(Activity.class).setup().get(), new SignUpData.Builder("otp").userFullName("Asha Rao").userPhone(phone)
                .authId(phone).authToken(otp).build(), "pizzaplace", "test");
        Intent screen = shadowOf(app).getNextStartedActivity();
        WelraroSyncAndSignUpActivity signUp = Robolectric.buildActivity(WelraroSyncAndSignUpActivity.class, screen).setup().get();
        // Moves the paused clock 50 ms per step, for up to 200 steps, so the looping animation
        // advances while sync and sign-up complete. The screen finishing marks the end.
        assertTrue(TestBackend.idleForUntil(signUp::isFinishing));
        assertTrue(WelraroLib.isUserLoggedIn());
        // After sign-up, the chat opens for pizzaplace with business id 2, the same as
        // launchChannel gives.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(WelraroMessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("intent_extra_key_business_id", 0));
    }

    /**
     * Installs HomeTest's geocoder shadow for this test only, because this test opens the location
     * screen.
     */
    @Test
    @Config(shadows = HomeTest.PuneGeocoder.class)
    public void onlineAndLocationUpdatesReachTheServer() throws Exception {
        String phone = "9876500186";
        SignedUpUser.signUp(app, phone);
        // The user leaves the app and comes back to it: the user is marked online.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Relaunching LaunchActivity after the UI-hidden trim is the return to the app. The online
        // flag reaches the server as a user-update field, which is polled for up to five seconds.
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertTrue(TestBackend.idleUntil(() -> BackendServer.userField(phone, "online") != null, 5000));
        // A fix in the SDK's location screen (as choosing a location opens it) goes to the server.
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, new Intent(app, LocationActivity.class)).setup().get();
        // Latitude 18.52 and longitude 73.85 must reach the server as the single string
        // "18.52,73.85".
        Location fix = new Location("fused");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        // Calls the screen's location callback directly, in place of a location provider.
        screen.onLocationChanged(fix);
        assertTrue(TestBackend.idleUntil(() -> new JsonPrimitive("18.52,73.85").equals(BackendServer.userField(phone, "location")), 5000));
        // The screen closes itself once it has a location.
        assertTrue(screen.isFinishing());
    }
}
