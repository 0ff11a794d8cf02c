/*
 * One-shot service that, when started, disconnects the shared MQTT connection if the user is
 * offline and either no network is available or the connection is up, then stops itself.
 */
package ai.welraro.android.sdk.mqtt;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.util.NetworkUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MqttCheckService extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not offered, so the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (shouldDisconnect() && !WelraroSingleton.INSTANCE.isUserOnline()) {
            // Passing the service as the context is fine, because the constructor keeps only the
            // application context.
            MqttConnection.getInstance(this).disconnect();
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true when no network is available or the MQTT connection is already up.
     */
    private boolean shouldDisconnect() {
        return !NetworkUtils.isNetworkAvailable(this)
                || MqttConnection.getInstance(getApplicationContext()).isConnected();
    }
}
