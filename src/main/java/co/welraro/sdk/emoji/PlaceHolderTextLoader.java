/*
 * Fills bracketed placeholders in message text with user, assistant or referral values via
 * String.replaceAll, replacing every occurrence of each pattern.
 */
package co.welraro.sdk.emoji;

import java.util.regex.Matcher;

public class PlaceHolderTextLoader {

    private static final String USER_NAME_PLACE_HOLDER = "\\[first.name\\]";
    private static final String ASSISTANT_NAME_PLACE_HOLDER = "\\[assistant.name\\]";
    private static final String USER_REFERRAL_CODE_PLACEHOLDER = "\\[user.referralCode\\]";
    private static final String USER_REFERRAL_URL_PLACEHOLDER = "\\[user.referralUrl\\]";

    /**
     * Replaces the assistant placeholder, then the user placeholder. Replacement values are quoted
     * before replaceAll, so '$' or '\' in them is taken literally; null values throw.
     */
    public static String getFormattedText(String msg, String userName, String assistantName){
        return msg.replaceAll(ASSISTANT_NAME_PLACE_HOLDER,Matcher.quoteReplacement(assistantName))
                .replaceAll(USER_NAME_PLACE_HOLDER,Matcher.quoteReplacement(userName));
    }

    /**
     * Replaces only the user placeholder; an assistant placeholder stays as written.
     */
    public static String getFormattedUserText(String msg, String user){
        return msg.replaceAll(USER_NAME_PLACE_HOLDER,Matcher.quoteReplacement(user));
    }

    public static String getFormattedAssisantText(String msg, String assistant){
        return msg.replaceAll(ASSISTANT_NAME_PLACE_HOLDER,Matcher.quoteReplacement(assistant));
    }

    /**
     * These values reach replaceAll unquoted, so a '$' or '\' in them is read as replacement
     * syntax, not literally; the code placeholder is replaced before the URL one.
     */
    public static String getFormattedUserReferralText(String msg, String referralCode, String referUrl){
        return msg.replaceAll(USER_REFERRAL_CODE_PLACEHOLDER,referralCode)
                .replaceAll(USER_REFERRAL_URL_PLACEHOLDER,referUrl);
    }
}
