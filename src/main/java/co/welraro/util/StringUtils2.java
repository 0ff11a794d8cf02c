/*
 * String helpers: a null-or-empty test, locale-aware formatting, re-formatting of API date strings
 * into another pattern and time zone, and HTML parsing that picks the API call by Android version.
 */
package co.welraro.util;

import android.text.Html;
import android.text.Spanned;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils2 {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String format(String pattern, Object... args) {
        // Uses the device locale, so digits and decimal separators follow user settings.
        return String.format(Locale.getDefault(), pattern, args);
    }

    /**
     * Date strings from api should be of format {@literal yyyy-MM-ddTHH:mm:ss}
     *
     * @param dateString date string in {@literal yyyy-MM-ddTHH:mm:ss} format
     */
    public static String formatDate(String dateString, String requiredFormat, String timeZone) {
        try {
            SimpleDateFormat apiDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date apiDate = apiDateFormat.parse(dateString);
            apiDateFormat.applyPattern(requiredFormat);
            // Parsing used the device's default zone, so the output converts from it; for example,
            // 10:00:00 parsed on a UTC+05:30 device prints 04:30 for "UTC". Unknown zone ids fall
            // back to GMT.
            apiDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            return apiDateFormat.format(apiDate);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            // Only ParseException is caught; a bad requiredFormat still throws.
            return "n/a";
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned toHtml(String html) {
        if (DeviceUtils.isNougatOrHigher()) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
