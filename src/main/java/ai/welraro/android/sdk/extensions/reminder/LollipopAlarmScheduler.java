/*
 * Schedules the reminder as an alarm clock through AlarmManager.setAlarmClock, after the inherited
 * future-time check. The same pending intent serves as the AlarmClockInfo show intent and as the
 * operation that fires.
 */
package ai.welraro.android.sdk.extensions.reminder;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopAlarmScheduler extends KitKatAlarmScheduler {

    @Override
    public void schedule(Context context, long timeInMillis, int uniqueId) {
        // Past or current times return without scheduling anything.
        if (!shouldScheduleAlarm(timeInMillis)) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = createPendingIntent(context, uniqueId);
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(timeInMillis, intent), intent);
    }
}
