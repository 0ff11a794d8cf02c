/*
 * Covers the core chat flow under Robolectric: a send followed by the typing row and the reply,
 * and unread counts and history after a chat is closed. It also covers a failed send retried once
 * the backend is back, in-chat app actions, a pending deep link, and launch_channel links.
 * openFromTheInbox opens the inbox, waits for MQTT and keeps the inbox controller and its list in
 * home and rows, which open, row and unread then use, so it must run first. Text checks go through
 * laidOut and shown, which lay a list out and gather every text in it.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ai.welraro.android.sdk.mqtt.MqttConnection;
import co.welraro.inbox.InboxActivity;
import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.savedaddresses.SavedAddressesActivity;
import co.welraro.view.activity.ProfileActivity;
import co.welraro.view.activity.TransactionHistory;

/** A signed-up user, connected over MQTT, chats with a business from the inbox. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /**
     * The assistant's greeting to the signed-up user, expected as the reply to a first message.
     */
    private static final String REPLY = "Hello Asha Rao! How can I help you today?";
    private Application app;

    /**
     * Counts sign-ups across the class so each test uses a different number, because the backend
     * and the database live for the whole class.
     */
    private static int users;

    // One server for the class: the SDK's database outlives each test, so the server's ids must not start again.
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The suffix starts at 12 and grows by one per test: the first test gets 12, the second
        // 13.
        SignedUpUser.signUp(app, "98765000" + (12 + users++));
    }

    @After
    public void tearDown() {
        // Drops the connection that the test opened through the inbox.
        MqttConnection.getInstance(app).disconnect();
    }

    @Test
    public void sendsAMessageAndTheReplyFollowsTheTypingIndicator() throws Exception {
        ActivityController<WelraroMessagingActivity> controller = openFromTheInbox();
        WelraroMessagingActivity chat = controller.get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        View send = chat.findViewById(R.id.sendMessage);
        int before = list.getAdapter().getItemCount();
        send.performClick();
        // A send with the field empty leaves the count unchanged.
        assertEquals("an empty message is not sent", before, list.getAdapter().getItemCount());

        List<Integer> tops = new ArrayList<>();
        // Records the view type at position 0 on every insert or change, so a row type that holds
        // the top only for a moment is still caught.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                tops.add(list.getAdapter().getItemViewType(0));
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                tops.add(list.getAdapter().getItemViewType(0));
            }
        });
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Hello there");
        send.performClick();
        // The sent row must appear within 100 ms, before any reply.
        assertTrue("shown at once", TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == before + 1, 100));
        assertTrue("the reply shows", TestBackend.idleUntil(() -> shown(list).contains(REPLY), 8000));
        // Type 6 must have been on top at some point, and the final count is only the sent message
        // plus the reply, so the row that held that slot is gone again.
        assertTrue("the typing indicator came before it " + tops, tops.contains(6));
        assertEquals(before + 2, list.getAdapter().getItemCount());
        controller.pause();
    }

    @Test
    public void aReplyToAClosedChatCountsAsUnreadAndItsHistoryShowsOnReopening() throws Exception {
        ActivityController<WelraroMessagingActivity> chat = openFromTheInbox();
        ((EditText) chat.get().findViewById(R.id.messageEditText)).setText("Pay my bill");
        chat.get().findViewById(R.id.sendMessage).performClick();
        // The chat is destroyed before the reply comes and the inbox resumes, so the reply lands
        // while no chat screen shows.
        chat.pause().stop().destroy();
        home.resume();

        // The badge must read 1 within 8 s; unread gives an empty string while it is hidden.
        assertTrue("unread badge", TestBackend.idleUntil(() -> "1".equals(unread(rows)), 8000));
        chat = open();
        RecyclerView history = chat.get().findViewById(R.id.chat_list);
        // laidOut lays the history out and reads it, and shown then reads the same laid-out rows
        // for the reply.
        assertTrue(history.getAdapter().getItemCount() + " " + shown(history), TestBackend.idleUntil(() -> laidOut(history).contains("Pay my bill")
                && shown(history).contains("Got it, Asha Rao: \"Pay my bill\". I'm on it."), 5000));
        chat.pause();
    }

    @Test
    public void aFailedSendShowsAsFailedAndIsRetriedOnTap() throws Exception {
        ActivityController<WelraroMessagingActivity> controller = openFromTheInbox();
        WelraroMessagingActivity chat = controller.get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // The backend's private static store is read by reflection and set again after the
        // restart, so the restarted server holds the same data.
        java.lang.reflect.Field store = backend.BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object kept = store.get(null);
        TestBackend.stop();
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Recharge please");
        chat.findViewById(R.id.sendMessage).performClick();
        // With the server down the send fails and the row shows its error icon; this waits up to
        // 10 s.
        assertTrue("failed", TestBackend.idleUntil(() -> row(list, "Recharge please").findViewById(R.id.error_icon).getVisibility() == View.VISIBLE, 10000));

        // The server is back with what it stored.
        TestBackend.start();
        store.set(null, kept);
        // Tapping the failed row's card resends the message; the icon must hide and the reply
        // arrive.
        row(list, "Recharge please").findViewById(R.id.card).performClick();
        assertTrue("sent", TestBackend.idleUntil(() -> row(list, "Recharge please").findViewById(R.id.error_icon).getVisibility() != View.VISIBLE
                && shown(list).contains("Sure, which number would you like to recharge, Asha Rao?"), 15000));
        controller.pause();
    }

    @Test
    public void appActionsOpenTheirScreensAndABrokenLinkOffersTheUpdate() throws Exception {
        ActivityController<WelraroMessagingActivity> chat = openFromTheInbox();
        RecyclerView list = chat.get().findViewById(R.id.chat_list);
        ((EditText) chat.get().findViewById(R.id.messageEditText)).setText("My account");
        chat.get().findViewById(R.id.sendMessage).performClick();
        assertTrue(TestBackend.idleUntil(() -> shown(list).contains("Saved addresses"), 8000));
        // Each button label paired with the activity class its link must resolve to.
        String[][] actions = {{"Profile", ProfileActivity.class.getName()}, {"Transactions", TransactionHistory.class.getName()},
                {"Saved addresses", SavedAddressesActivity.class.getName()}};
        for (String[] action : actions) {
            ArrayList<View> button = new ArrayList<>();
            // Searched across the whole list; the label's parent is the view that takes the click.
            list.findViewsWithText(button, action[0], View.FIND_VIEWS_WITH_TEXT);
            ((View) button.get(0).getParent()).performClick();
            Intent link = shadowOf(app).getNextStartedActivity();
            // The started intent is resolved through the package manager, so the manifest's
            // routing is what gets checked.
            assertEquals(action[1], app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        }

        // A pending link (as a push or a shared link leaves it) that no screen handles
        chat.pause();
        // The link is built while the chat is paused; resuming the inbox must surface it as a
        // dialog whose update button opens the store page.
        DeepLinkHolder.INSTANCE.buildDeepLink("offers", null);
        home.resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_button).performClick();
        assertEquals(Uri.parse("market://details?id=co.welraro"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aLaunchChannelLinkOpensTheChatOfItsViaName() throws Exception {
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse("welraro://launch_channel?metadata=pizzaplace"));
        // The manifest must route this URI to the chat screen.
        assertEquals(WelraroMessagingActivity.class.getName(), app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        ActivityController<WelraroMessagingActivity> chat = Robolectric.buildActivity(WelraroMessagingActivity.class, tapped).setup();
        // The toolbar must show the business named by the metadata value.
        assertTrue(shown(chat.get().findViewById(R.id.toolbar)).contains("Pizza Place"));
        // Another business's link reaching the open chat opens that chat in a fresh screen.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("welraro://launch_channel?metadata=assistant"));
        // A link to another via name reaching the open chat finishes it and restarts with the new
        // link's data.
        chat.newIntent(other);
        assertTrue(chat.get().isFinishing());
        assertEquals(other.getData(), shadowOf(app).getNextStartedActivity().getData());
        chat.pause();

        // An unknown via name: the chat finishes during create and shows the channel error toast.
        tapped.setData(Uri.parse("welraro://launch_channel?metadata=nobody"));
        assertTrue(Robolectric.buildActivity(WelraroMessagingActivity.class, tapped).create().get().isFinishing());
        assertEquals(app.getString(R.string.deeplink_channel_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Set by openFromTheInbox and read by open, row and unread, so they always refer to the
     * current test's inbox.
     */
    private ActivityController<InboxActivity> home;
    private RecyclerView rows;

    /** The inbox as the signed-up user sees it, connected over MQTT, and the assistant's chat opened from it. */
    private ActivityController<WelraroMessagingActivity> openFromTheInbox() throws Exception {
        home = Robolectric.buildActivity(InboxActivity.class).setup();
        assertTrue("MQTT connected", TestBackend.idleUntil(() -> MqttConnection.getInstance(app).isConnected(), 10000));
        rows = home.get().findViewById(ai.welraro.android.sdk.extensions.R.id.messageHistoryListView);
        assertTrue(TestBackend.idleUntil(() -> rows.getAdapter() != null, 5000));
        return open();
    }

    /** Taps the assistant's inbox row (laid out as on a screen) and opens the chat it starts. */
    private ActivityController<WelraroMessagingActivity> open() {
        // Pausing the inbox matches leaving it for the chat; the unread test resumes it later to
        // read the badge.
        row(rows).performClick();
        home.pause();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WelraroMessagingActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(WelraroMessagingActivity.class, open).setup();
    }

    private static View row(RecyclerView rows) {
        // The assistant's inbox row, found by its display name.
        return row(rows, "Examplecorp Assistant");
    }

    private static View row(RecyclerView rows, String text) {
        // Only attached children are searched, so the list is laid out first; no match throws with
        // every visible text as the message.
        laidOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shown(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError(shown(rows));
    }

    private static String unread(RecyclerView rows) {
        TextView badge = row(rows).findViewById(ai.welraro.android.sdk.extensions.R.id.tv_unreadCount);
        // A hidden badge gives an empty string rather than its text.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static List<String> laidOut(RecyclerView rows) {
        // Exact 480 by 800 specs so the list creates and places its rows before they are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return shown(rows);
    }

    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // ProgramHost.collectText fills the list from the view tree, and the callers check it only
        // by contains.
        ProgramHost.collectText(view, texts);
        return texts;
    }
}
