/*
 * Schedules an exact alarm at the given time through AlarmManager, after skipping any time that is
 * not in the future; the pending intent comes from the inherited createPendingIntent, keyed by
 * uniqueId.
 */
package ai.welraro.android.sdk.extensions.reminder;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class KitKatAlarmScheduler extends AlarmManagerScheduler {

    @Override
    public void schedule(Context context, long timeInMillis, int uniqueId) {
        if (!shouldScheduleAlarm(timeInMillis)) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(0, timeInMillis, createPendingIntent(context, uniqueId));
    }
}
