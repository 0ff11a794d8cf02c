/*
 * Sets and cancels wake-up alarms for reminders through the system AlarmManager. Each alarm fires
 * a broadcast to TransientReminderReceiver that carries the reminder id. Both schedule and cancel
 * rebuild the same PendingIntent, using the reminder id as the request code, so cancel matches the
 * alarm that schedule set for that id.
 */
package ai.welraro.android.sdk.extensions.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerScheduler extends AbstractAlarmScheduler {

    protected PendingIntent createPendingIntent(Context context, int reminderId) {

        Intent intent = new Intent(context, TransientReminderReceiver.class);
        intent.putExtra("_id", reminderId);
        // The reminder id is the request code, so each reminder gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT reuses an existing one for the same id and refreshes its extras.
        return PendingIntent.getBroadcast(context, reminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void cancel(Context context, int reminderId) {
        AlarmManager manager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        manager.cancel(createPendingIntent(context, reminderId));
    }

    @Override
    public void schedule(Context context, long timeMillis, int reminderId) {
        if (shouldScheduleAlarm(timeMillis)) {
            AlarmManager manager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            // RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
            manager.set(AlarmManager.RTC_WAKEUP, timeMillis, createPendingIntent(context, reminderId));
        }
    }
}
