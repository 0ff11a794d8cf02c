package ai.welraro.android.sdk.messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import co.welraro.SignedUpUser;
import co.welraro.TestBackend;
import co.welraro.messaging.WelraroMessagingActivity;

/** Test support: the open chat screen of a signed-up user, and business messages as the server sends them. */
public abstract class ChatScreenHarness {
    private static int tests;
    protected String phone;
    protected Application app;
    protected Activity chat;
    protected RecyclerView list;
    protected org.robolectric.android.controller.ActivityController<WelraroMessagingActivity> screen;

    // One server per class and a new user and message id per test: the SDK's database outlives each test.
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Before
    public void openChat() throws Exception {
        app = RuntimeEnvironment.getApplication();
        phone = "98765002" + (10 + tests++);
        SignedUpUser.signUp(app, phone);
        open();
    }

    /** The user opens the business's chat, as its channel link does. */
    protected void open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.launchChannel(from, "pizzaplace");
        screen = Robolectric.buildActivity(WelraroMessagingActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        chat = screen.get();
        list = chat.findViewById(IdRes.chat_list);
    }

    @After
    public void stop() {
        // The chat screen leaves BusinessStatus as a user leaving it would.
        if (screen != null) screen.pause().stop().destroy();
        ai.welraro.android.sdk.mqtt.MqttConnection.getInstance(app).disconnectClient(true);
    }

    /** A business message as the MQTT handler hands it to ChatService, shown once the main looper has run. */
    protected void receive(String body) throws Exception {
        ChatService.messageReceived(new Chat(ChatModel.getChatModel(new JSONObject().put("id", 90 + tests).put("business_id", 2)
                .put("business_name", "Pizza Place").put("business_via_name", "pizzaplace").put("body", body)
                .put("created_at", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString()))));
        TestBackend.idleUntil(() -> false, 300);
    }

    static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    protected <T extends View> T inRows(int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(id);
            if (found != null && found.getVisibility() == View.VISIBLE) return (T) found;
        }
        throw new AssertionError("no row shows view " + id);
    }
}
