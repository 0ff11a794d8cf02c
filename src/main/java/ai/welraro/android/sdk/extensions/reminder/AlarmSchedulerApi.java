package ai.welraro.android.sdk.extensions.reminder;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * Interface to set and Cancel Alarm for Reminders
 */
@Keep
public interface AlarmSchedulerApi {
  /**
   * requestCode identifies the alarm; cancel() needs the same code.
   */
  void schedule(Context context, long timeInMillis, int requestCode);
  void cancel(Context context, int requestCode);
  boolean shouldScheduleAlarm(long timeInMillis);
}
