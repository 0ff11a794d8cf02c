/*
 * Broadcast counterpart of TransientReminderActivity: it initialises the SDK if needed and passes
 * the received intent to the same extension API launcher, and if initialisation fails the
 * broadcast is dropped.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TransientReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WelraroLib.isInitialized() && !WelraroUtils.initWelraroSDK((Application) context.getApplicationContext())) {
            return;
        }
        WelraroSingleton.INSTANCE.getExtensionApi().launchTransientReminderReceiver(context, intent);
    }
}
