/*
 * Computes and stores the next run of a reminder and arms a platform alarm for it.
 * scheduleNextReminder walks cron occurrences forward from the reminder's base start time until
 * one lies in the future, bounded by the end time. setReminderAlarm then moves that time past
 * other stored reminders one minute at a time, saves it as the next time (and optionally the base
 * time), and hands it to the scheduler chosen by SDK level. All date strings go through one cached
 * formatter from WelraroCache.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.extensions.cron.model.matching.CronMatcher;
import ai.welraro.android.sdk.extensions.cron.model.settings.CronSettings;
import ai.welraro.android.sdk.extensions.cron.model.settings.CronSettingsFactory;
import ai.welraro.android.sdk.extensions.cron.parser.CronParser;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import ai.welraro.android.sdk.internal.AnalyticUtils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public class ReminderScheduler {

    /**
     * Picks the richest API the device supports: alarm-clock alarms from Lollipop, exact alarms
     * from KitKat, otherwise the base AlarmManagerScheduler.
     */
    public static AlarmSchedulerApi createAlarmScheduler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopAlarmScheduler();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new KitKatAlarmScheduler();
        }

        return new AlarmManagerScheduler();
    }

    /**
     * Finds the first minute with no stored reminder, matching on the formatted string; -1 from
     * the DAO means the slot is free. Example: if 09:00 and 09:01 are taken, two recursions move
     * the calendar to 09:02. The passed calendar is changed in place and returned, and recursion
     * depth grows with each consecutive clash.
     */
    static Calendar resolveFreeSlot(ReminderDao reminderDao, SimpleDateFormat dateFormat, Calendar reminderCalendar) {
        String reminderDateString = dateFormat.format(reminderCalendar.getTime());

        long reminderId = reminderDao.getReminderIdByTime(reminderDateString);
        if (reminderId != -1) {
            LogUtils.logD("OfflineReminders", "Found another reminder on same time. Increasing time by one minute");

            reminderCalendar.setTimeInMillis(reminderCalendar.getTimeInMillis() + (60 * 1000));
            return resolveFreeSlot(reminderDao, dateFormat, reminderCalendar);
        }

        return reminderCalendar;
    }

    /**
     * Returns the first cron match after currentTime. It returns null if either time string fails
     * to parse, if the match is later than the end instant, or if the match's time of day is later
     * than the end's time of day. For daily reminders that last case is retried from 23:55 on the
     * base day, so the search restarts near the end of that day, and null is returned if that
     * match passes the end.
     */
    @SuppressWarnings("MagicNumber")
    public static Calendar calculateNextExecution(String currentTime, String expectedEndTimeString, String pattern, boolean applyHourWorkaround, boolean shouldDebug) {

        SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
        Date date = parseDate(currentTime);
        if (date == null) {
            return null;
        }

        Calendar currentTimeCal = Calendar.getInstance();
        currentTimeCal.setTime(date);

        Calendar nextExecution = nextCronOccurrence(pattern, currentTimeCal);

        // Cloned from the base calendar so the end calendar keeps the same settings before its
        // instant is set.
        Calendar endTime = (Calendar) currentTimeCal.clone();
        Date endTimeDate = parseDate(expectedEndTimeString);
        if (endTimeDate == null) {
            return null;
        }
        endTime.setTime(endTimeDate);

        if (shouldDebug) {
            System.out.println("Base Time");
            System.out.println(sdf.format(currentTimeCal.getTime()));
            System.out.println("Next Execution Time");
            System.out.println(sdf.format(nextExecution.getTime()));
            System.out.println("End Time");
            System.out.println(sdf.format(endTime.getTime()));
        }

        // A match past the end instant means there is no further occurrence.
        if (nextExecution.compareTo(endTime) > 0) {
            return null;
        }

        // Move both to the same day so that only the time of day is compared
        Calendar copyForHourComparison = (Calendar) (nextExecution.clone());
        copyForHourComparison.set(2017, Calendar.FEBRUARY, 1);
        copyForHourComparison.set(Calendar.MILLISECOND, 0);
        endTime.set(2017, Calendar.FEBRUARY, 1);
        endTime.set(Calendar.MILLISECOND, 0);

        if (shouldDebug) {
            System.out.println("Next Execution Clone Time");
            System.out.println(sdf.format(copyForHourComparison.getTime()));
            System.out.println(copyForHourComparison.getTimeInMillis());
            System.out.println("New  End Time");
            System.out.println(sdf.format(endTime.getTime()));
            System.out.println(endTime.getTimeInMillis());
        }

        // Example: next match 19:00, end 18:00 on a later day. The instant check passed, but 19:00
        // is later than 18:00 here, so the match falls outside the allowed daily window.
        boolean endTimeExceeded = copyForHourComparison.getTimeInMillis() > endTime.getTimeInMillis();
        if (endTimeExceeded) {
            if (!applyHourWorkaround) {
                //not daily recurring;
                return null;
            }

            // HOUR 11 with AM_PM set to PM gives 23:55.
            currentTimeCal.set(Calendar.HOUR, 11);
            currentTimeCal.set(Calendar.MINUTE, 55);
            currentTimeCal.set(Calendar.SECOND, 0);
            currentTimeCal.set(Calendar.AM_PM, Calendar.PM);

            nextExecution = nextCronOccurrence(pattern, currentTimeCal);
            // Compared with the originally parsed end date, because endTime was moved to the fixed
            // date above.
            if (nextExecution.getTime().after(endTimeDate)) {
                return null;
            }

            if (shouldDebug) {
                System.out.println("New Base Time");
                System.out.println(sdf.format(currentTimeCal.getTime()));
                System.out.println("Final Execution Time");
                System.out.println(sdf.format(nextExecution.getTime()));
            }

        }

        return nextExecution;
    }

    /**
     * Builds a new parser and matcher on every call, parsing the pattern with the settings from
     * CronSettingsFactory.
     */
    public static Calendar nextCronOccurrence(String pattern, Calendar startTime) {
        CronSettings settings = CronSettingsFactory.createSettings();
        CronParser parser = new CronParser(settings);
        CronMatcher matcher = CronMatcher.forExpression(parser.parse(pattern));
        Calendar futureTime = matcher.nextMatch(startTime);
        return futureTime;
    }

    @SuppressWarnings("SimpleDateFormatConstant")
    public static Date parseDate(String stringTime) {
        try {
            SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
            return sdf.parse(stringTime);
        } catch (ParseException e) {
            AnalyticUtils.logException(e);
            return null;
        }
    }

    static void scheduleNextReminder(Context context, Reminder reminder, ReminderDao reminderDao) {
        long reminderId = reminder.getId();

        LogUtils.logD("OfflineReminders", "Trying to set next reminder for id: " + reminderId);

        // Non-recurring reminders are deactivated and get no new alarm.
        if (!reminder.isRecurring()) {
            LogUtils.logD("OfflineReminders", "reminder for id : " + reminderId + " is NOT recurring. Making active false");
            reminderDao.deactivateReminder(reminderId);
            return;
        }

        // Parsed only to check that the base time is valid; the loop works from the string.
        Date date = parseDate(reminder.getBaseStartTime());
        if (date == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        String currentBaseTime = reminder.getBaseStartTime();
        SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
        // Each pass feeds the previous match back in as the base, skipping occurrences already in
        // the past. Example: hourly pattern, base 08:00, now 10:30: 09:00 and 10:00 are skipped,
        // and 11:00 is scheduled. A null result (end reached or unparsable) deactivates the
        // reminder.
        while (true) {
            Calendar nextExecutionTime = calculateNextExecution(currentBaseTime, reminder.getEndTime(), reminder.getCronPattern(), reminder.isDailyRecurring(), false);
            if (nextExecutionTime != null && nextExecutionTime.getTimeInMillis() <= currentTime) {
                currentBaseTime = sdf.format(nextExecutionTime.getTime());
                continue;
            }

            if (nextExecutionTime != null) {
                // false makes setReminderAlarm also store the new time as base_start_time, so the
                // next call starts from this run.
                setReminderAlarm(context, nextExecutionTime, reminderDao, reminderId, false);
            } else {
                LogUtils.logD("OfflineReminders", "No more recurring reminder for id : " + reminderId);
                reminderDao.deactivateReminder(reminderId);
            }
            break;
        }
    }

    /**
     * Resolves clashes first, so the stored times and the alarm both use the shifted minute.
     */
    static void setReminderAlarm(Context context, Calendar nextExecutionTime, ReminderDao reminderDao, long reminderId, boolean setBaseTime) {
        SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
        Calendar finalNextExecution = resolveFreeSlot(reminderDao, sdf, nextExecutionTime);

        String dateTimeString = sdf.format(finalNextExecution.getTime());
        LogUtils.logD("OfflineReminders", "Reminder is set for id: " + reminderId);
        LogUtils.logD("OfflineReminders", "Reminder is set on time: " + dateTimeString);

        ContentValues values = new ContentValues();

        // When setBaseTime is false, base_start_time is overwritten too; when it is true, only
        // next_reminder_time is written.
        if (!setBaseTime) {
            values.put("base_start_time", dateTimeString);
        }

        values.put("next_reminder_time", dateTimeString);
        reminderDao.saveReminder(values, reminderId);

        // The reminder id, narrowed to int, becomes the alarm's unique id. The KitKat and Lollipop
        // schedulers skip a time that is not in the future.
        createAlarmScheduler().schedule(context, finalNextExecution.getTimeInMillis(), (int) reminderId);
    }
}
