/*
 * Checks, under Robolectric against the test backend, that each action button on a business
 * message's notification starts the matching service and that the service does its work. The
 * action helper posts a notification for a crafted message and returns the intent behind its first
 * action. run then starts the given service with that intent. The one test walks a call, a text
 * and a like in turn, checking the dialer and SMS intents and the backend's push id, and that no
 * notification is left afterwards.
 */
package ai.welraro.android.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import backend.BackendServer;
import co.welraro.SignedUpUser;
import co.welraro.TestBackend;

/** A business message's notification action (call, SMS, like) runs its service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
    @Before
    public void startBackend() throws Exception {
        // Each test starts and stops its own backend, so nothing carries over between tests in
        // this class.
        TestBackend.start();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    private static Intent action(Application app, Business business, String body, ChatModel.ChatType type)
            throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Clears older notifications first, because every call posts under the same business id
        // and the wait below would otherwise find the previous action's notification at once.
        manager.cancelAll();
        // The body's braced markup, such as {call}{number} or {text}{number}{body}, is what the
        // test expects to become the notification's action button.
        WelraroNotificationManager.show(app, new Chat(ChatModel.createForBusinessMsg(body, type, business, 1)));
        // The notification may not be posted at once and is looked up by the business id, so this
        // polls for up to 5 s.
        assertTrue(TestBackend.idleUntil(() -> notifications.getNotification(business.getId()) != null, 5000));
        Notification shown = notifications.getNotification(business.getId());
        // Only the first action is read; the shadow of its PendingIntent exposes the Intent it was
        // built from, which is what the service is started with.
        return shadowOf(shown.actions[0].actionIntent).getSavedIntent();
    }

    private static void run(Class<? extends Service> service, Intent intent) {
        // create() then startCommand with flags 0 and start id 1 drives onStartCommand once, as
        // the system would when the action is tapped.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void actionsRunTheirServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, "9876500112");
        Business business = DataHelper.getBusiness("pizzaplace");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each step checks the activity the service started and that the service left no
        // notification showing.
        run(CallService.class, action(app, business, "Ring us {call}{+911234567890}", ChatModel.ChatType.TEXT));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567890", dial.getDataString());
        assertEquals(0, shadowOf(manager).size());

        run(SendTextService.class, action(app, business, "{text}{5551234}{Table for two}", ChatModel.ChatType.TEXT));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("Table for two", sms.getStringExtra("sms_body"));
        assertEquals(0, shadowOf(manager).size());

        // before may be null when no push has been recorded yet, hence the null check in the wait;
        // a changed push id shows the like reached the backend.
        String before = BackendServer.lastPushId();
        run(LikeService.class, action(app, business, "{image}{/missing.jpg}", ChatModel.ChatType.IMAGE));
        assertTrue(TestBackend.idleUntil(() -> BackendServer.lastPushId() != null
                && !BackendServer.lastPushId().equals(before), 5000));
        assertEquals(0, shadowOf(manager).size());
    }
}
