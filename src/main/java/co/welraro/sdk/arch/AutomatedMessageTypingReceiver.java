/*
 * Schedules an AlarmManager broadcast that marks a business as typing once a delay has passed. The
 * alarm intent carries only the business id. When it fires, onReceive sets the typing flag in
 * TypingStatusManager and tells ChatService observers.
 */
package co.welraro.sdk.arch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.welraro.sdk.database.table.BusinessTable;

public class AutomatedMessageTypingReceiver extends BroadcastReceiver {

    private static String INTENT_ACTION = AutomatedMessageTypingReceiver.class.getName();

    public static void receiveMessagesIn(final Context context, int index, final long delay, int businessId) {
        Intent intent = new Intent(context, AutomatedMessageTypingReceiver.class);
        intent.putExtra(BusinessTable.ID_DATABASE, businessId);

        intent.setAction(INTENT_ACTION);

        // The request code businessId * 15000 + index keeps alarms apart per business and message
        // index, e.g. business 2, index 3 gives 30003. With FLAG_UPDATE_CURRENT, rescheduling the
        // same pair reuses the pending intent and replaces its alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                businessId * 15000 + index,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(INTENT_ACTION)) {

            int businessId = intent.getIntExtra(BusinessTable.ID_DATABASE, -1);

            // -1 marks a missing id, so an intent without the extra leaves the typing state
            // unchanged.
            if (businessId != -1) {
                TypingStatusManager.setStatus(businessId, true);
                ChatService.onTypingStatusChanged(true);
            }
        }
    }
}
