/*
 * Receives the results of asynchronous MQTT actions for MqttConnection, and the action tag set
 * before each use decides the reaction. A successful CONNECT subscribes to the user's message
 * topic and a successful DISCONNECT reconnects the stored user. SUBSCRIBE and HARD_DISCONNECT
 * succeed with no effect.
 */
package ai.welraro.android.sdk.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class ActionListener implements IMqttActionListener {

    private ConnectionAction action;
    private String userId;
    private MqttConnection connection;

    ActionListener(ConnectionAction action, String userId, MqttConnection connection) {
        this.action = action;
        this.userId = userId;
        this.connection = connection;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        switch (action) {
            case CONNECT: connection.subscribeToUserMessages();
                break;
            case DISCONNECT: connection.connect(userId);
                break;
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // Every failure, whatever the tag, retries connect for the stored user; connect returns at
        // once if the client is already connected.
        connection.connect(userId);
    }

    public ConnectionAction getAction() {
        return action;
    }

    public void setAction(ConnectionAction action) {
        this.action = action;
    }

    enum ConnectionAction {
        CONNECT, DISCONNECT, SUBSCRIBE, HARD_DISCONNECT
    }
}
