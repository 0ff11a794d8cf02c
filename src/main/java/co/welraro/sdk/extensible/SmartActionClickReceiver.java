/*
 * Sends and handles in-app smart action click broadcasts. broadcast packs a chat's smart action
 * parameters, its id and a where string into an intent sent through LocalBroadcastManager. When
 * the parameter array is present, onReceive takes the first parameter as the action name and
 * passes it to ExplicitActions.performAction, together with a Chat rebuilt from the id and the
 * where string.
 */
package co.welraro.sdk.extensible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.welraro.sdk.database.Chat;
import co.welraro.sdk.smartaction.ExplicitActions;
import co.welraro.sdk.smartaction.SmartActionsHelper;

import java.util.List;

public class SmartActionClickReceiver extends BroadcastReceiver {

    public static String action = "co.welraro.sdk.smartaction.CLICK";
    protected static String extraParams = "params";
    protected static String extraChat = "chat";
    protected static String extraWhere = "where";

    public static void broadcast(Context context, Chat chat, String where) {
        broadcast(context, chat, where, null);
    }

    public static void broadcast(Context context, Chat chat, String where, Bundle bundle) {
        List<String> argumentList = SmartActionsHelper.getSmartActionParameters(chat);
        // Intent extras take a String array, so the list is copied into an array of the same size.
        String[] arguments = new String[argumentList.size()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = argumentList.get(i);
        }
        Intent intent = new Intent(action);
        intent.putExtra(extraParams, arguments);
        intent.putExtra(extraChat, chat.id);
        intent.putExtra(extraWhere, where);
        // Merged last, so a bundle key named params, chat or where replaces the value set above.
        if (bundle != null)
            intent.putExtras(bundle);
        intent.setPackage(context.getApplicationInfo().packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (hasParams(intent))
            ExplicitActions.performAction(getAction(intent), getChat(intent), getWhere
                    (intent));
    }

    public boolean hasParams(Intent intent) {
        return intent != null && intent.getStringArrayExtra(extraParams) != null;
    }

    public String getAction(Intent intent) {
        // Expects at least one parameter, and the first one is the action name.
        return intent.getStringArrayExtra(extraParams)[0];
    }

    protected Chat getChat(Intent intent) {
        String chatID = intent.getStringExtra(extraChat);
        // Only the id travels in the intent, so the Chat is rebuilt from that id alone.
        return new Chat(chatID);
    }

    protected String getWhere(Intent intent) {
        return intent.getStringExtra(extraWhere);
    }

}
