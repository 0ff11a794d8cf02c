/*
 * Opens the messaging screen for a business when the app is launched from a home-screen shortcut.
 * It first makes sure the SDK is initialized and finishes at once if initialization fails. It then
 * reads the business via name, the message to send and the shortcut type from the launch extras.
 * The messaging activity starts only when the shortcut type is recorded in the preference map of
 * created shortcuts. Either way, the activity finishes right after.
 */
package ai.welraro.android.sdk.shortcuts;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class ShortcutLaunchActivity extends SdkBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialization runs before super.onCreate so the activity can close without building
        // anything when the SDK cannot start.
        if (!WelraroLib.isInitialized() && !WelraroUtils.initWelraroSDK(getApplication())) {
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String viaName = extras.getString("intent_extra_shortcut_via_name");
            String messageToSend = extras.getString("intent_extra_key_message_to_send_on_resume");
            String shortCutType = extras.getString("intent_extra_key_shortcut_type");
            try {
                Business business = DataHelper.getBusiness(viaName);
                Map<String, Integer> shortcutCreatedMap = PrefUtils.getShortcutCreatedMap(this);
                // Shortcut types missing from the created-shortcut map are ignored, so a shortcut
                // the SDK has no record of just closes the activity.
                if (shortcutCreatedMap.containsKey(shortCutType)) {
                    Intent messagingIntent = new Intent(this, WelraroLib.getMessagingActivityClass());
                    messagingIntent.putExtra("intent_extra_source", "fromShortcut");
                    messagingIntent.putExtra("intent_extra_key_business_id", business.getId());
                    messagingIntent.putExtra("intent_extra_key_message_to_send_on_resume", messageToSend);
                    // SINGLE_TOP with CLEAR_TOP reuses an existing messaging activity and removes
                    // activities stacked above it, rather than opening a second copy.
                    messagingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(messagingIntent);
                }
                finish();
            } catch (NullPointerException e) {
                // A null business, for example an unknown via name, throws at getId and is logged
                // with the via name before closing.
                AnalyticUtils.logException(e, viaName);
                finish();
            }
        }
    }
}
