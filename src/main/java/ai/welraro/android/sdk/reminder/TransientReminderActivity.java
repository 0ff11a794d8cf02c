/*
 * Briefly opens to make sure the SDK is initialised, hands its own intent to the extension API's
 * transient reminder launcher, and then finishes.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.app.Application;
import android.os.Bundle;

public class TransientReminderActivity extends SdkBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialises the SDK when needed; if that fails, nothing is launched and the activity closes.
        if (!WelraroLib.isInitialized() && !WelraroUtils.initWelraroSDK((Application) getApplicationContext())) {
            // super.onCreate still runs on this path because an Activity must call it before
            // finishing.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        WelraroSingleton.INSTANCE.getExtensionApi().launchTransientReminderReceiver(this, getIntent());
        finish();
    }
}
