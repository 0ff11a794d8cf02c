/*
 * Date and time helpers: parsing the SDK's UTC timestamp text to epoch milliseconds, formatting
 * dates in the device's zone and locale, and age checks and chat timestamp labels measured against
 * the current clock. The shared formatters are static and built once with the default locale.
 */
package co.welraro.sdk.utils;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatetimeUtils {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long THIRTY_MINUTES_IN_MILLIS = 30 * 60 * 1000;
    /**
     * The trailing 'Z' is literal text, not a zone to parse, so the UTC zone set in the static
     * block decides how the time is read.
     */
    public static final SimpleDateFormat WELRARO_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    private static final SimpleDateFormat CHAT_TIMESTAMP_YEARLY_FORMAT = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
    private static final SimpleDateFormat CHAT_TIMESTAMP_DEFAULT_FORMAT = new SimpleDateFormat("d MMM", Locale.getDefault());
    private static final SimpleDateFormat CHAT_TIMESTAMP_MINUTES_FORMAT = new SimpleDateFormat("h:mm a", Locale.getDefault());

    static {
        WELRARO_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Text that does not match WELRARO_TIME_FORMAT yields 0 instead of throwing.
     */
    public static long getTimeInMillis(String isoTime) {
        long timeInMillis = 0;
        try {
            timeInMillis = WELRARO_TIME_FORMAT.parse(isoTime).getTime();
        } catch (ParseException e) {
        }
        return timeInMillis;
    }

    public static String getDisplayableDate(Date date, String format) {
        SimpleDateFormat displayFormat = new SimpleDateFormat(format, Locale.getDefault());
        // The pattern is applied in the device's current zone, unlike the UTC parse format.
        displayFormat.setTimeZone(TimeZone.getDefault());
        return displayFormat.format((date));
    }

    public static String getDisplayableDate(long timeInMillis, String format) {
        Date date = new Date(timeInMillis);
        return getDisplayableDate(date, format);
    }

    public static String getTimeInFormats(String inPutFormat, String time, String outputPattern) {
        // Both formats use the default locale and zone. An unparseable time yields "".
        SimpleDateFormat inputFormat = new SimpleDateFormat(inPutFormat);
        String formattedTime = "";

        try {
            Date date = inputFormat.parse(time);
            SimpleDateFormat outPutFormat = new SimpleDateFormat(outputPattern);
            formattedTime = outPutFormat.format(date);

        } catch (ParseException e) {
        }
        return formattedTime;
    }

    public static String getCurrentTime(SimpleDateFormat simpleDateFormat) {
        long timeInMillis = System.currentTimeMillis();
        Date resultDate = new Date(timeInMillis);
        return simpleDateFormat.format(resultDate);
    }

    public static boolean isMorethan30MinutesOld(Location location) {
        // Strictly greater: a fix exactly 30 minutes old gives false, and one 31 minutes old gives
        // true.
        return (System.currentTimeMillis() - location.getTime()) > THIRTY_MINUTES_IN_MILLIS;
    }

    public static String getTimestampText(long timestampInMillis) {
        String timestamp = "";

        long currentTimeMillis = System.currentTimeMillis();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date(currentTimeMillis));

        Calendar timestampCalendar = Calendar.getInstance();
        timestampCalendar.setTime(new Date(timestampInMillis));

        // Timestamps equal to or later than now yield an empty string. Older ones pick a format by
        // comparing year, then month, then day in the device calendar: another year gives "d MMM
        // yyyy", another month or day gives "d MMM", and the same day gives "h:mm a".
        if (currentTimeMillis > timestampInMillis) {
            if (currentCalendar.get(Calendar.YEAR) != timestampCalendar.get(Calendar.YEAR)) {
                timestamp = CHAT_TIMESTAMP_YEARLY_FORMAT.format(new Date(timestampInMillis));
            } else if (currentCalendar.get(Calendar.MONTH) != timestampCalendar.get(Calendar.MONTH)) {
                timestamp = CHAT_TIMESTAMP_DEFAULT_FORMAT.format(new Date(timestampInMillis));
            } else if (currentCalendar.get(Calendar.DAY_OF_MONTH) != timestampCalendar.get(Calendar.DAY_OF_MONTH)) {
                timestamp = CHAT_TIMESTAMP_DEFAULT_FORMAT.format(new Date(timestampInMillis));
            } else {
                timestamp = CHAT_TIMESTAMP_MINUTES_FORMAT.format(new Date(timestampInMillis));
            }
        }

        return timestamp;
    }

    public static boolean isTimeStampAmHourOld(long timestampInMillis) {
        long currentTimeEpoch = System.currentTimeMillis();

        // Inclusive: a timestamp exactly 3,600,000 ms old counts as an hour old.
        if(currentTimeEpoch - timestampInMillis >= 60 * 60 * 1000) {
            return true;
        }

        return false;
    }
}
