package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.util.NetworkUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

@Keep
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The offline view is shown on every broadcast, even when the network is back.
        WelraroSingleton.INSTANCE.getOfflineBotService().show();
        // Reconnect and unread sync need all three: network, logged-in user and online state. The
        // connect is skipped if MQTT is already connected.
        if (NetworkUtils.isNetworkAvailable(context) && WelraroLib.isUserLoggedIn() && WelraroSingleton.INSTANCE.isUserOnline()) {
            if (!MqttConnection.getInstance(context).isConnected()) {
                MqttConnection.getInstance(context).connect(PrefUtils.getUsername(context));
            }
            ChatService.syncUnreadMessages();
        }
    }
}
