/*
 * Carries incoming chat messages to in-app listeners. broadcast sends the chat's readable text and
 * its JSON form through LocalBroadcastManager. The protected getText and getChat rebuild the Chat
 * from the JSON extra, and onReceive itself does nothing.
 */
package co.welraro.sdk.extensible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Chat;

import org.json.JSONException;
import org.json.JSONObject;

public class WelraroChatReceiver extends BroadcastReceiver {

    public static final String KEY_TEXT = "text";
    public static final String KEY_CHAT = "chat";
    /**
     * The empty string does not change the value, which is
     * "co.welraro.sdk.action.MESSAGE_RECEIVED".
     */
    public static final String MESSAGE_RECEIVED_ACTION = "co.welraro.sdk.action" + "" +
            ".MESSAGE_RECEIVED";

    public WelraroChatReceiver() {
    }

    /**
     * This method triggers the message-received Broadcast.
     */
    public static void broadcast(Context context, Chat chat) {
        // Used only for logging; a JSON failure here is printed and does not stop the broadcast.
        try {
            Functions.logD(WelraroChatReceiver.class, chat.toJSONString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MESSAGE_RECEIVED_ACTION);
        intent.putExtra(KEY_TEXT, chat.READABLE_TEXT);
        try {
            // If serializing fails, the intent is still sent without the chat extra, and getChat
            // and getText then return null.
            intent.putExtra(KEY_CHAT, chat.toJSONString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Added after the fixed extras, so push extras that use the text or chat keys replace
        // those values.
        if (chat.pushExtras != null)
            intent.putExtras(chat.pushExtras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * This returns the readable text of the chat in the intent
     */
    protected String getText(Intent intent) {
        // Reads the text from the chat JSON, not from the separate text extra, and returns null
        // when the intent or the extra is missing or its JSON is invalid.
        if (intent != null && intent.getStringExtra(KEY_CHAT) != null) {
            try {
                Functions.logD(WelraroChatReceiver.class, intent.getStringExtra(KEY_CHAT));
                Chat chat = new Chat(new JSONObject(intent.getStringExtra
                        (KEY_CHAT)));
                return chat.READABLE_TEXT;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * This method returns the deserialized Chat object from the intent
     */
    protected Chat getChat(Intent intent) {
        if (intent != null && intent.getStringExtra(KEY_CHAT) != null) {
            try {
                return new Chat(new JSONObject(intent.getStringExtra(KEY_CHAT)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
