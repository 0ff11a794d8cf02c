package ai.welraro.android.sdk.extensions.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Registered by ReminderCallService for ACTION_SCREEN_OFF: pressing the power button during a
 * reminder call silences the ringtone and vibration, as it does for a phone call.
 */
public class PowerButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ReminderUtils.INTENT_ACTION_STOP_RINGING));
        }
    }
}
