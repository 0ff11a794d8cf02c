/*
 * Base alarm scheduler that accepts only times strictly later than the current clock.
 */
package ai.welraro.android.sdk.extensions.reminder;

abstract class AbstractAlarmScheduler implements AlarmSchedulerApi {

    @Override
    public boolean shouldScheduleAlarm(long timeInMillis) {
        return timeInMillis > System.currentTimeMillis();
    }

}
