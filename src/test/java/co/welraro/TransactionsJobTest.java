/*
 * Follows the transaction history from the profile screen. Each step clicks a view, takes the
 * intent Robolectric recorded as the next started activity, and builds that activity from it, so
 * screens are chained by the intents they really send. setUp starts the loopback backend and signs
 * up a fresh user, whose transactions come from the backend's data; tearDown closes MQTT and then
 * stops the server. A single pass checks paging, the detail screen built from a record with no
 * data field, and the chat intent from the support button.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.view.activity.ProfileActivity;
import co.welraro.view.activity.TransactionDetailActivity;
import co.welraro.view.activity.TransactionHistory;

/** The transaction list pages from the server, a row opens its detail, support opens a chat. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsJobTest {
    /**
     * Each test gets its own Application from Robolectric, so this is set again in setUp.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Sign-up talks to the backend, so the server has to be started before this call.
        SignedUpUser.signUp(app, "9876500141");
    }

    @After
    public void tearDown() {
        // The SDK's MQTT client is closed before the broker stops.
        ai.welraro.android.sdk.mqtt.MqttConnection.getInstance(app).disconnectClient(true);
        TestBackend.stop();
    }

    @Test
    public void listPagesFifteenAtATimeAndARowOpensItsDetailAndSupportChat() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        profile.findViewById(R.id.transaction_history_profile).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TransactionHistory.class.getName(), open.getComponent().getClassName());
        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerview);
        // The server holds 16: a first page of 15 plus the footer, then the last one as the list nears its end.
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getItemCount() >= 16, 10000));
        // Scrolling to the footer's position makes the list ask for the next page. 17 items is all
        // 16 transactions plus one row that is not a transaction.
        list.scrollToPosition(15);
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 17, 10000));

        list.scrollToPosition(0);
        // Idling lets the RecyclerView lay out and bind position 0 after the scroll. Until then,
        // findViewHolderForAdapterPosition has no holder to return for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.transaction_name);
        assertEquals("Examplecorp Assistant", name.getText().toString());
        // The server sends this one without its data field.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(TransactionDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, detailIntent).setup().get();
        // The amount must contain 149 and the date must be three two-digit groups split by
        // slashes, even for a record sent without its data field.
        assertTrue(((TextView) detail.findViewById(R.id.transaction_amount)).getText().toString().contains("149"));
        assertTrue(((TextView) detail.findViewById(R.id.transaction_detail_date)).getText().toString().matches("\\d\\d/\\d\\d/\\d\\d"));
        detail.findViewById(R.id.transaction_support_btn).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(WelraroMessagingActivity.class.getName(), chat.getComponent().getClassName());
        // Support from this transaction opens the chat with business id 1, not the id 2 that
        // pizzaplace maps to elsewhere.
        assertEquals(1, chat.getIntExtra("intent_extra_key_business_id", 0));
    }
}
