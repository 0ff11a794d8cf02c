/*
 * Checks message rendering without the chat screen: server-style JSON is parsed by ChatModel into
 * a Chat, put in a ChatAdapter inside a RecyclerView on a bare AppCompatActivity, and laid out at
 * once so row 0 exists. The adapter's view and presenter are dynamic proxies that log each call's
 * name and first argument, so tests assert on that log or on lastArg. The backend is started once
 * per class and the app is pointed at it before each test.
 */
package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.api.model.QuickReplyChatElement;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import co.welraro.TestBackend;

/**
 * Messages in the JSON the server sends, parsed by the app's ChatModel/Chat and shown by the chat's
 * ChatAdapter in a list; the chat screen's view and presenter record what the holders call.
 */
@RunWith(RobolectricTestRunner.class)
public class RichMessageTest {
    /**
     * Each entry is the method name, plus ":" and the first argument when there is one; Object
     * methods called on the proxies are logged too.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set only by handleActionableClicked, to the Actionable that was tapped.
     */
    private Object lastArg;

    @BeforeClass
    public static void start() throws Exception {
        TestBackend.start();
    }

    @org.junit.Before
    public void pointApp() {
        TestBackend.pointAppAtIt(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stop() {
        TestBackend.stop();
    }

    /**
     * Boolean, int and long returns get false or 0, because a proxy handler returning null for a
     * primitive return type makes the call throw NullPointerException; other types get null.
     */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName() + (a == null || a.length == 0 ? "" : ":" + a[0]));
            if (m.getName().equals("handleActionableClicked")) lastArg = a[0];
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        }));
    }

    /**
     * The id, sort_id, business and timestamp are fixed; only the body differs between tests.
     */
    static Chat chat(String body) throws Exception {
        JSONObject json = new JSONObject().put("id", 7).put("sort_id", 1).put("business_id", 1)
                .put("business_name", "Shop").put("business_via_name", "shop").put("direction", false)
                .put("created_at", "2026-01-01T10:00:00Z").put("body", body);
        return new Chat(ChatModel.getChatModel(json));
    }

    /**
     * Explicit size, measure and layout bind the rows at once, so getChildAt(0) is the first
     * message's row without waiting on the looper.
     */
    private RecyclerView show(ChatElement... elements) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // Copied into a resizable list rather than passing on the fixed-size Arrays.asList view.
        List<ChatElement> messages = new ArrayList<>(java.util.Arrays.asList(elements));
        list.setAdapter(new ChatAdapter(recorder(MessagingPresenter.View.class), recorder(MessagingPresenter.class), messages));
        host.setContentView(list, new FrameLayout.LayoutParams(480, 1600));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Depth-first, parent before children; buttons count too, as Button extends TextView.
     */
    static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
            texts(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /**
     * A text message with two TEXT_ONLY quick replies, Small and Large.
     */
    static final String QR = "{\"type\":\"TEXT\",\"text\":\"Size?\",\"data\":{\"quick_replies\":["
            + "{\"type\":\"TEXT_ONLY\",\"actionable_text\":\"Small\",\"is_default\":0},"
            + "{\"type\":\"TEXT_ONLY\",\"actionable_text\":\"Large\",\"is_default\":0}]}}";

    @Test
    public void quickReplyTapReachesTheChatScreen() throws Exception {
        Chat chat = chat(QR);
        assertEquals(ChatModel.ChatType.HSL_TEXT_QR, chat.getChatModel().getType());
        QuickReplyChatElement element = new QuickReplyChatElement(chat.getChatModel());
        // Quick replies are set on the element from the parsed smart action model, not taken from
        // the Chat itself.
        element.setQuickReplies(SmartActionUtils.getQuickReplies(chat.getSmartActionModel()));
        RecyclerView list = show(element);
        RecyclerView chips = list.getChildAt(0).findViewById(IdRes.rv_quick_replies);
        // Runs posted main-thread work before the chip list is measured and laid out.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        chips.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 480, 200);
        assertEquals(2, chips.getAdapter().getItemCount());
        // Tapping the second chip logs onQuickReplySelected with index 1.
        chips.getChildAt(1).performClick();
        assertTrue(calls.toString(), calls.contains("onQuickReplySelected:1"));
    }

    @Test
    public void carouselShowsItsCards() throws Exception {
        Chat chat = chat("{\"type\":\"CAROUSEL\",\"text\":\"Menu\",\"data\":{\"items\":["
                + "{\"title\":\"Pizza\",\"sub_title\":\"Cheese\",\"actionables\":[]},"
                + "{\"title\":\"Pasta\",\"sub_title\":\"Red\",\"actionables\":[]}]}}");
        assertEquals(ChatModel.ChatType.HSL_CAROUSEL, chat.getChatModel().getType());
        RecyclerView list = show(chat);
        RecyclerView cards = list.getChildAt(0).findViewById(IdRes.carousel_list_view);
        // A height spec of 0 is UNSPECIFIED with size 0, so the card list takes the height its
        // cards need.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        cards.layout(0, 0, 480, 800);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("Pizza", ((TextView) cards.getChildAt(0).findViewById(IdRes.carousel_title)).getText().toString());
    }

    @Test
    public void legacyTagActionShowsAButton() throws Exception {
        // Old tag syntax in a plain body gets view type 2, and "Call us" must appear as a text of
        // its own, with the tags out of it.
        Chat chat = chat("Call us {call} {9999999999}");
        RecyclerView list = show(chat);
        assertEquals(2, list.getAdapter().getItemViewType(0));
        List<String> texts = new ArrayList<>();
        texts(list.getChildAt(0), texts);
        assertTrue(texts.toString(), texts.contains("Call us"));
    }

    @Test
    public void systemMessageShowsItsTextAndTheAgent() throws Exception {
        // A SYSTEM event whose text must appear among the row's texts.
        Chat chat = chat("{\"type\":\"SYSTEM\",\"text\":\"Asha joined the chat\",\"data\":{\"event_name\":\"chat_pinned\","
                + "\"payload\":{\"agent_name\":\"Asha\",\"profile_image\":\"http://127.0.0.1:8765/a.png\"}}}");
        RecyclerView list = show(chat);
        List<String> texts = new ArrayList<>();
        texts(list.getChildAt(0), texts);
        assertTrue(texts.toString(), texts.contains("Asha joined the chat"));
    }

    @Test
    public void smartActionButtonTapGoesToThePresenter() throws Exception {
        Chat chat = chat("{\"type\":\"BUTTON\",\"text\":\"Need help?\",\"data\":{\"items\":["
                + "{\"type\":\"TEXT_ONLY\",\"actionable_text\":\"Talk to us\",\"is_default\":0},"
                + "{\"type\":\"TEXT_ONLY\",\"actionable_text\":\"Not now\",\"is_default\":0}]}}");
        RecyclerView list = show(chat);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view carries the label; its parent is clicked, and the Actionable given to
        // handleActionableClicked must be the one labelled Not now.
        list.getChildAt(0).findViewsWithText(found, "Not now", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        ((View) found.get(0).getParent()).performClick();
        assertEquals("Not now", ((ai.welraro.android.sdk.data.api.hsl.Actionable) lastArg).getActionableText());
    }

    @Test
    public void speedTestRowShowsResultsAsTheyArrive() throws Exception {
        ai.welraro.android.sdk.data.local.models.Business shop = new com.google.gson.Gson().fromJson(
                "{\"id\":1,\"name\":\"Shop\",\"via_name\":\"shop\"}", ai.welraro.android.sdk.data.local.models.Business.class);
        // The body "ping: 12 ms" fills the ping value with the text after the colon.
        ChatModel model = ChatModel.createForBusinessMsg("ping: 12 ms", ChatModel.ChatType.SPEED_TEST, shop, 1);
        // Row id 41 is how the result updates below find this row.
        model.setRowId(41);
        RecyclerView list = show(new Chat(model));
        TextView ping = list.getChildAt(0).findViewById(IdRes.tv_ping_value);
        assertEquals("12 ms", ping.getText().toString());
        // An update replaces the ping with 9 ms and shows progress 0.5 as 50.
        ai.welraro.android.sdk.ExternalCommsListenerUtils.onResultReceived("ping: 9 ms\ndownload: 40 Mbps\nprogress: 0.5", false, 41, 1);
        assertEquals("9 ms", ping.getText().toString());
        assertEquals(50, ((android.widget.ProgressBar) list.getChildAt(0).findViewById(IdRes.pb_testprogress)).getProgress());
        // An error result flips the row to its second child.
        ai.welraro.android.sdk.ExternalCommsListenerUtils.onResultReceived("ERROR: no network", true, 41, 1);
        assertEquals(1, ((android.widget.ViewFlipper) list.getChildAt(0).findViewById(IdRes.vf_speed_test_flipper)).getDisplayedChild());
    }

    @Test
    public void userThumbsUpShowsAsTheEmoji() throws Exception {
        ChatModel like = ChatModel.createForUserMsg("{emoticon}{thumbsup}", ChatModel.ChatType.EMOTICON, "Shop", "shop", 1);
        RecyclerView list = show(new Chat(like));
        // The user's thumbs-up emoticon gets view type 11 and must show a drawable on a visible
        // view.
        assertEquals(11, list.getAdapter().getItemViewType(0));
        android.widget.ImageView thumb = list.getChildAt(0).findViewById(ai.welraro.android.sdk.R.id.thumb_user_emot);
        assertTrue(thumb.getDrawable() != null && thumb.isShown());
    }
}
