/*
 * Static text helpers: locale-aware formatting, HTML to Spanned conversion chosen by platform
 * level, URL scheme prefixing, character search, delimiter joining and trimming, and placeholder
 * replacement. getHashString builds a SHA-512 digest by passing a salt chosen by environment to
 * getSaltForPayment. That method joins the values with joinStringsWithDelimeter, appends the salt,
 * and turns the digest bytes into lower-case hex with encodeHex.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.Keep;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@Keep
public class StringUtils {

    /**
     * Lower-case hex digits, indexed by nibble value from 0 to 15.
     */
    private static final char[] DIGITS_LOWER={'0','1','2','3','4','5','6','7',
                                              '8','9','a','b','c','d','e','f'};
    private static final String HASH_DELIMITER = "|";

    public static String concateWithOneSpace(String a, String b) {
        return String.format("%s %s", a, b);
    }

    public static boolean containsAny(CharSequence cs, char... searchChars) {
        // Null or empty input, or no search chars, gives false. Otherwise the result is true when
        // any char of cs appears in searchChars. For example, searching "abx" for {'x'} returns
        // true at index 2.
        if (ValidationUtils.notNullNonEmpty(cs) && searchChars != null && searchChars.length != 0) {
            int csLength = cs.length();
            int searchLength = searchChars.length;
            int csLast = csLength - 1;
            int searchLast = searchLength - 1;
            for (int i = 0; i < csLength; ++i) {
                char ch = cs.charAt(i);
                for (int j = 0; j < searchLength; ++j) {
                    if (searchChars[j] == ch) {
                        // When the matched char is a high surrogate, the next char must also match
                        // the following search char, unless the match is the last search char.
                        if (Character.isHighSurrogate(ch)) {
                            if (j == searchLast) {
                                return true;
                            }

                            // The i < csLast check keeps the code from reading past the end of cs.
                            if (i < csLast && searchChars[j + 1] == cs.charAt(i + 1)) {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
            }

            return false;
        }
        return false;
    }

    private static char[] encodeHex(byte[] data) {
        int l = data.length;
        // Each byte becomes two chars, so the output array is twice the input length.
        char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking with 0xF0 before the unsigned shift removes the sign extension of a negative
            // byte. For example, -91 (0xA5) gives 0xA0, which shifted becomes 0xA, the char 'a';
            // the low nibble gives '5'.
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }

    private static String encodeHexString(byte[] data) {
        return new String(encodeHex(data));
    }


    public static String fixUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    public static String format(String pattern, Object... arguments) {
        return String.format(Locale.getDefault(), pattern, arguments);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // API 24 (N) and above use the overload that takes flags; older versions fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(html);
        }
    }

    public static String getDisplayableDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern,
                                                    Locale.getDefault());

        // Formats in the device's default time zone and locale.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    public static String getHashString(Object... arr) {
        return getSaltForPayment(getMagicConstant(), arr);
    }

    private static String getMagicConstant() {
        // A run environment of 1 selects the first salt; any other value selects the second.
        if (WelraroLib.getRunEnvironment() == 1) {
            return "<PROD_HASH_SALT>";
        } else {
            return "<DEV_HASH_SALT>";
        }
    }

    public static String getSaltForPayment(String salt, Object... arr) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            // For values "a" and 1 with salt s, the input is "a|1|s". The hex of the SHA-512
            // digest is always 128 chars. If the algorithm is unavailable, the exception is logged
            // and the empty string is returned.
            String hashInputString =
                    joinStringsWithDelimeter(HASH_DELIMITER, arr).append(HASH_DELIMITER).append(salt).toString();
            // getBytes uses the platform default charset, so hashes match only where that charset
            // matches.
            digest.update(hashInputString.getBytes());
            return encodeHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            AnalyticUtils.logException(e);
            return "";
        }
    }

    public static StringBuilder joinStringsWithDelimeter(String delim, Object... arr) {
        StringBuilder hashInputStringBuilder = new StringBuilder();
        boolean initial = true;
        // The delimiter goes only between items. A null item is appended as "null", and no items
        // give an empty builder.
        for (Object s : arr) {
            if (initial) {
                initial = false;
            } else {
                hashInputStringBuilder.append(delim);
            }
            hashInputStringBuilder.append(s);
        }
        return hashInputStringBuilder;
    }

    public static StringBuilder removeDanglingDelimiter(String delim, StringBuilder sbuilder) {
        // Ends with the delimiter
        if (sbuilder.toString().endsWith(delim)) {
            int lastModifiedIndex = sbuilder.toString().lastIndexOf(delim);
            return sbuilder.delete(lastModifiedIndex, sbuilder.length());
        }
        return sbuilder;
    }

    public static String removeReservedChars(String input) {
        // Each newline, carriage return or colon becomes one space, so the length is unchanged.
        return input.replace("\n", " ")
                    .replace("\r", " ")
                    .replace(":", " ");
    }

    public static String replaceWithUserName(String promptTemplate, String name) {
        // String.replace matches literally, so every [user.name] is replaced and the brackets and
        // dot are not treated as regex.
        return promptTemplate.replace("[user.name]", name);
    }
}
