/*
 * Runs when a notification's Call action fires. It dials the phone number extra through
 * AndroidUtils, collapses the system dialogs, clears that business's notification when an id is
 * present, and then stops itself.
 */
package co.welraro.sdk.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.utils.AndroidUtils;

/**
 * Service responsible for making phone calls from the notification action
 *
 */
public class CallService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent.getStringExtra("phone_number");
        AndroidUtils.callNumber(CallService.this, message);
        // Closing system dialogs collapses the notification shade so the call is visible. A
        // business id of -1 means none was supplied, and then no notification is cleared.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        int businessId = intent.getIntExtra(BusinessTable.ID_DATABASE, -1);
        if (businessId != -1) {
            Notifications.clear(this, businessId);
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

}
