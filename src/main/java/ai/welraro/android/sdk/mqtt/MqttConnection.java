/*
 * Keeps one process-wide MQTT client for the user. The client is built on the first usable connect
 * from the stored broker URL, with the client id and username "user@" plus the user id and the
 * stored password. connect attaches MessageCallbackHandler and a trace logger and starts an
 * asynchronous connect. Through the reused ActionListener, a successful connect leads to
 * subscribeToUserMessages. disconnectClient retags that listener HARD_DISCONNECT before
 * disconnecting and clears the client, so the next connect builds a new one.
 */
package ai.welraro.android.sdk.mqtt;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.NetworkUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttConnection {

    /**
     * Only the application context is stored, so the static instance never holds an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static MqttConnection instance;
    /**
     * Created by the first connect that reaches the connect call and reused after that.
     * MessageCallbackHandler reads its action when the connection is lost.
     */
    public ActionListener listener;

    private MqttAndroidClient client;
    private Context context;

    private MqttConnection(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MqttConnection getInstance(Context context) {
        // Created lazily; the first caller's context supplies the application context for every
        // later call.
        if (instance == null) {
            instance = new MqttConnection(context);
        }
        return instance;
    }

    public void disconnect() {
        disconnectClient(false);
    }

    public boolean isConnected() {
        return client != null && client.getClientId() != null && client.isConnected();
    }

    public void connect(String userId) {
        // Does nothing on an empty user id, a missing stored password, an offline user, or a
        // client that is already connected.
        if(userId.isEmpty()) return;

        if(PrefUtils.getPassword(context).isEmpty()) return;
        if(!WelraroSingleton.INSTANCE.isUserOnline()) return;

        if(client != null && client.isConnected()) return;

        // The client is built once and kept until disconnectClient clears it, so its client id
        // stays tied to the user id in use when it was created.
        if (client == null) {
            String serverUrl = PrefUtils.getMqttUrl(context);
            if(serverUrl == null) {
                AnalyticUtils.logException(new IllegalStateException("MQTT url is empty. This should never happen"));
                return;
            }

            client = new MqttAndroidClient(context, serverUrl, "user@" + userId);
        }

        final MqttConnectOptions options = new MqttConnectOptions();
        // A persistent session asks the broker to keep the QoS 1 subscription and queued messages
        // while the client is away.
        options.setCleanSession(false);
        options.setUserName("user@" + userId);
        options.setPassword(PrefUtils.getPassword(context).toCharArray());
        // Both values are in seconds.
        options.setConnectionTimeout(60);
        options.setKeepAliveInterval(60);
        options.setAutomaticReconnect(true);

        // The callback is replaced on each connect attempt so that it carries this call's user id.
        client.setCallback(new MessageCallbackHandler(this, userId));
        client.setTraceCallback(new MqttTraceLogger());

        if(WelraroLib.isDebugEnabled())
            client.setTraceEnabled(true);
        else
            client.setTraceEnabled(false);

        // Without a network nothing is attempted, and nothing here schedules a retry.
        if (NetworkUtils.isNetworkAvailable(context) && !client.isConnected()) {
            try {
                // The existing listener is retagged to CONNECT so that its onSuccess subscribes,
                // rather than acting on a tag left by an earlier disconnect.
                if(listener != null) {
                    listener.setUserId(userId);
                    listener.setAction(ActionListener.ConnectionAction.CONNECT);
                } else {
                    listener = new ActionListener(ActionListener.ConnectionAction.CONNECT, userId, this);
                }

                client.connect(options, null, listener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subscribes at QoS 1 to a topic built from the stored username, not from connect's user id.
     * The SUBSCRIBE tag means success does nothing, and a failure calls connect, which returns at
     * once while the client is still connected.
     */
    void subscribeToUserMessages() {
        try {
            if (client != null && client.isConnected())
                client.subscribe("user/messages/" + PrefUtils.getUsername(context), 1, null,
                        new ActionListener(ActionListener.ConnectionAction.SUBSCRIBE, PrefUtils.getUsername(context), this));
        } catch (MqttException e) {
            if (WelraroLib.isDebugEnabled()) Log.e("MqttSDKConnection", Log.getStackTraceString(e));
        }
    }

    public void disconnectClient(boolean wait) {
        try {
            if (client != null && client.getClientId() != null && client.isConnected() ) {
                // HARD_DISCONNECT makes onSuccess do nothing and keeps connectionLost from
                // reconnecting. A failed disconnect still goes to onFailure, which calls connect.
                listener.setAction(ActionListener.ConnectionAction.HARD_DISCONNECT);
                // A quiesce timeout of 0 disconnects without waiting for work in progress.
                final IMqttToken token = client.disconnect(0L, null, listener);
                // Waits at most 1000 ms when asked to. The client is cleared either way, so the
                // next connect creates a new one.
                if (wait) token.waitForCompletion(1000L);
                client = null;
            } else {
                // With no connected client, the Paho MqttService is stopped instead.
                final Intent stopIntent = new Intent(context, MqttService.class);
                context.stopService(stopIntent);
            }
        } catch (NullPointerException | IllegalArgumentException | MqttException e) {
            if (WelraroLib.isDebugEnabled()) Log.e("MqttSDKConnection", Log.getStackTraceString(e));
        }
    }
}
