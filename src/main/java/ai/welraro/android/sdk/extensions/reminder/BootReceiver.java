/*
 * After a device reboot, re-registers alarms for stored reminders. It initialises the SDK if
 * needed, loads every reminder from ReminderDao, parses each next reminder time, and either
 * schedules an alarm for a future time or hands a past one to
 * ReminderScheduler.scheduleNextReminder.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {

    if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) return;

    // The SDK is initialised before any ReminderDao access; when that fails nothing is scheduled.
    if (!WelraroLib.isInitialized()) {
      if (!WelraroUtils.initWelraroSDK((Application) context.getApplicationContext())) {
        return;
      }
    }

    AlarmSchedulerApi schedulerApi = ReminderScheduler.createAlarmScheduler();
    ReminderDao reminderDao = ReminderDao.getInstance();
    List<Reminder> activeReminders = reminderDao.getAllReminders();
    long currentTimeMillis = System.currentTimeMillis();

    for (Reminder reminder : activeReminders) {
      String nextReminderTime = reminder.getNextReminderTime();
      Date date = ReminderScheduler.parseDate(nextReminderTime);
      // Reminders whose time string does not parse are skipped without logging.
      if (date != null) {
        long nextTriggerTimeMillis = date.getTime();
        if (nextTriggerTimeMillis > currentTimeMillis) {
          // The reminder id, narrowed to int, is the request code, so cancel must pass the same
          // value; ids beyond int range wrap.
          schedulerApi.schedule(context, nextTriggerTimeMillis, (int) reminder.getId());
          LogUtils.logD("OfflineReminders", "Set Reminder for id " + reminder.getId() + " on reboot at : " + nextReminderTime);
        } else {
          LogUtils.logD("OfflineReminders", "NOT setting PAST reminder for id " + reminder.getId() + " on reboot at: " + nextReminderTime);
          ReminderScheduler.scheduleNextReminder(context, reminder, reminderDao);
        }
      }
    }
  }
}
