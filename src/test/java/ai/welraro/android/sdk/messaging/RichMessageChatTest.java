/*
 * Checks rich business messages on the live chat screen the harness opens. Most tests deliver a
 * message through receive(), find its views among the visible rows and click through them.
 * Activities started along the way are built by hand from the recorded intents, and their result
 * intents are fed back with receiveResult. Most tests end by checking what the test backend stored
 * from the user.
 */
package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.search.SearchActivity;
import backend.BackendServer;
import co.welraro.TestBackend;

/** Rich messages met in the open chat screen of a signed-up user, as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class RichMessageChatTest extends ChatScreenHarness {
    /**
     * Two tabs under SELECT_ALL, so each tab needs a pick before the footer enables; prices add
     * across picks, so Tue (120) plus 9 AM (50) gives the 170 the footer shows.
     */
    private static final String SLOTS = "{\"type\":\"TAB_LIST\",\"text\":\"Book a slot\",\"data\":{\"expiry\":3600,"
            + "\"selection\":\"SELECT_ALL\",\"tabs\":[{\"title\":\"Day\",\"unselected_text\":\"Pick a day\",\"tab_items\":["
            + "{\"title\":\"Mon\",\"price\":100,\"message\":\"Monday\"},{\"title\":\"Tue\",\"price\":120,\"message\":\"Tuesday\"}]},"
            + "{\"title\":\"Time\",\"unselected_text\":\"Pick a time\",\"tab_items\":[{\"title\":\"9 AM\",\"price\":50,\"message\":\"9 AM\"}]}],"
            + "\"actionables\":[{\"type\":\"TAB_LIST_TEXT_ONLY\",\"actionable_text\":\"Book\",\"is_default\":0,"
            + "\"option_selected_text\":\"Book now\",\"option_unselected_text\":\"Pick a slot\",\"expired_text\":\"Expired\","
            + "\"payload\":{\"message\":\"Booking\",\"expired_message\":\"Too late\",\"price_enabled\":true}}]}}";

    /**
     * Pages are found by the tag equal to their position, not by their child order in the pager.
     */
    private static android.view.ViewGroup page(androidx.viewpager.widget.ViewPager pager, int tab) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Integer.valueOf(tab).equals(pager.getChildAt(i).getTag())) return (android.view.ViewGroup) pager.getChildAt(i);
        throw new AssertionError("no page " + tab);
    }

    @Test
    public void tabbedListPicksShowTheirTotalAndAreSent() throws Exception {
        receive(SLOTS);
        androidx.viewpager.widget.ViewPager pager = inRows(IdRes.view_pager);
        TextView footer = inRows(IdRes.footer_button);
        assertEquals("Pick a day", footer.getText().toString());
        assertFalse(footer.isEnabled());
        // Picking Tue, the second item of the first page, moves the pager on to the next tab by
        // itself.
        page(pager, 0).getChildAt(1).performClick();
        assertEquals("on to the next tab", 1, pager.getCurrentItem());
        // With one tab still unpicked, SELECT_ALL keeps the footer disabled.
        assertFalse(footer.isEnabled());
        page(pager, 1).getChildAt(0).performClick();
        assertTrue(footer.isEnabled());
        // (?s) lets .* cross the newline between the selected text and the total.
        assertTrue(footer.getText().toString(), footer.getText().toString().matches("(?s)Book now\n.*170.*"));
        footer.performClick();
        // The sent text is the payload message followed by each pick's message, separated by blank
        // lines.
        assertTrue(TestBackend.idleUntil(() -> "Booking\n\nTuesday\n\n9 AM".equals(BackendServer.lastUserMessage(phone)), 5000));
    }

    @Test
    public void businessImageOpensTheViewerWhoseTextGoesToTheChat() throws Exception {
        receive("{image}{" + TestBackend.API_BASE + "/img/pizza.png}");
        android.widget.ImageView image = inRows(IdRes.smartActionImage);
        // The click waits until the drawable has loaded and the view has become clickable.
        assertTrue("loaded", TestBackend.idleUntil(() -> image.getDrawable() != null && image.isClickable(), 5000));
        image.performClick();
        // The viewer is started through the application, not for a result, so its intent is read
        // from the app's shadow and nothing is fed back to the chat.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TestBackend.API_BASE + "/img/pizza.png", open.getStringArrayListExtra("intent_extra_images_url_list").get(0));
        Activity viewer = Robolectric.buildActivity(ai.welraro.android.sdk.details.FullScreenMenuActivity.class, open).setup().get();
        android.widget.ImageView shown = viewer.findViewById(IdRes.fullscreen_image);
        assertTrue("shown full screen", TestBackend.idleUntil(() -> shown.getVisibility() == View.VISIBLE, 5000));
        ((EditText) viewer.findViewById(IdRes.restaurant_order_text)).setText("Two of these");
        viewer.findViewById(IdRes.restaurant_order_send).performClick();
        // Sending closes the viewer, and its typed text reaches the server with no result passed
        // back through the chat.
        assertTrue(viewer.isFinishing());
        assertTrue(TestBackend.idleUntil(() -> "Two of these".equals(BackendServer.lastUserMessage(phone)), 5000));
        // The row's SmartAction is the image's grandparent; binding it again must not add a second
        // picture, so its child count is compared across notifyDataSetChanged and a fresh layout.
        SmartAction bubble = (SmartAction) image.getParent().getParent();
        int parts = bubble.getChildCount();
        list.getAdapter().notifyDataSetChanged();
        layout(list, 1600);
        assertEquals("bound again, the row shows the one picture", parts, bubble.getChildCount());
    }

    /** A carousel card whose detail payload ends with payloadTail; its button is tapped and what it sends checked. */
    private void detailButtonSends(String payloadTail, String button, String sent) throws Exception {
        // One card whose View actionable opens the detail screen; payloadTail is spliced into that
        // actionable's payload after the title, price and image every variant shares.
        receive("{\"type\":\"CAROUSEL\",\"text\":\"Menu\",\"data\":{\"items\":[{\"title\":\"Margherita\",\"actionables\":["
                + "{\"type\":\"APP_ACTION\",\"uri\":\"CAROUSEL_DEFAULT\",\"actionable_text\":\"View\",\"is_default\":0,\"payload\":"
                + "{\"title\":\"Margherita\",\"price\":\"349\",\"images\":[\"" + TestBackend.API_BASE + "/img/m.png\"]," + payloadTail + "}}]}]}}");
        RecyclerView cards = inRows(IdRes.carousel_list_view);
        // The card list is laid out so its rows exist for the text search below.
        layout(cards, 800);
        ArrayList<View> view = new ArrayList<>();
        // The click goes to the parent of the found label, which takes the tap.
        cards.findViewsWithText(view, "View", View.FIND_VIEWS_WITH_TEXT);
        ((View) view.get(0).getParent()).performClick();
        ShadowActivity.IntentForResult open = shadowOf(chat).getNextStartedActivityForResult();
        Activity detail = Robolectric.buildActivity(ai.welraro.android.sdk.details.CarouselDetailActivity.class, open.intent).setup().get();
        // The condition is never true, so this runs pending work for the full 300 ms before the
        // detail screen is read.
        TestBackend.idleUntil(() -> false, 300);
        // The string price 349 is shown after the rupee sign and a space.
        assertEquals("\u20B9 349", ((TextView) detail.findViewById(IdRes.carousel_content_price)).getText().toString());
        Button order = detail.findViewById(IdRes.carousel_content_cta);
        assertEquals(button, order.getText().toString());
        order.performClick();
        assertTrue(detail.isFinishing());
        // The detail screen's result is handed to the chat, whose send is then checked at the
        // backend.
        shadowOf(chat).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(TestBackend.idleUntil(() -> sent.equals(BackendServer.lastUserMessage(phone)), 5000));
    }

    @Test
    public void carouselDetailButtonSendsItsMessageBackIntoTheChat() throws Exception {
        // With a cta, a message and no actionables, the button shows the cta and sends the
        // message.
        detailButtonSends("\"cta\":\"Order\",\"message\":\"One Margherita please\",\"actionables\":[]", "Order", "One Margherita please");
    }

    @Test
    public void carouselDetailActionGoesThroughTheShoppingPresenter() throws Exception {
        // With no cta, the button shows the actionable's text and what reaches the server is its
        // payload's gogo_message.
        detailButtonSends("\"actionables\":[{\"type\":\"TEXT_ONLY\",\"actionable_text\":\"Buy now\",\"is_default\":0,"
                + "\"payload\":{\"gogo_message\":\"Buy one Margherita\"}}]", "Buy now", "Buy one Margherita");
    }

    @Test
    public void pickedPictureIsShownAndUploaded() throws Exception {
        // A GALLERY_PICKER action makes the chat ask for content with ACTION_GET_CONTENT.
        receive("{\"type\":\"BUTTON\",\"text\":\"Send us a photo\",\"data\":{\"items\":["
                + "{\"type\":\"APP_ACTION\",\"uri\":\"GALLERY_PICKER\",\"actionable_text\":\"Pick one\",\"is_default\":0}]}}");
        ArrayList<View> button = new ArrayList<>();
        list.findViewsWithText(button, "Pick one", View.FIND_VIEWS_WITH_TEXT);
        ((View) button.get(0).getParent()).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        java.io.File photo = new java.io.File(app.getCacheDir(), "photo.jpg");
        // A four-byte file in the cache directory is returned as the picked content through a file
        // Uri.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // The picture goes up as the multipart image part, with no text; the server keeps it as an image message
        assertTrue("uploaded", TestBackend.idleUntil(() -> String.valueOf(BackendServer.lastUserMessage(phone)).startsWith("{image}{http"), 5000));
        assertEquals("shown as the user's picture", 4, list.getChildViewHolder(rowOf(IdRes.smartActionImage)).getItemViewType());
        // The business answers it; the chat is closed and opened anew (laid out tall): the stored picture shows again
        assertTrue("answered", TestBackend.idleUntil(() -> list.getAdapter().getItemViewType(0) == 0, 5000));
        // Closing follows the same lifecycle as the harness's teardown; open() then replaces
        // screen, chat and list, so rowOf reads the new list.
        screen.pause().stop().destroy();
        open();
        layout(list, 1600);
        assertEquals(4, list.getChildViewHolder(rowOf(IdRes.smartActionImage)).getItemViewType());
    }

    /**
     * Unlike inRows, returns the whole row and ignores visibility, since getChildViewHolder needs
     * the list's direct child.
     */
    private View rowOf(int id) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        throw new AssertionError();
    }

    @Test
    public void restaurantFoundInSearchShowsItsDetailsAndItsOrderIsSent() throws Exception {
        // What a form's search field asks the chat screen for
        ((MessagingPresenter.View) chat).launchSearchForResult("/api/search/places/", "place", 117, null, 3, "", "", "Find a place", false);
        // The chat starts SearchActivity for a result, and the picker is built from that intent.
        ShadowActivity.IntentForResult search = shadowOf(chat).getNextStartedActivityForResult();
        SearchActivity picker = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
        EditText query = picker.findViewById(ai.welraro.android.sdk.R.id.search);
        RecyclerView results = picker.findViewById(ai.welraro.android.sdk.R.id.searchResults);
        // a query erased before the typing pause ends is not searched
        query.setText("Pizza");
        // The main looper is then advanced 50 ms a step for 1.5 s, and the list must stay empty
        // the whole time.
        query.setText("P");
        assertFalse("nothing found for the erased query", TestBackend.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            layout(results, 800);
            return results.getChildCount() > 0;
        }, 1500));
        // Typed again and left alone, "Pizza" must return exactly one result once the pause has
        // passed.
        query.setText("Pizza");
        assertTrue("found", TestBackend.idleUntil(() -> {
            // the typing pause the search waits for
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            layout(results, 800);
            return results.getChildCount() == 1;
        }, 5000));
        results.getChildAt(0).performClick();
        // The picker itself starts the restaurant screen for a result, so results chain back from
        // restaurant to picker to chat.
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        Activity restaurant = Robolectric.buildActivity(ai.welraro.android.sdk.details.RestaurantDetailActivity.class, open.intent).setup().get();
        TextView title = restaurant.findViewById(IdRes.toolbar_title);
        assertTrue("fetched", TestBackend.idleUntil(() -> "Pizza Place".equals(title.getText().toString()), 5000));
        ((EditText) restaurant.findViewById(IdRes.restaurant_order_text)).setText("Two large");
        restaurant.findViewById(IdRes.restaurant_order_send).performClick();
        assertTrue(restaurant.isFinishing());
        shadowOf(picker).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(restaurant).getResultIntent());
        // The picker finishes once the restaurant's result reaches it, and its own result then
        // goes to the chat.
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Two user messages are expected, the order text as sent and a second entry, and the full
        // list is shown if the second is missing.
        assertTrue(TestBackend.idleUntil(() -> BackendServer.userMessages(phone).contains("Two large from the menu"), 5000));
        assertTrue(BackendServer.userMessages(phone).toString(), BackendServer.userMessages(phone).contains("menu-7 {note}"));
    }
}
