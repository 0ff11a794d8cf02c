package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.form.FormLayout;
import ai.welraro.android.sdk.search.SearchActivity;
import backend.BackendServer;
import co.welraro.SignedUpUser;
import co.welraro.TestBackend;
import co.welraro.messaging.WelraroMessagingActivity;

/** Rich messages met in the open chat screen of a signed-up user, as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class RichMessageChatTest {
    private static final String PHONE = "9876500021";
    private Application app;
    private Activity chat;
    private RecyclerView list;

    @Before
    public void openChat() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, PHONE);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.launchChannel(from, "pizzaplace");
        chat = Robolectric.buildActivity(WelraroMessagingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        list = chat.findViewById(IdRes.chat_list);
    }

    @After
    public void stop() {
        TestBackend.stop();
    }

    /** A business message as the MQTT handler hands it to ChatService; the list laid out as on screen. */
    private void receive(String body) throws Exception {
        ChatService.messageReceived(new Chat(ChatModel.getChatModel(new JSONObject().put("id", 90).put("business_id", 2)
                .put("business_name", "Pizza Place").put("business_via_name", "pizzaplace").put("body", body))));
        TestBackend.idleUntil(() -> false, 300);
        layout(list, 1600);
    }

    static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    private <T extends View> T inRows(int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(id);
            if (found != null && found.getVisibility() == View.VISIBLE) return (T) found;
        }
        throw new AssertionError("no row shows view " + id);
    }

    @Test
    public void formFillsAutofillsSearchesAndIsSent() throws Exception {
        receive("{chatform}{201}");
        FormLayout form = inRows(IdRes.form);
        EditText name = form.findViewById(IdRes.text_entry_field);
        Button send = form.findViewById(IdRes.send);
        assertEquals("autofilled", "Asha Rao", name.getText().toString());
        name.setText(" ");
        assertFalse("nothing filled, nothing to send", send.isEnabled());
        name.setText("Asha");
        assertTrue(send.isEnabled());

        form.getChildAt(2 + 3).performClick();
        ShadowActivity.IntentForResult search = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        SearchActivity picker = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
        RecyclerView results = picker.findViewById(ai.welraro.android.sdk.R.id.searchResults);
        assertTrue("defaults from the server", TestBackend.idleUntil(() -> {
            layout(results, 800);
            return results.getChildCount() == 3;
        }, 5000));
        results.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        layout(list, 1600);
        form = inRows(IdRes.form);
        assertEquals("Paneer", ((TextView) form.getChildAt(2 + 3).findViewById(IdRes.hint)).getText().toString());

        form.findViewById(IdRes.send).performClick();
        assertTrue(TestBackend.idleUntil(() -> BackendServer.lastUserMessage(PHONE) != null, 5000));
        assertEquals("Pizza delivery\r\nname: Asha\ntopping: Paneer", BackendServer.lastUserMessage(PHONE));
    }
}
