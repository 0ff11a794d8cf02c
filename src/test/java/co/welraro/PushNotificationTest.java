/*
 * Checks the app's push handling against a backend started fresh for each test. A signed-up user's
 * FCM service reports a new token, which must reach the server. A chat message then makes the
 * server record a push id. That id is fed back into the service as a data message and must produce
 * a notification that opens the business's chat. A deep-link message must produce a notification
 * whose tap intents end in the messaging activity. After notifications are switched off, a further
 * push must show nothing.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.messaging.ChatService;
import backend.BackendServer;
import co.welraro.fcm.MyFcmListenerService;
import co.welraro.messaging.WelraroMessagingActivity;

/** Pushes handed to the app's FCM service become notifications; the push token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final String PHONE = "9876500012";

    /**
     * Starts the backend per test rather than per class, so each test begins with server state of
     * its own.
     */
    @Before
    public void startBackend() throws Exception {
        TestBackend.start();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /**
     * Sends a request with an optional JSON body to the backend and reads the whole response;
     * HttpURLConnection's getInputStream throws on an error status, so a failing call fails the
     * caller.
     */
    static void http(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.API_BASE + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void pushesBecomeNotificationsUntilSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, PHONE);
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        fcm.onNewToken("token-1");
        // The server is polled until it stores token-1 for this phone.
        assertTrue(TestBackend.idleUntil(() -> "token-1".equals(BackendServer.deviceToken(PHONE)), 5000));

        // The user writes to a business; the server announces its reply with a push.
        Business business = DataHelper.getBusiness("pizzaplace");
        ChatService.sendMessage(new Chat(ChatModel.createForUserMsg("Menu please", ChatModel.ChatType.TEXT, business)));
        assertTrue(TestBackend.idleUntil(() -> BackendServer.lastPushId() != null, 5000));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Clears every notification posted so far, so the wait below can be met only by the
        // notification this push produces.
        manager.cancelAll();
        Bundle push = new Bundle();
        push.putString("push_id", BackendServer.lastPushId());
        push.putString("wzrk_pn", "true");
        fcm.onMessageReceived(new RemoteMessage(push));
        // A chat push's notification is posted under the business id, which is the key
        // getNotification looks it up by.
        assertTrue(TestBackend.idleUntil(() -> notifications.getNotification(business.getId()) != null, 5000));
        Notification shown = notifications.getNotification(business.getId());
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        // The pending intent may hold a stack of intents; the last one is the screen the user
        // lands on.
        Intent chat = tap[tap.length - 1];
        assertEquals(WelraroLib.getMessagingActivityClass().getName(), chat.getComponent().getClassName());
        assertEquals(business.getId(), chat.getIntExtra("intent_extra_key_business_id", -1));

        // A deep-link push opens the inbox and then the link.
        Bundle deepLink = new Bundle();
        deepLink.putString("wzrk_dl", "welraro://launch_channel?metadata=pizzaplace");
        deepLink.putString("nt", "Pizza");
        deepLink.putString("nm", "Two for one today");
        fcm.onMessageReceived(new RemoteMessage(deepLink));
        // The deep-link notification is looked up under this fixed id.
        Notification offer = notifications.getNotification(427845277);
        assertNotNull(offer);
        Intent[] offerTap = shadowOf(offer.contentIntent).getSavedIntents();
        // More than one saved intent means the link opens on top of another screen, not alone.
        assertTrue(offerTap.length > 1);
        Intent link = offerTap[offerTap.length - 1];
        // Resolves the link through the manifest's intent filters, checking that its scheme is
        // routed to the messaging activity.
        assertEquals(WelraroMessagingActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Built from the link intent itself; its text must name the business given in the link.
        WelraroMessagingActivity pizza = Robolectric.buildActivity(WelraroMessagingActivity.class, link).setup().pause().get();
        assertTrue(SignUpSteps.texts(pizza).contains("Pizza Place"));

        // Switched off in the settings: the next reply's push shows nothing.
        WelraroLib.setNotificationEnabled(false);
        String first = BackendServer.lastPushId();
        ChatService.sendMessage(new Chat(ChatModel.createForUserMsg("Still there?", ChatModel.ChatType.TEXT, business)));
        // first is captured before sending, so the wait can tell the new push id from the old one.
        assertTrue(TestBackend.idleUntil(() -> !first.equals(BackendServer.lastPushId()), 5000));
        manager.cancelAll();
        // Reuses the first push's bundle with only the id changed, so the switch is the one
        // difference from the first case.
        push.putString("push_id", BackendServer.lastPushId());
        fcm.onMessageReceived(new RemoteMessage(push));
        // A condition that is never true makes idleUntil run the looper for the full 1000, giving
        // any notification time to appear before the count is checked.
        TestBackend.idleUntil(() -> false, 1000);
        assertEquals(0, notifications.size());
    }
}
