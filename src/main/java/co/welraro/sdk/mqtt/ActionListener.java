/*
 * Receives Paho results for connect, subscribe and disconnect requests and drives the next step on
 * the shared MqttSDKConnection. A successful connect leads to a subscribe, a successful DISCONNECT
 * starts a new connection, and any failure, whatever the action, also starts a new connection with
 * the stored client handle.
 */
package co.welraro.sdk.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class ActionListener implements IMqttActionListener  {
    enum Action {
        CONNECT,
        DISCONNECT,
        SUBSCRIBE,
        HARD_DISCONNECT
    }

    private Action action;
    private MqttSDKConnection mqttSDKConnection;
    private String clientHandle;

    public ActionListener(Action action, String clientHandle, MqttSDKConnection handler) {
        this.action = action;
        this.clientHandle = clientHandle;
        this.mqttSDKConnection = handler;
    }

    public Action getAction() {
        return action;
    }

    /**
     * One instance is reused by MqttSDKConnection and switched between CONNECT and
     * HARD_DISCONNECT; connectionLost reads this value.
     */
    public void setAction(Action action) {
        this.action = action;
    }

    @Override
    public void onSuccess(IMqttToken token) {
        // Success of SUBSCRIBE or HARD_DISCONNECT takes no further step, so a hard disconnect
        // stays down.
        switch (action){
            case CONNECT:
                mqttSDKConnection.subscribe();
                break;
            case DISCONNECT:
                mqttSDKConnection.initMqttConnection(clientHandle);
        }
    }

    @Override
    public void onFailure(IMqttToken token, Throwable throwable) {
        mqttSDKConnection.initMqttConnection(clientHandle);
    }
}
