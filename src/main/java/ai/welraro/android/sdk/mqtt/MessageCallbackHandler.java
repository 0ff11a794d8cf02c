/*
 * Handles the MQTT callbacks for one connection and user id. Each completed connect asks for the
 * user's subscription again. A lost connection is reconnected here only when the shared listener
 * is tagged DISCONNECT. Each arriving payload is parsed as a JSON object with "type" and "data"
 * and routed by type: new chat messages are published and their id recorded, chatstatus updates a
 * business's online flag, and a silent_chat smart action button can open the messaging screen. Any
 * exception while handling a message is logged and dropped.
 */
package ai.welraro.android.sdk.mqtt;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BusinessBasedPayload;
import ai.welraro.android.sdk.data.api.model.ButtonData;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.BusinessStatus;
import ai.welraro.android.sdk.web.CustomTabs;

import android.content.Intent;
import android.text.TextUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

class MessageCallbackHandler implements MqttCallbackExtended {

    private MqttConnection connection;
    private String userId;

    MessageCallbackHandler(MqttConnection connection, String userId) {
        this.connection = connection;
        this.userId = userId;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // Paho calls this after the first connect and after each automatic reconnect, so the
        // subscription is requested again every time.
        connection.subscribeToUserMessages();
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Reads the listener that MqttConnection shares. disconnectClient tags it HARD_DISCONNECT,
        // so a deliberate disconnect does not come back here as a reconnect; other losses rely on
        // the automatic reconnect set in the connect options.
        if(connection.listener.getAction().equals(ActionListener.ConnectionAction.DISCONNECT))
            connection.connect(userId);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        try {
            // A payload that is not JSON, or that lacks the "type" or "data" key, throws a
            // JSONException and ends in the catch below.
            JSONObject jsonTopic = new JSONObject(new String(message.getPayload()));
            String topicType = jsonTopic.getString("type");
            JSONObject topicData = jsonTopic.getJSONObject("data");

            switch (topicType) {
                case "chat":
                    // When getChatModel returns null, the message is dropped without any status
                    // update or publish.
                    ChatModel chatModel = ChatModel.getChatModel(topicData);
                    if (chatModel == null) {
                        return;
                    }

                    // Check if similar message is already available
                    if (ChatHelper.isNewMessage(chatModel.getId())) {
                        // Update business status
                        BusinessStatus.updateStatus(chatModel.getBusinessId(), false);

                        // Create chat with updated properties and publish
                        ChatService.messageReceived(new Chat(chatModel));

                        // Only messages that pass the duplicate check set this. The subscription
                        // uses QoS 1, so the same id can arrive more than once.
                        WelraroCache.INSTANCE.setLastReceivedId(chatModel.getId());
                    }
                    break;

                case "chatstatus":
                    // The business is found by its via name and getId is called on the result
                    // directly, so a null lookup throws a NullPointerException, which the catch
                    // below logs.
                    BusinessStatus.updateStatus(
                            DataHelper.getBusiness(topicData.getString("business_via_name")).getId(),
                            topicData.getBoolean("status")
                    );
                    break;
                case "silent_chat":
                    // Unlike the chat case, the whole message object is passed here rather than
                    // its "data" part.
                    ChatModel silentChatModel = ChatModel.getChatModel(jsonTopic);
                    if (silentChatModel != null && silentChatModel.getType() == ChatModel.ChatType.HSL_SMART_ACTION_BUTTON) {
                        Chat chat = new Chat(silentChatModel);
                        // A smart action whose data is not ButtonData throws a ClassCastException
                        // here, which is caught below.
                        ButtonData buttonData = (ButtonData)chat.getSmartActionModel().getData();
                        launchBusinessChat(silentChatModel.getBusinessViaName(), buttonData);
                    }
                    break;
            }
        } catch (Exception ex) {
            // Catching Exception also covers the unchecked exceptions from the lookups, casts and
            // list access in this method and in launchBusinessChat.
            AnalyticUtils.logException(ex);
            // Logged only, so the connection stays open.
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // Do nothing
    }

    private void launchBusinessChat(String businessViaName, ButtonData buttonData) {
        // Only the first button item is used; an empty item list throws, and the exception reaches
        // messageArrived's catch.
        Actionable actionable = buttonData.getItems().get(0);
        if (actionable.getUri() == Actionable.Uri.LAUNCH_CHANNEL) {
            BusinessBasedPayload payload = (BusinessBasedPayload) actionable.getPayload();
            // The incoming via name must equal the payload's via name, and the chat opens only
            // while a custom tab is visible.
            if (!TextUtils.isEmpty(businessViaName) && businessViaName.equals(payload.getViaName()) && CustomTabs.isTabVisible()) {
                Business business = DataHelper.getBusiness(businessViaName);

                // The activity is started from the application context, which has no task of its
                // own, so FLAG_ACTIVITY_NEW_TASK is needed. CLEAR_TOP reuses an existing messaging
                // activity by removing the activities above it.
                Intent intent = new Intent(WelraroLib.getAppContext(), WelraroLib.getMessagingActivityClass());
                intent.putExtra("intent_extra_key_business_id", business.getId());
                // An empty question is passed, because the chat is opened by the silent message
                // rather than by a typed query.
                intent.putExtra("intent_extra_key_question", "");
                intent.putExtra("intent_extra_source", "silentMessageReceived");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                WelraroLib.getAppContext().startActivity(intent);
            }
        }
    }
}
