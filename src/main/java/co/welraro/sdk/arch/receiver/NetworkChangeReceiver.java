/*
 * On each network broadcast, when a network is available, the user is verified in Preferences and
 * marked online, reconnects MQTT under the stored username if not connected, then syncs unread
 * messages.
 */
package co.welraro.sdk.arch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.mqtt.MqttSDKConnection;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.user.User;

/**
 * BroadcastReceiver for getting notification when user becomes online
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Functions.isNetworkAvailable(context) && Preferences.isVerified() && User.isOnline()){
            // The unread sync below still runs when MQTT was already connected.
            if(!MqttSDKConnection.getInstance(context).isConnected())
                MqttSDKConnection.getInstance(context).initMqttConnection(Preferences.getUsername());
            ChatService.syncUnreadMessages();
        }
    }
}
