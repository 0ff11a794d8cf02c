/*
 * Holds one scheduled reminder, filled either from JSON through the SerializedName keys or from a
 * database Cursor row read by column name. Most fields are final and fixed once the object is
 * built; only callStatus, baseStartTime and nextReminderTime can change afterwards, through
 * setters. Reminders sort by their next occurrence time. For a recurring reminder that will not
 * receive a call, compareTo has ReminderScheduler compute that time from the cron pattern;
 * otherwise it parses the stored nextReminderTime. The four CALL_STATUS strings name the call
 * states used with callStatus.
 */
package ai.welraro.android.sdk.extensions.data.models;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.extensions.reminder.ReminderScheduler;

import android.database.Cursor;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.GregorianCalendar;

@Keep
public final class Reminder implements Comparable<Reminder> {

    /**
     * A compile-time marker with no members, paired with the CALL_STATUS string constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface CallStatus {

    }

    public static final String CALL_STATUS_NOT_INITIATED = "NOT_INITIATED";

    public static final String CALL_STATUS_BUSY = "BUSY";

    public static final String CALL_STATUS_PICKED_UP = "PICKED_UP";

    public static final String CALL_STATUS_DISMISSED = "DISMISSED";

    @SerializedName("id")
    private final long id;

    @SerializedName("type")
    private final String type;

    @SerializedName("active")
    private final boolean active;

    @SerializedName("cron")
    private final String cronPattern;

    @SerializedName("display_title")
    private final String displayTitle;

    @SerializedName("display_image_url")
    private final String displayImageUrl;

    @SerializedName("allow_snooze")
    private final boolean allowSnooze;

    @SerializedName("allow_cancel")
    private final boolean allowCancel;

    @SerializedName("allow_repeat")
    private final boolean allowRepeat;

    @SerializedName("end_time")
    private final String endTime;

    @SerializedName("first_occurrence_time")
    private final String firstOccurrenceTime;

    @SerializedName("audio_message_url")
    private final String audioMessageUrl;

    @SerializedName("snooze_options")
    private final String snoozeOptions;

    @SerializedName("call_timeout")
    private final int callTimeout;

    @SerializedName("update_audio_message")
    private final boolean shouldUpdateAudioMessage;

    @SerializedName("is_hourly_recurring")
    private final boolean isHourlyRecurring;

    @SerializedName("is_daily_recurring")
    private final boolean isDailyRecurring;

    @SerializedName("cron_readable")
    private final String readableCronPattern;

    @SerializedName("display_subtitle")
    private final String displaySubtitle;

    @SerializedName("will_receive_call")
    private final boolean willReceiveCall;

    @SerializedName("via_name")
    private final String businessViaName;

    private String callStatus;

    private String baseStartTime;

    /**
     * Parsed by calculateNextOccurance for non-recurring reminders and for recurring ones that
     * will receive a call.
     */
    private String nextReminderTime;


    /**
     * Private, so outside this class a Reminder is built only from a Cursor or by reflection, as
     * Gson does. These are the values kept for any key the JSON leaves out: callTimeout 30,
     * callStatus NOT_INITIATED, willReceiveCall true, and null, zero or false for everything else,
     * including baseStartTime and nextReminderTime.
     */
    private Reminder() {
        id = 0L;
        type = null;
        active = false;
        cronPattern = null;
        displayTitle = null;
        displayImageUrl = null;
        allowSnooze = false;
        allowCancel = false;
        allowRepeat = false;
        endTime = null;
        audioMessageUrl = null;
        firstOccurrenceTime = null;
        shouldUpdateAudioMessage = false;
        snoozeOptions = null;
        callTimeout = 30;
        isHourlyRecurring = false;
        isDailyRecurring = false;
        callStatus = CALL_STATUS_NOT_INITIATED;
        readableCronPattern = null;
        displaySubtitle = null;
        willReceiveCall = true;
        businessViaName = null;
    }

    /**
     * Reads each column by name. An integer flag counts as true only when it is exactly 1, so any
     * other stored value is false. firstOccurrenceTime and shouldUpdateAudioMessage are not read
     * from the row and are fixed to null and false. callStatus comes straight from the row, so it
     * has no NOT_INITIATED default here.
     */
    public Reminder(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
        cronPattern = cursor.getString(cursor.getColumnIndex("cron_pattern"));
        displayTitle = cursor.getString(cursor.getColumnIndex("display_title"));
        displayImageUrl = cursor.getString(cursor.getColumnIndex("display_image_url"));
        allowSnooze = cursor.getInt(cursor.getColumnIndex("allow_snooze")) == 1;
        allowCancel = cursor.getInt(cursor.getColumnIndex("allow_cancel")) == 1;
        allowRepeat = cursor.getInt(cursor.getColumnIndex("allow_repeat")) == 1;
        endTime = cursor.getString(cursor.getColumnIndex("end_time"));
        baseStartTime = cursor.getString(cursor.getColumnIndex("base_start_time"));
        nextReminderTime = cursor.getString(cursor.getColumnIndex("next_reminder_time"));
        firstOccurrenceTime = null;
        audioMessageUrl = cursor.getString(cursor.getColumnIndex("audio_message_url"));
        snoozeOptions = cursor.getString(cursor.getColumnIndex("snooze_options"));
        callTimeout = cursor.getInt(cursor.getColumnIndex("call_timeout"));
        shouldUpdateAudioMessage = false;
        isHourlyRecurring = cursor.getInt(cursor.getColumnIndex("is_hourly_recurring")) == 1;
        isDailyRecurring = cursor.getInt(cursor.getColumnIndex("is_daily_recurring")) == 1;
        callStatus = cursor.getString(cursor.getColumnIndex("call_status"));
        readableCronPattern = cursor.getString(cursor.getColumnIndex("readable_cron_pattern"));
        displaySubtitle = cursor.getString(cursor.getColumnIndex("display_subtitle"));
        willReceiveCall = cursor.getInt(cursor.getColumnIndex("will_receive_call")) == 1;
        businessViaName = cursor.getString(cursor.getColumnIndex("via_name"));
    }

    @Override
    public int compareTo(Reminder reminder) {
        return Long.compare(this.calculateNextOccurance(this), this.calculateNextOccurance(reminder));
    }

    /**
     * Uses only its argument, never this, so both sides of compareTo take the same path. For a
     * recurring reminder that will not receive a call, it computes the next run from the current
     * time (formatted with the shared yyyyMMddTHHmmss formatter), the end time, the cron pattern
     * and the daily flag, with false as the last argument. Every other reminder uses its stored
     * nextReminderTime, and if that fails to parse the result is 0.
     */
    private long calculateNextOccurance(Reminder reminder) {
        if (reminder.isRecurring() && !reminder.willReceiveCall()) {
            GregorianCalendar current = new GregorianCalendar();
            return ReminderScheduler.calculateNextExecution(WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf().format(current.getTime()), reminder.getEndTime(), reminder.getCronPattern(), reminder.isDailyRecurring(), false).getTimeInMillis();
        } else {
            Date date = ReminderScheduler.parseDate(reminder.getNextReminderTime());
            return date != null ? date.getTime() : 0;
        }
    }

    public String getAudioMessageUrl() {
        return audioMessageUrl;
    }

    public String getBaseStartTime() {
        return baseStartTime;
    }

    public String getBusinessViaName() {
        return businessViaName;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public int getCallTimeout() {
        return callTimeout;
    }

    public String getCronPattern() {
        return cronPattern;
    }

    public String getDisplayImageUrl() {
        return displayImageUrl;
    }

    public String getDisplaySubtitle() {
        return displaySubtitle;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFirstOccuranceTime() {
        return firstOccurrenceTime;
    }

    public long getId() {
        return id;
    }

    public String getNextReminderTime() {
        return nextReminderTime;
    }

    public String getReadableCronPattern() {
        return readableCronPattern;
    }

    public String getSnoozeOptions() {
        return snoozeOptions;
    }

    public String getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDailyRecurring() {
        return isDailyRecurring;
    }

    public boolean isHourlyRecurring() {
        return isHourlyRecurring;
    }

    /**
     * True when either hourly or daily recurrence is set; this decides which branch
     * calculateNextOccurance takes.
     */
    public boolean isRecurring() {
        return isDailyRecurring || isHourlyRecurring;
    }

    public void setBaseStartTime(String baseStartTime) {
        this.baseStartTime = baseStartTime;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public void setNextReminderTime(String nextReminderTime) {
        this.nextReminderTime = nextReminderTime;
    }

    public boolean shouldAllowCancel() {
        return allowCancel;
    }

    public boolean shouldAllowRepeat() {
        return allowRepeat;
    }

    public boolean shouldAllowSnooze() {
        return allowSnooze;
    }

    public boolean shouldUpdateAudioMessage() {
        return shouldUpdateAudioMessage;
    }

    public boolean willReceiveCall() {
        return willReceiveCall;
    }

}
