package co.welraro.sdk.extensible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.serializer.ChatDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;

public class ImplicitSmartActionReceiver extends BroadcastReceiver {

    /**
     * Action which will be passed into the intent to broadcast the result
     */
    public static String action = "co.welraro.sdk.smartaction" +
            ".IMPLICIT_ACTION_RECEIVED";
    /**
     * Key to be used to retrieve the string value of action
     */
    private static final String KEY_ACTION = "action";
    /**
     * Key to be used to retrieve the serialized chat
     */
    private static final String KEY_CHAT = "chat";
    /**
     * String value of the name of action performed
     */
    protected String receivedAction;
    /**
     * Chat received with the broadcast
     */
    protected Chat receivedChat;

    public static void broadcast(Context context, String actionName, Chat chat)
            throws PackageManager.NameNotFoundException, JSONException {
        Intent intent = new Intent(action);
        intent.putExtra(KEY_ACTION, actionName);
        // Only @Expose fields are written. Anything without the annotation is missing from
        // receivedChat after ChatDeserializer reads it back.
        intent.putExtra(KEY_CHAT, new GsonBuilder().excludeFieldsWithoutExposeAnnotation
                ().create().toJson(chat));
        // Limits delivery to receivers in this package.
        intent.setPackage(Functions.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        receivedAction = intent.getStringExtra(KEY_ACTION);
        String chatString = intent.getStringExtra(KEY_CHAT);
        Gson gson = new GsonBuilder().registerTypeAdapter(Chat.class,
                new ChatDeserializer()).create();
        receivedChat = gson.fromJson(chatString, Chat.class);
    }
}
