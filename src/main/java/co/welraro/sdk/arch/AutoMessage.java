/*
 * Packs automated-message keys and chats into Intent extras and reads them back. A server message
 * key goes under one extra with its spaces turned to underscores, optionally with an integer form
 * id under another. A local Chat travels as its JSON text and is rebuilt into a Chat on read.
 * Builders and getters must use the same key constants, and the getters fall back to -1 or null
 * when an extra is absent.
 */
package co.welraro.sdk.arch;

import android.content.Intent;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Chat;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoMessage {

    /**
     * Key names for kinds of automated messages; they already use underscores, which is the form
     * buildAutomatedFromServer writes.
     */
    public static final String WELCOME_MESSAGE = "welcome_message";
    public static final String WELCOME_MESSAGE_OFFLINE = "offline_welcome_message_new";
    public static final String FIRST_MESSAGE = "first_message_assistant";
    public static final String AUTOMESSAGE_FORM_AUTO_RESPONSE = "form_auto_response";
    public static final String AUTOMESSAGE_FORM_AUTO_RESPONSE_OFFLINE = "offline_form_submission_new";
    public static final String AUTOMESSAGE_STANDARD_OFFLINE_MESSAGE = "offline_standard_response_new";
    public static final String AUTOMESSAGE_GENIUS_MODE_APP_INSTALLED = "smart_action_install_auto_message";

    public static final String AUTOMESSAGE_UPDATE_2_5_0 = "update_2_5_0";

    public static final String LOCATION_ACCESS_SUCCESS = "location_action_success";
    public static final String LOCATION_ACTION_NOT_ALLOW = "location_action_not_allowed";
    public static final String LOCATION_ACTION_NOT_FOUND = "location_action_not_found";

    /**
     * Extra names shared by the build and get methods below; a value written under one key is only
     * found by a getter reading the same key.
     */
    public static final String KEY_FROM_SERVER_TEXT = "autoReceiveFromServer";
    public static final String KEY_FROM_LOCAL_TEXT = "autoReceiveChat";
    public static final String KEY_FORM_ID = "formID";
    public static final String KEY_JSONARRAY_BUNCH = "autoReceiveBunch";

    private static String TAG = AutoMessage.class.getSimpleName();

    public static Intent buildAutomatedFromServer(Intent i, String message) {
        // Every space becomes an underscore, so "welcome message" is stored as "welcome_message".
        return i.putExtra(KEY_FROM_SERVER_TEXT, message.replaceAll(" ", "_"));
    }

    public static Intent buildAutomatedFromServer(Intent i, String message, String formId) {
        i.putExtra(KEY_FROM_SERVER_TEXT, message.replaceAll(" ", "_"));
        // formId must be a decimal integer string, otherwise Integer.parseInt throws
        // NumberFormatException after the text extra has already been put on the intent.
        i.putExtra(KEY_FORM_ID, Integer.parseInt(formId));
        return i;
    }

    public static String getAutomatedFromServerText(Intent i) {
        String message = i.getStringExtra(KEY_FROM_SERVER_TEXT);
        return message;
    }

    public static int getFormAfterCustom(Intent i) {
        // Returns -1 when no form id extra was set, so callers can tell a plain server message
        // from one carrying a form.
        int formId = i.getIntExtra(KEY_FORM_ID, -1);
        return formId;
    }

    /**
     * Similar to auto message the following can be used to send offline messages from a Business
     * To send a message to be received by the ChatActivity intent has to be passed to the
     * ChatActivity
     */

    public static Intent buildAutomatedFromLocal(Intent i, Chat chat) throws JSONException {
        // The chat is carried as its JSON text, which getAutomatedFromLocalText parses back into a
        // Chat.
        i.putExtra(KEY_FROM_LOCAL_TEXT, chat.toJSONString());
        return i;
    }

    /**
     * Used to fetch messages send by a Business, used to send custom offline messages
     *
     * @return the Chat, null if unable to parse
     */
    public static Chat getAutomatedFromLocalText(Intent i) {

        String data = i.getStringExtra(KEY_FROM_LOCAL_TEXT);

        // A missing extra returns null, and so does a parse failure or an error while building the
        // Chat; none of these errors reaches the caller.
        if (data != null) {
            try {
                return new Chat(new JSONObject(data));
            } catch (JSONException e) {
                Functions.logD(AutoMessage.class, "Error parsing auto receive text:" + data);
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
