package co.welraro.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import co.welraro.sdk.Welraro;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.model.carousel.CarouselPayload;
import co.welraro.sdk.user.User;
import co.welraro.sdk.widget.TypefaceSpan;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    private static final char[] DIGITS_LOWER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final String HASH_DELIMITER = "|";
    /**
     * Matches only tags without whitespace, such as <br> or </b>. A tag with attributes, like <a
     * href=...>, is left in place.
     */
    private static final String htmlRemovalRegex = "\\<[^>\\s]*>"; //Regex to get all html elements

    public static String concateWithOneSpace(String firstWord, String secondWord) {
        return String.format("%s %s", firstWord, secondWord);
    }

    public static String capitalizeFirstLetter(String original) {
        // Null and empty input are returned unchanged. The rest is lowercased, so "hELLO" becomes
        // "Hello".
        if ((original == null) || (original.length() == 0)) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1).toLowerCase();
    }

    public static String getShareStringForRestaurantMenu(CarouselPayload payload) {
        return format("I found '%s' to order food on Welraro. This is the fastest way to order food. Ask your assistant!", payload.getTitle(), payload.getSubTitle());
    }

    public static String getIntegerListAsJson(List<Integer> list) {
        Gson gson = new Gson();
        return gson.toJson(list, new TypeToken<List<Integer>>() {
        }.getType());
    }

    public static List<Integer> getIntegerListFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<Integer>>() {
        }.getType());
    }

    public static StringBuilder removeDanglingDelimiter(String delimiter, StringBuilder stringBuilder) {
        // Removes only one trailing delimiter and mutates the given builder. For example, "a,b,"
        // with "," becomes "a,b".
        if (stringBuilder.toString().endsWith(delimiter)) {
            int index = stringBuilder.toString().lastIndexOf(delimiter);
            stringBuilder = stringBuilder.delete(index, stringBuilder.length());
        }
        return stringBuilder;
    }

    /*
    This methods removes just emojis and html from messages.
     */
    public static String removeEmojisAndHtml(String message) {
        // Tags are replaced with a space rather than removed, so words on either side don't merge.
        // The final trim drops edge spaces.
        return EmojiLoader.removeEmojisAndTrimAtEnd(message).replaceAll(htmlRemovalRegex, " ").trim();
    }

    public static SpannableString getLine(Context context, String header, String value, String fontName) {
        // English locale, so the layout doesn't change with the device language.
        String line = String.format(Locale.ENGLISH, "%s: %s", header, value);
        SpannableString spannableString = new SpannableString(line);
        // The span ends at header.length() + 1 so it covers the colon too. For "Name", it styles
        // "Name:".
        spannableString.setSpan(new TypefaceSpan(context, fontName), 0, header.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, header.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    public static Spanned fromHtml(String source) {
        // Nougat and above need an explicit mode. LEGACY matches the behaviour of the older
        // single-argument call.
        return AndroidUtils.isNougatOrHigher() ? Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(source);
    }

    /**
     * The result is a 128-character lowercase hex SHA-512 digest of the salted join. It is "" if
     * SHA-512 is unavailable, so callers must handle an empty result.
     */
    public static String getHashString(Object... dataToSign) {
        String encodedHashedData = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(joinStringsWithSalt(dataToSign).getBytes());
            encodedHashedData = encodeHexString(digest.digest());
        } catch (NoSuchAlgorithmException nsaexc) {
            LogUtils.logD(StringUtils.class, nsaexc.getMessage(), nsaexc);
            Analytics.onExceptionThrown(nsaexc);
            encodedHashedData = "";
        }
        return encodedHashedData;
    }

    /**
     * This method converts an array of bytes into a string of hex.
     *
     * @param data - A byte array.
     * @return Hex string.
     */
    public static String encodeHexString(byte[] data) {
        return new String(encodeHex(data));
    }

    /**
     * This method converts an array of bytes into lower case hex characters.
     *
     * @param data       Input byte array.
     * @return Output characters.
     */
    protected static char[] encodeHex(byte[] data) {
        int l = data.length;
        // Each byte becomes two characters.
        char[] out = new char[l << 1];

        // two characters from the set [0-9a-f]
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift avoids sign extension of negative bytes. For example, byte
            // 0xAB yields 'a' then 'b'.
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }

    /**
     * This method joins given strings with {@value #HASH_DELIMITER},
     * appends {@link Welraro#getMagicConstant()} at the end
     *
     * @param dataToSign - Strings that have to be signed.
     * @return String that has to be signed.
     */
    static String joinStringsWithSalt(Object... dataToSign) {
        // For ("a", 1) this builds "a|1|" followed by the constant. Null elements append "null".
        // No arguments gives "|" plus the constant.
        StringBuilder joinedDataBuilder = new StringBuilder();
        boolean isNotFirstIteration = false;
        for (Object data : dataToSign) {
            if (isNotFirstIteration) {
                joinedDataBuilder.append(HASH_DELIMITER);
            } else {
                isNotFirstIteration = true;
            }
            joinedDataBuilder.append(data);
        }
        joinedDataBuilder.append(HASH_DELIMITER);
        joinedDataBuilder.append(Welraro.getMagicConstant());

        return joinedDataBuilder.toString();
    }

    public static JsonObject getAsJsonObject(String json) {
        // Throws if the JSON is not an object, for example an array.
        return new JsonParser().parse(json).getAsJsonObject();
    }

    /**
     * Helper function to format strings with Locale.getDefault(), which is also used by String.format
     *
     * @param format the string format as passed to the String::format function
     * @param args the arguments to use when formatting the string
     * @return the formatted string
     */
    public static String format(String format, Object... args) {
        // Uses the device locale, so digits and separators may be localized. Use Locale.ENGLISH
        // where fixed output is needed.
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * Replaces line breaks and colons with spaces.
     */
    public static String removeReservedChars(String text) {
        // A "\r\n" pair becomes two spaces.
        return text.replace("\n", " ").replace("\r", " ").replace(":", " ");
    }

    public static String replaceWithUserName(String text) {
        // Replaces every occurrence of the literal placeholder.
        return text.replace("[user.name]", User.getFirstName());
    }
}
