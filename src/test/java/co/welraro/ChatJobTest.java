package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.welraro.android.sdk.mqtt.MqttConnection;
import co.welraro.inbox.InboxActivity;
import co.welraro.messaging.WelraroMessagingActivity;

/** Job 8: a signed-up user, connected over MQTT, opens a business's chat from the inbox, sends a message and sees the business typing. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, "9876500012");
    }

    @After
    public void tearDown() {
        MqttConnection.getInstance(app).disconnectClient(true);
        TestBackend.stop();
    }

    @Test
    public void sendsAMessageFromABusinessChatOpenedInTheInbox() throws Exception {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertTrue("MQTT connected", TestBackend.idleUntil(() -> MqttConnection.getInstance(app).isConnected(), 10000));
        // A channel row's tap, as InboxView hands it to the inbox
        inbox.onItemClick("assistant", 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WelraroMessagingActivity.class.getName(), open.getComponent().getClassName());

        WelraroMessagingActivity chat = Robolectric.buildActivity(WelraroMessagingActivity.class, open).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        EditText input = chat.findViewById(R.id.messageEditText);
        View send = chat.findViewById(R.id.sendMessage);
        int before = list.getAdapter().getItemCount();
        send.performClick();
        assertEquals("an empty message is not sent", before, list.getAdapter().getItemCount());

        input.setText("Hello there");
        send.performClick();
        assertTrue("shown at once", TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == before + 1, 100));
        assertTrue("typing shows", TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == before + 2, 5000));
    }
}
