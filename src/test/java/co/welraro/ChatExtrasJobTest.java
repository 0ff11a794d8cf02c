/*
 * Drives the app's business chats end to end under Robolectric: each test signs up a user, opens a
 * chat through the inbox, and works one feature. The features are feedback on a reply, the task
 * box, rating the assistant, switching language, pinning a shortcut, sending a picked location and
 * voice input. One test backend serves the whole class, and most assertions read the feedback and
 * sent messages it records. Screens opened through openChat are collected so tearDown can close
 * them and drop the MQTT connection after waiting for late replies. The layout helper gives a
 * RecyclerView a fixed size so its rows exist to be found.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.extensions.address.SelectAddressActivity;
import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.feedback.AgentDetailsActivity;
import ai.welraro.android.sdk.location.LocationActivity;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.shortcuts.ShortcutLaunchActivity;
import ai.welraro.android.sdk.widget.UserFeedbackView;
import backend.BackendServer;
import co.welraro.inbox.InboxActivity;
import co.welraro.messaging.WelraroMessagingActivity;

/** Feedback on a message and the chat's extras, in a business chat opened from the inbox. */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasJobTest {
    private Application app;
    /**
     * Every controller opened through openChat, in opening order, for tearDown to close. JUnit
     * makes a new instance for each test, so the list starts empty for each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    // one server for the class: the app's database outlives each test, so message ids must not repeat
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
        // Each test signs up the same number, so the feedback and messages the backend records
        // pile up across the class; the tests count what they add rather than assume an empty
        // record.
        SignedUpUser.signUp(app, "9876500013");
    }

    @After
    public void tearDown() throws Exception {
        // the business answers 1.5 s after a message: let that land before the next test shares the database
        TestBackend.idleUntil(() -> false, 2000);
        // the user leaves: screens that stay open keep listening to the chat service
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // Runs only after every screen is destroyed, so no open screen is left listening when the
        // client drops.
        MqttConnection.getInstance(app).disconnectClient(true);
    }

    /**
     * Opens the inbox, waits up to 10 s for MQTT, taps the row given by via name and position, and
     * builds the chat from the intent that tap started. The position has to match where that
     * business sits in the inbox, as the callers pass 2 for pizzaplace and 1 for the assistant.
     * Both controllers go into screens for tearDown.
     */
    private WelraroMessagingActivity openChat(String viaName, int position) throws Exception {
        ActivityController<InboxActivity> inboxController = Robolectric.buildActivity(InboxActivity.class).setup();
        InboxActivity inbox = inboxController.get();
        assertTrue("MQTT connected", TestBackend.idleUntil(() -> MqttConnection.getInstance(app).isConnected(), 10000));
        inbox.onItemClick(viaName, position);
        // getNextStartedActivity consumes the recorded intent, so a later call sees only newer
        // starts.
        Intent open = shadowOf(app).getNextStartedActivity();
        screens.add(inboxController);
        ActivityController<WelraroMessagingActivity> chat = Robolectric.buildActivity(WelraroMessagingActivity.class, open).setup();
        screens.add(chat);
        return chat.get();
    }

    /**
     * Exact 480 by 1600 specs force a measure and layout pass; without one, a RecyclerView under
     * Robolectric may have no child views, and findViewByPosition returns null.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static void idle() {
        // Runs everything queued on the main looper, for steps that post their work instead of
        // doing it at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static JsonObject last(String kind) {
        // The most recent entry of that kind; an empty list makes get(-1) throw, which fails the
        // test.
        List<JsonObject> all = feedback(kind);
        return all.get(all.size() - 1);
    }

    private static List<JsonObject> feedback(String kind) {
        List<JsonObject> all = BackendServer.feedback();
        // Keeps only entries whose kind field equals the argument; the tests ask for rating,
        // comment and app.
        all.removeIf(f -> !kind.equals(f.get("kind").getAsString()));
        return all;
    }

    @Test
    public void ratesAndCommentsOnAReply() throws Exception {
        WelraroMessagingActivity chat = openChat("pizzaplace", 2);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("menu");
        chat.findViewById(R.id.sendMessage).performClick();
        // A one-element array lets the polling lambda hand the found view out, since locals a
        // lambda captures must be effectively final.
        UserFeedbackView[] thumbs = new UserFeedbackView[1];
        assertTrue("the reply offers feedback", TestBackend.idleUntil(() -> {
            // Layout is redone on every poll because the reply arrives later, and its row must be
            // bound before it can be found at position 0.
            layout(list);
            View row = list.getLayoutManager().findViewByPosition(0);
            TextView text = row == null ? null : row.findViewById(R.id.textViewMessage);
            thumbs[0] = row == null ? null : row.findViewById(R.id.feedback_user);
            return text != null && text.getText().toString().startsWith("Today we have")
                    && thumbs[0].getVisibility() == View.VISIBLE;
        }, 5000));

        // Thumbs down; the wait is on the up button hiding, and only after that does the last
        // rating entry have to carry feedback_positive false.
        thumbs[0].findViewById(R.id.feedback_down).performClick();
        assertTrue("shown once the server has it", TestBackend.idleUntil(
                () -> thumbs[0].findViewById(R.id.feedback_up).getVisibility() == View.GONE, 5000));
        assertFalse(last("rating").get("feedback_positive").getAsBoolean());

        thumbs[0].findViewById(R.id.feedback_comment).performClick();
        // The comment sheet opens as a dialog, which getLatestDialog picks up.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        View submit = sheet.findViewById(R.id.submit);
        EditText comment = sheet.findViewById(R.id.feedback_comment);
        // Whitespace-only text must leave submit disabled, so trimming is part of what is checked.
        comment.setText("   ");
        assertFalse("a blank comment can't be sent", submit.isEnabled());
        ((ToggleButton) sheet.findViewById(R.id.tag_two)).setChecked(true);
        comment.setText("Too slow today");
        submit.performClick();
        // Once a comment is sent the comment button turns disabled, so a message takes at most
        // one.
        assertTrue("one comment per message", TestBackend.idleUntil(
                () -> !thumbs[0].findViewById(R.id.feedback_comment).isEnabled(), 5000));
        JsonObject sent = last("comment");
        assertEquals("Too slow today", sent.get("user_feedback_message").getAsString());
        assertEquals("Too slow", sent.getAsJsonArray("tags").get(0).getAsString());
    }

    @Test
    public void tappingATaskInTheTaskBoxSendsIt() throws Exception {
        WelraroMessagingActivity chat = openChat("assistant", 1);
        // Lets the chat's opening work run before checking whether the task box fragment is
        // already attached.
        idle();
        if (chat.getSupportFragmentManager().findFragmentByTag("tag_taskbox") == null) {
            // only a chat with no messages opens on it
            chat.findViewById(R.id.taskBox).performClick();
        }
        // The task list sits in a fragment that attaches later, so this waits for both the view
        // and its adapter.
        assertTrue(TestBackend.idleUntil(() -> {
            RecyclerView box = chat.findViewById(R.id.task_list);
            return box != null && box.getAdapter() != null;
        }, 5000));
        RecyclerView tasks = chat.findViewById(R.id.task_list);
        // Laid out so the rows exist; position 0 would be the header.
        layout(tasks);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        int before = list.getAdapter().getItemCount();
        // the header row, then the business's one task
        tasks.getLayoutManager().findViewByPosition(1).performClick();
        // Tapping the task must add at least one row to the chat within 5 s.
        assertTrue("sent into the chat", TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > before, 5000));
        // The task box then closes, leaving no task_list in the view tree.
        assertTrue(TestBackend.idleUntil(() -> chat.findViewById(R.id.task_list) == null, 1000));
    }
    @Test
    public void ratesTheAssistantFromTheChatMenu() throws Exception {
        WelraroMessagingActivity chat = openChat("pizzaplace", 2);
        // clickMenuItem runs the options handler directly; the rating screen it starts is then
        // built from the recorded intent.
        shadowOf(chat).clickMenuItem(R.id.action_give_feedback);
        Intent rate = shadowOf(app).getNextStartedActivity();
        ActivityController<AgentDetailsActivity> lowScreen = Robolectric.buildActivity(AgentDetailsActivity.class, rate).setup();
        AgentDetailsActivity low = lowScreen.get();
        ((RatingBar) low.findViewById(R.id.ratingbar)).setRating(2);
        low.findViewById(R.id.submitText).performClick();
        idle();
        // Counted after the bare 2-star submit, so the one new app entry expected below is the
        // submission that carries the typed text.
        int before = feedback("app").size();
        // the person looks away for a moment before writing
        lowScreen.pause().stop().restart().start().resume();
        idle();
        ((EditText) low.findViewById(R.id.suggestion)).setText("  It took too long ");
        low.findViewById(R.id.submitText).performClick();
        assertTrue(TestBackend.idleUntil(() -> feedback("app").size() == before + 1, 5000));
        JsonObject sent = last("app");
        // The 2 set before the restart is still the rating sent, and the entry comes with
        // query_resolved false.
        assertEquals(2, sent.get("query_rating").getAsInt());
        assertFalse(sent.get("query_resolved").getAsBoolean());
        assertEquals("It took too long", sent.get("feedback").getAsString());
        // openChat again adds a second inbox and chat to screens, and the earlier chat is still
        // open.
        RecyclerView list = openChat("pizzaplace", 2).findViewById(R.id.chat_list);
        assertTrue("the reopened chat shows the rating was given", TestBackend.idleUntil(() -> {
            layout(list);
            View row = list.getLayoutManager().findViewByPosition(0);
            TextView given = row == null ? null : row.findViewById(R.id.feedback_given_text);
            return given != null && "Feedback given".contentEquals(given.getText());
        }, 5000));

        // a high rating is sent at once and asks for a store rating
        AgentDetailsActivity high = Robolectric.buildActivity(AgentDetailsActivity.class, rate).setup().get();
        ((RatingBar) high.findViewById(R.id.ratingbar)).setRating(5);
        // before + 2 counts the low rating's entry plus this one; a 5 is sent on the first tap
        // with no text.
        high.findViewById(R.id.submitText).performClick();
        assertTrue(TestBackend.idleUntil(() -> feedback("app").size() == before + 2, 5000));
        // The rate button opens the store page for this package and finishes the screen.
        high.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getData().toString());
        assertTrue(high.isFinishing());
    }

    @Test
    public void choosingAnotherLanguageReopensTheChatInIt() throws Exception {
        WelraroMessagingActivity chat = openChat("assistant", 1);
        // Polled because the options menu may be built or updated after the chat loads.
        assertTrue("offered where the assistant speaks two languages", TestBackend.idleUntil(() -> {
            android.view.Menu menu = shadowOf(chat).getOptionsMenu();
            return menu != null && menu.findItem(R.id.action_change_language).isVisible();
        }, 5000));
        shadowOf(chat).clickMenuItem(R.id.action_change_language);
        idle();
        RecyclerView languages = chat.getSupportFragmentManager().findFragmentByTag("tag_language").getView()
                .findViewById(R.id.rv_languagelistview);
        assertTrue(TestBackend.idleUntil(() -> languages.getAdapter() != null && languages.getAdapter().getItemCount() == 2, 5000));
        // the rows as the list binds them
        RecyclerView.Adapter rows = languages.getAdapter();
        for (int i = 0; i < 2; i++) {
            // Binding holders by hand reads each row's text without laying the list out; the click
            // goes to the row's container view.
            RecyclerView.ViewHolder row = rows.createViewHolder(languages, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            if ("Hindi".contentEquals(((TextView) row.itemView.findViewById(R.id.tv_languagenativename)).getText())) {
                row.itemView.findViewById(R.id.rl_languagedisplayitemcontainer).performClick();
            }
        }
        // Picking Hindi finishes this chat, stores hi on the server and in the SDK preference, and
        // starts the chat of the assistant_hi business.
        assertTrue(TestBackend.idleUntil(chat::isFinishing, 5000));
        assertEquals("hi", BackendServer.languageCode("9876500013"));
        assertEquals("hi", WelraroLib.getUserLanguagePreference(app));
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(DataHelper.getBusiness("assistant_hi").getId(), reopened.getIntExtra("intent_extra_key_business_id", -1));
    }
    @Test
    public void aShortcutOfferedInTheChatOpensThatChat() throws Exception {
        WelraroMessagingActivity chat = openChat("assistant", 1);
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Add a shortcut please");
        chat.findViewById(R.id.sendMessage).performClick();
        assertTrue("offered", TestBackend.idleUntil(
                () -> chat.getSupportFragmentManager().findFragmentByTag("tag_shortcut_dialog") != null, 5000));
        // The shortcut offer is a fragment found by its tag, and its view holds the name and the
        // got-it button.
        androidx.fragment.app.Fragment offer = chat.getSupportFragmentManager().findFragmentByTag("tag_shortcut_dialog");
        assertEquals("Recharge", ((TextView) offer.getView().findViewById(R.id.tv_shortcut_name)).getText().toString());
        offer.getView().findViewById(R.id.tv_got_it).performClick();
        idle();
        // The got-it tap must leave exactly one pinned shortcut.
        List<android.content.pm.ShortcutInfo> pinned = app.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());

        // Only create() runs; the launch screen starts the chat at once, with the business id and
        // a message queued to send on resume.
        Robolectric.buildActivity(ShortcutLaunchActivity.class, pinned.get(0).getIntent()).create();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DataHelper.getBusiness("assistant").getId(), open.getIntExtra("intent_extra_key_business_id", -1));
        assertEquals("Recharge my phone", open.getStringExtra("intent_extra_key_message_to_send_on_resume"));
    }
    @Test
    public void aPickedPlaceIsSentAsALocation() throws Exception {
        WelraroMessagingActivity chat = openChat("pizzaplace", 2);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Please deliver");
        chat.findViewById(R.id.sendMessage).performClick();
        ArrayList<View> button = new ArrayList<>();
        assertTrue("the business asks for a location", TestBackend.idleUntil(() -> {
            layout(list);
            View row = list.getLayoutManager().findViewByPosition(0);
            // findViewsWithText appends matches into button, so the poll stops once one exists.
            if (row != null) row.findViewsWithText(button, "Send location", View.FIND_VIEWS_WITH_TEXT);
            return !button.isEmpty();
        }, 5000));
        ((View) button.get(0).getParent()).performClick();
        // The click above went to the label's parent, which must start SelectAddressActivity for a
        // result.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SelectAddressActivity.class.getName(), picker.getComponent().getClassName());

        // the picker's current-location step: the fused provider's fix, geocoded, is kept for it
        ActivityController<LocationActivity> fix = Robolectric.buildActivity(LocationActivity.class).create();
        // The fix goes straight to the listener method, and the screen has to finish with
        // RESULT_OK.
        Location here = new Location("fused");
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        fix.get().onLocationChanged(here);
        assertTrue(TestBackend.idleUntil(fix.get()::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(fix.get()).getResultCode());

        // The address the picker hands back, delivered in the intent_extra_query_result extra.
        Address picked = new Address();
        picked.setFormattedAddress("MG Road, Bengaluru");
        picked.setLatitude("12.97");
        picked.setLongitude("77.59");
        // Messages this user has sent so far, so only the ones this result adds are checked.
        int before = BackendServer.sentBy("9876500013").size();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("intent_extra_query_result", picked));
        // One picked address yields two messages: first text naming the address, then a body
        // holding the coordinates.
        assertTrue(TestBackend.idleUntil(() -> BackendServer.sentBy("9876500013").size() == before + 2, 5000));
        List<String> sent = BackendServer.sentBy("9876500013").subList(before, before + 2);
        assertTrue(sent.get(0), sent.get(0).startsWith("21:Deliver to MG Road, Bengaluru"));
        assertEquals("17:lat: 12.97\nlng: 77.59\nlocation sent", sent.get(1));
    }
    @Test
    public void spokenWordsAreSentAsAMessage() throws Exception {
        // voice is the SDK's init option (InitData.enableVoiceSupport), which the app leaves off
        WelraroSingleton.INSTANCE.setVoiceEnabled(true);
        // A recognition service is registered under the SpeechRecognizer service interface, and
        // audio permission is granted below, so the device reports speech recognition as
        // available.
        android.content.ComponentName recognizer = new android.content.ComponentName("com.example.voice", "com.example.voice.Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer,
                new android.content.IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE));
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        WelraroMessagingActivity chat = openChat("pizzaplace", 2);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        int before = list.getAdapter().getItemCount();
        int sent = BackendServer.sentBy("9876500013").size();

        // The mic tap creates a SpeechRecognizer that the shadow captures, and the speech
        // animation shows while it listens.
        chat.findViewById(R.id.mic).performClick();
        ShadowSpeechRecognizer voice = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.speechAnimationView).getVisibility());
        // Partial results add exactly one row at once, before anything is sent.
        voice.triggerOnPartialResults(heard("show me"));
        assertEquals("heard so far", before + 1, list.getAdapter().getItemCount());
        // The final result is sent once, as the full transcript.
        voice.triggerOnResults(heard("show me the menu"));
        assertTrue(TestBackend.idleUntil(() -> BackendServer.sentBy("9876500013").size() == sent + 1, 5000));
        assertEquals("0:show me the menu", BackendServer.sentBy("9876500013").get(sent));
    }

    /**
     * Packs text as the single entry under RESULTS_RECOGNITION, the bundle shape a recognition
     * listener receives.
     */
    private static android.os.Bundle heard(String text) {
        android.os.Bundle results = new android.os.Bundle();
        results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.Arrays.asList(text)));
        return results;
    }
}
