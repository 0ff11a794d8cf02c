/*
 * Drives one form message on the harness's chat screen: waits for the autofill sync, delivers the
 * form with receive(), edits its name field, follows its search field into SearchActivity and
 * back, then sends the form and checks the text the test backend recorded.
 */
package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.form.FormLayout;
import ai.welraro.android.sdk.search.SearchActivity;
import backend.BackendServer;
import co.welraro.TestBackend;

/** A form the server sends into the open chat: filled, autofilled, searched and sent (its own process: it needs a fresh sync). */
@RunWith(RobolectricTestRunner.class)
public class FormMessageTest extends ChatScreenHarness {
    @Test
    public void formFillsAutofillsSearchesAndIsSent() throws Exception {
        // Polls the local form store for up to ten seconds until the synced name is there, so the
        // autofilled field below can be checked against it.
        assertTrue("autofill synced", TestBackend.idleUntil(() -> "Asha Rao".equals(
                ai.welraro.android.sdk.data.local.cache.FormDao.getInstance().getAutoFillData().get("name")), 10000));
        receive("{chatform}{201}");
        FormLayout form = inRows(IdRes.form);
        EditText name = form.findViewById(IdRes.text_entry_field);
        Button send = form.findViewById(IdRes.send);
        assertEquals("autofilled", "Asha Rao", name.getText().toString());
        assertEquals("a name field takes text", InputType.TYPE_CLASS_TEXT, name.getInputType() & InputType.TYPE_MASK_CLASS);
        // Whitespace alone counts as unfilled, so send stays disabled until real text is typed.
        name.setText(" ");
        assertFalse("nothing filled, nothing to send", send.isEnabled());
        name.setText("Asha");
        assertTrue(send.isEnabled());

        // Child 2 + 3 of the form is the search field; the same index is read again after the pick
        // to see the chosen value.
        form.getChildAt(2 + 3).performClick();
        ShadowActivity.IntentForResult search = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        SearchActivity picker = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
        RecyclerView results = picker.findViewById(ai.welraro.android.sdk.R.id.searchResults);
        // Rows only appear when the list is laid out, so each poll lays it out at 800 high before
        // counting the three default entries.
        assertTrue("defaults from the server", TestBackend.idleUntil(() -> {
            layout(results, 800);
            return results.getChildCount() == 3;
        }, 5000));
        results.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        // Results are not routed between these Robolectric activities, so the picker's result is
        // handed to the chat by hand and the main looper is idled so the row rebinds.
        shadowOf(chat).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form = inRows(IdRes.form);
        assertEquals("Paneer", ((TextView) form.getChildAt(2 + 3).findViewById(IdRes.hint)).getText().toString());

        form.findViewById(IdRes.send).performClick();
        assertTrue(TestBackend.idleUntil(() -> BackendServer.lastUserMessage(phone) != null, 5000));
        // Form title, then CRLF, then one "field: value" line per field joined by LF; the name is
        // the edited "Asha", not the autofilled value.
        assertEquals("Pizza delivery\r\nname: Asha\ntopping: Paneer", BackendServer.lastUserMessage(phone));
    }
}
