/*
 * Handles events from the MQTT client. A completed connection or reconnection resubscribes, and
 * each incoming message is parsed as JSON and dispatched on its type field. Typing-status messages
 * update TypingStatusManager and notify ChatService. Chat messages are deserialized, checked
 * against the database and the last id received, then delivered and acknowledged. Silent chats are
 * delivered without those checks, and other types are ignored.
 */
package co.welraro.sdk.mqtt;

import android.database.Cursor;

import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.arch.TypingStatusManager;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.serializer.ChatDeserializer;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.utils.RetrofitUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttCallbackHandler implements MqttCallbackExtended {

    /**
     * Static, so all handler instances share it; initMqttConnection installs a new handler on each
     * connect attempt, and the last id outlives that.
     */
    private static String lastIdRcvd = "";
    private MqttSDKConnection mqttSDKConnection;
    private String clientHandle;

    public MqttCallbackHandler(MqttSDKConnection mqttSDKConnection, String clientHandle) {
        this.mqttSDKConnection = mqttSDKConnection;
        this.clientHandle = clientHandle;
    }

    @Override
    public void connectionLost(Throwable cause){
        // Reconnects only when the shared listener's last action was CONNECT, so a hard
        // disconnect stays down.
        if (mqttSDKConnection.listener.getAction().equals(ActionListener.Action.CONNECT))
            mqttSDKConnection.initMqttConnection(clientHandle);

    }
    @Override
    public void connectComplete(boolean reconnect, String serverURI){
            Functions.logD(this, "Client Connected");
            // Runs on the first connect and on each reconnect, so the subscription is renewed
            // every time.
            mqttSDKConnection.subscribe();
    }

    @Override
    public void messageArrived(String topic , MqttMessage message) throws Exception{
        // Decodes with the platform default charset, which is UTF-8 on Android. Malformed JSON or
        // a missing type field throws out of this method to the client.
        String payload = new String(message.getPayload());
        JSONObject jsonObject = new JSONObject(payload);
        String type = jsonObject.getString("type");

        if (type.equals("chatstatus")) {
            // The data field holds JSON encoded as a string, so it is parsed a second time.
            JSONObject data = new JSONObject(jsonObject.getString("data"));
            TypingStatusManager.setStatus(BusinessTable.get(data.getString("business_via_name")).getId(), data.getBoolean("status"));
            Functions.logD(this, "Typing Status " + data.getBoolean("status") + "ID:" + message.getId());
            ChatService.onTypingStatusChanged(data.getBoolean("status"));
        } else if (type.equals("chat")) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Chat.class, new ChatDeserializer())
                    .create();
            Chat chat = gson.fromJson(payload, Chat.class);

            Cursor cursor = ChatTable.getChat(chat.getId());
            boolean isNotInDatabase = cursor.getCount() == 0;
            cursor.close();
            // A chat must have no stored row with its id and must differ from the last chat
            // handled. Only the most recent id is remembered, so an older repeat that is not yet
            // in the table passes both checks.
            boolean isNewChat = !lastIdRcvd.equals(chat.getId());

            if (isNotInDatabase && isNewChat) {
                JsonArray jsonArray = new JsonArray();
                jsonArray.add(new JsonParser().parse(chat.getId()));
                ChatService.onTypingStatusChanged(false);
                ChatService.messageReceived(chat);
                // The id is parsed as a JSON value and sent in a one-element array to acknowledge
                // receipt.
                RetrofitUtils.markChatReceived(jsonArray);
                // Set only after delivery and acknowledgement, so a throw before this point leaves
                // the id unrecorded.
                lastIdRcvd = chat.getId();
            }
        } else if (type.equals("silent_chat")) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Chat.class, new ChatDeserializer())
                    .create();
            Chat chat = gson.fromJson(payload, Chat.class);
            ChatService.silentMessageRecieved(chat);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }
}
