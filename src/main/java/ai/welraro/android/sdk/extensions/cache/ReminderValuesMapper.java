/*
 * Turns a Reminder into ContentValues keyed by the reminders table's column names, one key per
 * getter, with no database access.
 */
package ai.welraro.android.sdk.extensions.cache;

import ai.welraro.android.sdk.extensions.data.models.Reminder;

import android.content.ContentValues;

public final class ReminderValuesMapper {

  public static ContentValues toContentValues(Reminder reminder) {
    ContentValues values = new ContentValues();

    // _id is the table's INTEGER PRIMARY KEY, so the reminder's own id becomes the rowid instead
    // of one SQLite would assign.
    values.put("_id", reminder.getId());
    // Every column that has a default in the schema gets an explicit value here, so those defaults
    // only matter for rows inserted without these keys.
    values.put("active", reminder.isActive());
    values.put("allow_cancel", reminder.shouldAllowCancel());
    values.put("allow_repeat", reminder.shouldAllowRepeat());
    values.put("allow_snooze", reminder.shouldAllowSnooze());
    values.put("is_daily_recurring", reminder.isDailyRecurring());
    values.put("is_hourly_recurring", reminder.isHourlyRecurring());
    values.put("audio_message_url", reminder.getAudioMessageUrl());
    values.put("base_start_time", reminder.getBaseStartTime());
    values.put("call_timeout", reminder.getCallTimeout());
    values.put("call_status", reminder.getCallStatus());
    values.put("cron_pattern", reminder.getCronPattern());
    values.put("end_time", reminder.getEndTime());
    values.put("display_image_url", reminder.getDisplayImageUrl());
    values.put("display_title", reminder.getDisplayTitle());
    values.put("next_reminder_time", reminder.getNextReminderTime());
    values.put("type", reminder.getType());
    values.put("snooze_options", reminder.getSnoozeOptions());
    values.put("readable_cron_pattern", reminder.getReadableCronPattern());
    values.put("display_subtitle", reminder.getDisplaySubtitle());
    values.put("will_receive_call", reminder.willReceiveCall());
    values.put("via_name", reminder.getBusinessViaName());

    return values;
  }
}
