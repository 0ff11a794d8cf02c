/*
 * Process-wide holder of one Paho Android client: it connects with stored credentials, subscribes
 * to the user's message topic and hard-disconnects on request. initMqttConnection creates the
 * client on first use and connects through the shared ActionListener, whose success triggers
 * subscribe. MqttCallbackHandler resubscribes after a reconnect and reconnects after a lost
 * connection. The listener's current action is the shared state that tells those callbacks whether
 * a drop was requested.
 */
package co.welraro.sdk.mqtt;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.android.service.MqttAndroidClient;

public class MqttSDKConnection {
    private static MqttSDKConnection instance;
    private MqttAndroidClient client;
    /**
     * Only the application context is kept, so the singleton holds no Activity.
     */
    private Context applicationContext;

    /**
     * Null until the first connect attempt creates it, then reused for later attempts.
     */
    public ActionListener listener;

    private MqttSDKConnection(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static MqttSDKConnection getInstance(Context context){
        if (instance == null) {
            instance = new MqttSDKConnection(context);
        }

        return instance;
    }

    public void initMqttConnection(String clientHandle) {
        // Returns without acting for an empty handle, a missing stored username or password, or an
        // offline user. Failed connects come back here through ActionListener, so these checks
        // also end that retry cycle.
        if (!clientHandle.isEmpty() && !Preferences.getUsername().equals("") && !Preferences.getPassword().equals("") && User.isOnline()) {
            try {
                if ((client == null) || (!client.isConnected())){
                    // This is for the first connection only
                    if ((client == null)){
                        // The first handle fixes the client id; later calls with a different
                        // handle reuse this client.
                        client = new MqttAndroidClient(applicationContext, MqttConstants.getServerUri(), "user@" + clientHandle);
                    }

                    // Options are rebuilt on every attempt, so changed stored credentials are used
                    // on the next connect. CLEAN_SESSION false asks the broker to keep the session
                    // between connections.
                    MqttConnectOptions connectOptions = new MqttConnectOptions();
                    connectOptions.setCleanSession(MqttConstants.CLEAN_SESSION);
                    connectOptions.setUserName(Preferences.getUsername());
                    connectOptions.setPassword(Preferences.getPassword().toCharArray());
                    connectOptions.setConnectionTimeout(MqttConstants.TIMEOUT);
                    connectOptions.setKeepAliveInterval(MqttConstants.KEEP_ALIVE);

                    // Each attempt installs a fresh callback handler with the current handle.
                    client.setCallback(new MqttCallbackHandler(this, clientHandle));
                    client.setTraceCallback(new MqttTraceCallback());

                    if (LogUtils.DEBUG){
                        client.setTraceEnabled(true);
                    } else {
                        client.setTraceEnabled(false);
                    }

                        if(Functions.isNetworkAvailable(applicationContext) && !client.isConnected()) {
                            try {
                                if (listener != null){
                                    // Reusing one listener means a later hard disconnect changes
                                    // the action that this connect's callbacks see.
                                    listener.setAction(ActionListener.Action.CONNECT);

                                } else {
                                    listener = new ActionListener(ActionListener.Action.CONNECT, clientHandle, this);
                                }
                                client.connect(connectOptions, null, listener);
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        }
                }
            } catch (IllegalArgumentException e) {
                Functions.logD(MqttSDKConnection.class, Log.getStackTraceString(e));
            }
        }
    }

    public void subscribe(){
        try {
            if (client != null && client.isConnected()) {
                try {
                    // Subscribes at QoS 1 to the user's topic. The SUBSCRIBE listener is given the
                    // client id rather than the handle, and it passes that id to
                    // initMqttConnection if the subscribe fails.
                    client.subscribe("user/messages/" + Preferences.getUsername(), 1, null, new ActionListener(ActionListener.Action.SUBSCRIBE,client.getClientId(),this));
                } catch (MqttException e) {
                    Functions.logD(MqttSDKConnection.class, Log.getStackTraceString(e));
                }
            }

        } catch (Exception e) {
            Log.e(MqttSDKConnection.class.getSimpleName(), e.toString());
        }
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    public void hardDisconnect(){
        try {
            if (client != null && client.getClientId() != null && client.isConnected()) {
                // Switching the shared listener to HARD_DISCONNECT stops connectionLost and
                // onSuccess from reconnecting. A quiesce timeout of 0 disconnects without waiting
                // for work in flight.
                listener.setAction(ActionListener.Action.HARD_DISCONNECT);
                client.disconnect(0L, null, listener);
            } else {
                // When no client is connected, the Paho background service is stopped instead.
                Intent i = new Intent(applicationContext, MqttService.class);
                applicationContext.stopService(i);
            }
        } catch (NullPointerException | IllegalArgumentException  e) {
            Functions.logD(MqttSDKConnection.class, Log.getStackTraceString(e));
        } catch (MqttException e) {
            Functions.logD(MqttSDKConnection.class, Log.getStackTraceString(e));
        }
    }

    public boolean isConnected(){
        // will return true if there is no client or client id, or the client is already connected
        return client == null || client.getClientId() == null || client.isConnected();
    }
}
