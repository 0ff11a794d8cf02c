/*
 * Handles the Send SMS notification action. It reads the phone number and message text extras and
 * hands them to Functions.sendText. It then collapses the system dialogs, clears the business's
 * notification when an id is present and stops itself.
 */
package co.welraro.sdk.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;

import java.util.Locale;

/**
 * Service to send text messages from notification action
 *
 */
public class SendTextService extends Service {

    private final String TAG = SendTextService.class.getSimpleName();

    public SendTextService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Functions.logD(SendTextService.this,"Launching text service");
        String smsNumber = intent.getStringExtra("phone_number");
        String message = intent.getStringExtra(ChatTable.MESSAGE);
        Functions.logD(this, String.format(Locale.ENGLISH, "Sending text %s to %s", message, smsNumber));
        Functions.sendText(SendTextService.this, smsNumber, message);
        // Closing system dialogs collapses the notification shade after the action. A business id
        // of -1 means none was supplied, so no notification is cleared.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        int businessId = intent.getIntExtra(BusinessTable.ID_DATABASE, -1);
        if (businessId != -1) {
            Notifications.clear(this, businessId);
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
