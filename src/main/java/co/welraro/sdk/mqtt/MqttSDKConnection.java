package co.welraro.sdk.mqtt;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.LogUtils;

import org.eclipse.paho.a.a.n_2;
import org.eclipse.paho.a.a.p_2;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.android.service.d_2;

/**
 * Process-wide singleton holding one MQTT client. It keeps only the application context, so no
 * activity is retained.
 */
public class MqttSDKConnection {
    private static MqttSDKConnection instance;
    private d_2 client;
    private Context applicationContext;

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
        // Does nothing unless the handle, the stored username and the stored password are
        // non-empty and the user is online.
        if (!clientHandle.isEmpty() && !Preferences.getUsername().equals("") && !Preferences.getPassword().equals("") && User.isOnline()) {
            try {
                if ((client == null) || (!client.a())){
                    // This is for the first connection only
                    if ((client == null)){
                        // The client id is "user@" plus the handle. The client is created once, so
                        // later calls keep the first handle even if a different one is passed.
                        client = new d_2(applicationContext, MqttConstants.getServerUri(), "user@" + clientHandle);
                    }

                    // Options are rebuilt on every attempt, so the currently stored credentials
                    // are used.
                    n_2 connectOptions = new n_2();
                    connectOptions.a(MqttConstants.CLEAN_SESSION);
                    connectOptions.a(Preferences.getUsername());
                    connectOptions.a(Preferences.getPassword().toCharArray());
                    connectOptions.b(MqttConstants.TIMEOUT);
                    connectOptions.a(MqttConstants.KEEP_ALIVE);

                    // Callbacks are registered again on each attempt, bound to the current handle.
                    client.a(new MqttCallbackHandler(this, clientHandle));
                    client.a(new MqttTraceCallback());

                    if (LogUtils.DEBUG){
                        client.a(true);
                    } else {
                        client.a(false);
                    }

                        if(Functions.isNetworkAvailable(applicationContext) && !client.a()) {
                            try {
                                // A single listener is reused and reset to CONNECT, so
                                // connectionLost and hardDisconnect read the same object.
                                if (listener != null){
                                    listener.setAction(ActionListener.Action.CONNECT);

                                } else {
                                    listener = new ActionListener(ActionListener.Action.CONNECT, clientHandle, this);
                                }
                                client.a(connectOptions, null, listener);
                            } catch (p_2 e) {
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
            if (client != null && client.a()) {
                try {
                    // Topic per user: username u1 subscribes to "user/messages/u1". A new listener
                    // is used so the shared one keeps its action.
                    client.a("user/messages/" + Preferences.getUsername(), 1, null, new ActionListener(ActionListener.Action.SUBSCRIBE,client.b(),this));
                } catch (p_2 e) {
                    Functions.logD(MqttSDKConnection.class, Log.getStackTraceString(e));
                }
            }

        } catch (Exception e) {
            Log.e(MqttSDKConnection.class.getSimpleName(), e.toString());
        }
    }

    public d_2 getClient() {
        return client;
    }

    public void hardDisconnect(){
        try {
            if (client != null && client.b() != null && client.a()) {
                // listener is only set by initMqttConnection. HARD_DISCONNECT gives onSuccess no
                // follow-up, so no reconnect happens.
                listener.setAction(ActionListener.Action.HARD_DISCONNECT);
                client.a(0L, null, listener);
            } else {
                // Without a live client, the background MqttService is stopped directly.
                Intent i = new Intent(applicationContext, MqttService.class);
                applicationContext.stopService(i);
            }
        } catch (NullPointerException | IllegalArgumentException  e) {
            Functions.logD(MqttSDKConnection.class, Log.getStackTraceString(e));
        } catch (p_2 e) {
            Functions.logD(MqttSDKConnection.class, Log.getStackTraceString(e));
        }
    }

    public boolean isConnected(){
        // will return true if there is no client or client id, or the client is already connected
        return client == null || client.b() == null || client.a();
    }
}
