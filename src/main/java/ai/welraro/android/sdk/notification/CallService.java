/*
 * One-shot service that calls the phone number from the intent, closes system dialogs, clears the
 * notifications of the business when its id was passed, and stops itself.
 */
package ai.welraro.android.sdk.notification;

import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CallService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported and throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String phoneNumber = intent.getStringExtra("intent_extra_key_phone_number");
        AndroidUtils.callNumber(this, phoneNumber);

        // Asks the system to close dialogs such as the notification shade so the call is in view.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // -1 is the default when the extra is absent, and in that case no notification is cleared.
        int businessId = intent.getIntExtra("intent_extra_key_business_id", -1);
        if(businessId != -1)
            WelraroUtils.clearNotificationForBusiness(this, businessId);

        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
