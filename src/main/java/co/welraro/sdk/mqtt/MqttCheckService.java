/*
 * Short-lived service that hard-disconnects MQTT when the user is offline, then stops itself.
 */
package co.welraro.sdk.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.user.User;

public class MqttCheckService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isConnected() && !User.isOnline())
            MqttSDKConnection.getInstance(this).hardDisconnect();
        stopSelf();

        return super.onStartCommand(intent,flags,startId);
    }

    /**
     * Reports connected when there is no network, and MqttSDKConnection.isConnected is true when
     * no client exists. An offline user therefore skips the disconnect only when the network is up
     * and an existing client is not connected.
     */
    private boolean isConnected(){
        if (Functions.isNetworkAvailable(this))
            return MqttSDKConnection.getInstance(getApplicationContext()).isConnected();
        else
            return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Functions.logD(this, "Destroying Life cycle");
    }
}
