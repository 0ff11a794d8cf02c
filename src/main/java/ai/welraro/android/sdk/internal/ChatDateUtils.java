/*
 * Converts epoch-millisecond timestamps into whole elapsed units and into short labels for a chat
 * list, and parses date strings into millis. The display and ISO formatters are static and shared
 * by every call, while the pattern-driven helpers build a fresh SimpleDateFormat each time. When
 * parsing fails, parseWithFormat and parseCreatedAt log the exception and return the current time,
 * but parseDateWithFormats returns null. The label in formatChatTime depends on calendar fields in
 * the device's default time zone, so the same timestamp can get a different label in another zone.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.LogUtils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ChatDateUtils {

    private static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

    private static final List<SimpleDateFormat> isoFormats;

    static {
        // The 'Z' is a quoted literal, so no offset is read from the text. Setting UTC on the
        // formatter is what makes the digits count as UTC wall-clock time rather than local time.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // parseCreatedAt tries these formats in list order and returns on the first success, so a
        // new format only has to be added here.
        isoFormats = new ArrayList<>(2);
        isoFormats.add(isoFormat);
    }

    public static long getHoursSince(long timestamp) {
        return getHoursBetween(timestamp, System.currentTimeMillis());
    }

    public static long getDaysBetween(long start, long end) {
        // Integer division truncates toward zero, so 47 hours gives 1 day, and the result is
        // negative when end is before start.
        return (end - start) / DateUtils.DAY_IN_MILLIS;
    }

    public static long getMinutesBetween(long start, long end) {
        return (end - start) / DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * The label is chosen by comparing calendar fields of date and now: a different year gives "d
     * MMM yyyy", a different month or day gives "d MMM", and the same day gives "h:mm a".
     */
    public static String formatChatTime(long date, long now) {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date(now));

        Calendar chatCalendar = Calendar.getInstance();
        chatCalendar.setTime(new Date(date));

        // A date equal to or later than now goes to the else branch, which formats now instead of
        // date, so a future timestamp shows the current time.
        if (now > date) {
            if (nowCalendar.get(Calendar.YEAR) != chatCalendar.get(Calendar.YEAR)) {
                Date displayDate = new Date(date);
                return fullDateFormat.format(displayDate);
            } else {
                if (nowCalendar.get(Calendar.MONTH) != chatCalendar.get(Calendar.MONTH)) {
                    Date displayDate = new Date(date);
                    return shortDateFormat.format(displayDate);
                } else {
                    // Year and month already match at this point, so equal day-of-month means the
                    // same calendar day.
                    if (nowCalendar.get(Calendar.DAY_OF_MONTH) != chatCalendar.get(Calendar.DAY_OF_MONTH)) {
                        Date displayDate = new Date(date);
                        return shortDateFormat.format(displayDate);
                    } else {
                        Date displayDate = new Date(date);
                        return timeFormat.format(displayDate);
                    }
                }
            }
        } else {
            Date displayDate = new Date(now);
            return timeFormat.format(displayDate);
        }
    }

    public static long getHoursBetween(long start, long end) {
        return (end - start) / DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * Formatting and then parsing with one pattern drops every field the pattern lacks; with
     * "yyyy-MM-dd" the result is local midnight of that day.
     */
    public static long roundTripDateFormat(Date utcDate, String format){
        SimpleDateFormat dtFormatter = new SimpleDateFormat(format, Locale.getDefault());
        return parseWithFormat(dtFormatter.format(utcDate), dtFormatter);
    }

    public static long parseToMillis(String dateStr, String format) {
        SimpleDateFormat dtFormatter = new SimpleDateFormat(format, Locale.getDefault());
        return parseWithFormat(dateStr, dtFormatter);
    }

    /**
     * A parse failure returns the current time, so callers cannot tell a failure apart from a real
     * "now".
     */
    private static long parseWithFormat(String dateStr, SimpleDateFormat formatter){
        try {
            return formatter.parse(dateStr).getTime();

        } catch (ParseException e) {
            AnalyticUtils.logException(e);
            return System.currentTimeMillis();
        }
    }

    /**
     * Each pattern is tried in order and the first one that parses wins; the zone is GMT and the
     * locale is the default. An empty list, or a date that no pattern accepts, returns null.
     */
    public static Date parseDateWithFormats(String date, List<String> dateFormats) {
        for (String dateFormat : dateFormats) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                return simpleDateFormat.parse(date);
            } catch (ParseException e) {
                // try the next format
            }
        }

        return null;
    }

    /**
     * Each failed format is logged before the next one is tried; if none parse, the current time
     * stands in for the creation time.
     */
    public static long parseCreatedAt(String createdAtString){
        for (SimpleDateFormat sdf : isoFormats) {
            try {
                return sdf.parse(createdAtString).getTime();

            } catch (ParseException e) {
                LogUtils.logD("Chat", "Error while parsing 'created_at' in the chat object");
                AnalyticUtils.logException(e, "Error while parsing 'created_at' in the chat object");
            }
        }

        return System.currentTimeMillis();
    }

}
