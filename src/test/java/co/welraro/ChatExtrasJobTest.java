package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.feedback.AgentDetailsActivity;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.widget.UserFeedbackView;
import backend.BackendServer;
import co.welraro.inbox.InboxActivity;
import co.welraro.messaging.WelraroMessagingActivity;

/** Jobs 10-11: feedback on a message and the chat's extras, in a business chat opened from the inbox. */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // a new process has no MQTT client yet; the last test's one is bound to its own Application
        java.lang.reflect.Field client = MqttConnection.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        SignedUpUser.signUp(app, "9876500013");
    }

    @After
    public void tearDown() {
        MqttConnection.getInstance(app).disconnectClient(true);
        TestBackend.stop();
    }

    private WelraroMessagingActivity openChat(String viaName, int position) throws Exception {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertTrue("MQTT connected", TestBackend.idleUntil(() -> MqttConnection.getInstance(app).isConnected(), 10000));
        inbox.onItemClick(viaName, position);
        Intent open = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WelraroMessagingActivity.class, open).setup().get();
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<JsonObject> feedback(String kind) {
        List<JsonObject> all = BackendServer.feedback();
        all.removeIf(f -> !kind.equals(f.get("kind").getAsString()));
        return all;
    }

    @Test
    public void ratesAndCommentsOnAReply() throws Exception {
        WelraroMessagingActivity chat = openChat("pizzaplace", 2);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("menu");
        chat.findViewById(R.id.sendMessage).performClick();
        UserFeedbackView[] thumbs = new UserFeedbackView[1];
        assertTrue("the reply offers feedback", TestBackend.idleUntil(() -> {
            layout(list);
            View row = list.getLayoutManager().findViewByPosition(0);
            TextView text = row == null ? null : row.findViewById(R.id.textViewMessage);
            thumbs[0] = row == null ? null : row.findViewById(R.id.feedback_user);
            return text != null && text.getText().toString().startsWith("Today we have")
                    && thumbs[0].getVisibility() == View.VISIBLE;
        }, 5000));

        thumbs[0].findViewById(R.id.feedback_down).performClick();
        assertTrue("shown once the server has it", TestBackend.idleUntil(
                () -> thumbs[0].findViewById(R.id.feedback_up).getVisibility() == View.GONE, 5000));
        assertFalse(feedback("rating").get(0).get("feedback_positive").getAsBoolean());

        thumbs[0].findViewById(R.id.feedback_comment).performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        View submit = sheet.findViewById(R.id.submit);
        EditText comment = sheet.findViewById(R.id.feedback_comment);
        comment.setText("   ");
        assertFalse("a blank comment can't be sent", submit.isEnabled());
        ((ToggleButton) sheet.findViewById(R.id.tag_two)).setChecked(true);
        comment.setText("Too slow today");
        submit.performClick();
        assertTrue("one comment per message", TestBackend.idleUntil(
                () -> !thumbs[0].findViewById(R.id.feedback_comment).isEnabled(), 5000));
        JsonObject sent = feedback("comment").get(0);
        assertEquals("Too slow today", sent.get("user_feedback_message").getAsString());
        assertEquals("Too slow", sent.getAsJsonArray("tags").get(0).getAsString());
    }

    @Test
    public void tappingATaskInTheTaskBoxSendsIt() throws Exception {
        WelraroMessagingActivity chat = openChat("assistant", 1);
        assertTrue("a new chat opens on its task box", TestBackend.idleUntil(() -> {
            RecyclerView box = chat.findViewById(R.id.task_list);
            return box != null && box.getAdapter() != null;
        }, 5000));
        RecyclerView tasks = chat.findViewById(R.id.task_list);
        layout(tasks);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        int before = list.getAdapter().getItemCount();
        // the header row, then the business's one task
        tasks.getLayoutManager().findViewByPosition(1).performClick();
        assertTrue("sent into the chat", TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > before, 5000));
        assertTrue(TestBackend.idleUntil(() -> chat.findViewById(R.id.task_list) == null, 1000));
    }
    @Test
    public void ratesTheAssistantFromTheChatMenu() throws Exception {
        WelraroMessagingActivity chat = openChat("pizzaplace", 2);
        shadowOf(chat).clickMenuItem(R.id.action_give_feedback);
        Intent rate = shadowOf(app).getNextStartedActivity();
        AgentDetailsActivity low = Robolectric.buildActivity(AgentDetailsActivity.class, rate).setup().get();
        ((RatingBar) low.findViewById(R.id.ratingbar)).setRating(2);
        low.findViewById(R.id.submitText).performClick();
        idle();
        ((EditText) low.findViewById(R.id.suggestion)).setText("  It took too long ");
        low.findViewById(R.id.submitText).performClick();
        assertTrue(TestBackend.idleUntil(() -> feedback("app").size() == 1, 5000));
        JsonObject sent = feedback("app").get(0);
        assertEquals(2, sent.get("query_rating").getAsInt());
        assertFalse(sent.get("query_resolved").getAsBoolean());
        assertEquals("It took too long", sent.get("feedback").getAsString());

        // a high rating is sent at once and asks for a store rating
        AgentDetailsActivity high = Robolectric.buildActivity(AgentDetailsActivity.class, rate).setup().get();
        ((RatingBar) high.findViewById(R.id.ratingbar)).setRating(5);
        high.findViewById(R.id.submitText).performClick();
        assertTrue(TestBackend.idleUntil(() -> feedback("app").size() == 2, 5000));
        high.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getData().toString());
        assertTrue(high.isFinishing());
    }

    @Test
    public void choosingAnotherLanguageReopensTheChatInIt() throws Exception {
        WelraroMessagingActivity chat = openChat("assistant", 1);
        assertTrue("offered where the assistant speaks two languages", TestBackend.idleUntil(() -> {
            android.view.Menu menu = shadowOf(chat).getOptionsMenu();
            return menu != null && menu.findItem(R.id.action_change_language).isVisible();
        }, 5000));
        shadowOf(chat).clickMenuItem(R.id.action_change_language);
        idle();
        RecyclerView languages = chat.getSupportFragmentManager().findFragmentByTag("tag_language").getView()
                .findViewById(R.id.rv_languagelistview);
        assertTrue(TestBackend.idleUntil(() -> languages.getAdapter() != null && languages.getAdapter().getItemCount() == 2, 5000));
        layout(languages);
        View hindi = null;
        for (int i = 0; i < 2; i++) {
            View row = languages.getLayoutManager().findViewByPosition(i);
            if ("Hindi".contentEquals(((TextView) row.findViewById(R.id.tv_languagenativename)).getText())) hindi = row;
        }
        hindi.findViewById(R.id.rl_languagedisplayitemcontainer).performClick();
        assertTrue(TestBackend.idleUntil(chat::isFinishing, 5000));
        assertEquals("hi", BackendServer.languageCode("9876500013"));
        assertEquals("hi", WelraroLib.getUserLanguagePreference(app));
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(DataHelper.getBusiness("assistant_hi").getId(), reopened.getIntExtra("intent_extra_key_business_id", -1));
    }
}
