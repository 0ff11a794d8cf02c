package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.internal.AndroidUtils;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses action tags written in braces, such as "Call us {call} {12345}", where the tags after the
 * first are its params.
 */
public class SmartActionsHelper {

    /**
     * Action tags for Smart Actions in incoming Chat Messages
     */
    @Keep
    public enum Actions {
        /**
         * Constructor argument order is key, minimum param count, type, drawable name, label
         * resource. A label of -1 means no string resource.
         */
        SETTINGS("settings", 0, 0, "settings", StringRes.smart_action_settings),
        SHARE("share", 0, 0, "share", -1),
        RATE("rate", 0, 0, "google_play", StringRes.smart_action_rate),
        UPDATE("update", 0, 0, "google_play", StringRes.smart_action_update),
        CALL("call", 1, 0, "call", StringRes.smart_action_call),
        TEXT("text", 2, 0, "message", StringRes.smart_action_text),
        INSTALL("install", 1, 0, "google_play", StringRes.smart_action_download),
        FEEDBACK("feedback", 0, 0, "feedback", StringRes.smart_action_feedback),
        EMAIL("email", 3, 0, "email", StringRes.smart_action_email),
        LINK("link", 1, 0, "web", StringRes.smart_action_link),
        FORM("chatform", 1, 2),
        MAPS("maps", 1, 0, "map", StringRes.smart_action_maps),
        LOCATION("location", 0, 0, "map", StringRes.smart_action_locations),
        FEEDBACKGIVEN("feedbackgiven", 2, 2),
        CARD("card", 1, 2),
        IMAGE("image", 1, 2),
        PAYMENT("payment", 1, 0, "rupee", StringRes.smart_action_payment),
        RECHARGE("recharge", 1, 0, "rupee", StringRes.smart_action_recharge),
        EMOTICON("emoticon", 2, 0, "thumb", StringRes.smart_action_thumb_text),
        SAVED_ADDRESSES("savedaddress", 0, 0, "map", StringRes.smart_action_share_address);

        /**
         * This string denotes action names for e.g. If message contains a string like "Rate us {rate}",
         * key is rate
         */
        public final String key;

        /**
         * Kind of action tag. Only actions of type 0 are reported by findActionKey.
         */
        final int type;
        /**
         * findActionKey needs the body to hold strictly more tags than this, with the action tag
         * itself counted. CALL needs 1, so "{call} {12345}" with 2 tags passes.
         */
        final int minParams;
        final int label;
        final public String drawable;

        Actions(String key, int nParams, int type, String drawable, int label) {
            this.key = key;
            this.minParams = nParams;
            this.type = type;
            this.drawable = drawable;
            this.label = label;
        }

        /**
         * These actions get a null drawable and no label, so getActionLabel returns null for them.
         */
        Actions(String key, int nParams, int type) {
            this(key, nParams, type, null, -1);
        }

        public boolean match(String key) {
            return this.key.equalsIgnoreCase(key);
        }
    }


    /**
     * Analyses the body string for action tag key e.g. {rate}, {something}
     *
     * @param body body of message
     * @return key of the first action tag in the body if it is a type 0 action and the body
     * has more params than the action's minimum, otherwise null.
     * e.g. ' {rate} ' will return action key, "rate"
     */
    @Nullable
    public static String findActionKey(String body) {

        // Only the first tag in the body is checked. The later tags only count toward the param
        // total.
        Pattern pattern = Pattern.compile("\\{([^\\}]*)\\}");
        Matcher matcher = pattern.matcher(body);

        if (matcher.find()) {

            String actionKey = matcher.group(1).trim();
            Actions[] actions = Actions.values();

            for (int i = 0; i < actions.length; i++) {
                if (actionKey.equalsIgnoreCase(actions[i].key) &&
                        (actions[i].type == 0) &&
                        parseActions(body).size() > actions[i].minParams) {
                    return actions[i].key;
                }
            }

        }
        return null;
    }

    /**
     * Rewrite if link is actually a map link
     *
     * @param hslFull full hsl string
     * @param link    link part of hsl
     * @return hsl with corrected formatting
     */
    public static String normalizeMapsAction(String hslFull, String link) {
        // When the link contains one of these maps hosts, every {link} tag becomes {maps}.
        // Otherwise the string is returned unchanged.
        if (link.contains("google.com/maps/") || link.contains("maps.google.com") ||
                link.contains("google.co.in/maps/") || link.contains("maps.google.co.in")) {
            return replaceLinkAction(hslFull, Actions.MAPS.key);
        }
        return hslFull;
    }

    private static String replaceLinkAction(String hslString, String action) {
        // In the replacement "\\{" yields a literal '{', so "{link}" becomes "{maps}". The key
        // goes into the regex unquoted.
        return hslString.replaceAll("\\{" + Actions.LINK.key + "\\}", "\\{" + action + "\\}");
    }


    /**
     * retrieves the phone number from a smart action hsl
     *
     * @param hslString hsl string
     * @return phone number. null if the parsed hsl string does not have a {call}
     */
    @Nullable
    public static String getCallNumber(String hslString) {
        List<String> actionParams = parseActions(hslString);

        if (actionParams != null &&
                actionParams.size() > 1 &&
                SmartActionsHelper.Actions.CALL.match(actionParams.get(0))) {
            return actionParams.get(1);
        }

        return null;
    }

    /**
     * Returns a bundle containing phone number and message from {text} hsl action,
     * otherwise returns null
     *
     * @param hslString hsl string
     * @return bundle
     */
    @Nullable
    public static Bundle buildTextBundle(String hslString) {

        List<String> actionParams = parseActions(hslString);

        // A text action needs three tags, {text} {number} {message}. Fewer tags, or another action
        // first, gives null.
        if (actionParams != null &&
                actionParams.size() > 2 &&
                SmartActionsHelper.Actions.TEXT.match(actionParams.get(0))) {

            String message = actionParams.get(2);
            String number = actionParams.get(1);

            Bundle bundle = new Bundle();
            bundle.putString("intent_extra_key_phone_number", number);
            bundle.putString("intent_extra_key_message", message);

            return bundle;
        }
        return null;
    }

    /**
     * strips out actions tags in the string and returns the text represented by the string.
     *
     * @param message message content
     * @return message passed in message param sans the actions tags
     */
    public static String stripActions(String message) {
        // Every tag and its content is removed, and null gives "". For example, "Rate us {rate}"
        // becomes "Rate us ". The closing brace is optional here, so an unclosed '{' removes the
        // rest of the string.
        Pattern pattern = Pattern.compile("\\{([^\\}]*)\\}*");
        if (message == null) return "";
        else return pattern.matcher(message).replaceAll("");
    }

    /**
     * returns first action param from a message
     *
     * @param text message content
     * @return content of the first action tag, or null if there is none
     */
    @Nullable()
    public static String firstActionParam(String text) {
        // text must be non-null. Matching on null throws, unlike in parseActions.
        Pattern pattern = Pattern.compile("\\{([^\\}]*)\\}");
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    /**
     * Fetches tokenized action keywords
     * i.e. the content inside curly braces for example
     * parseActions("{link} {rate}") returns {"link", "rate"}
     *
     * @param text message content
     * @return ArrayList list of action keywords
     */
    public static List<String> parseActions(String text) {
        // Tags cannot nest, and each entry is trimmed. Null or tag-free text returns an empty
        // list, never null.
        final ArrayList<String> ret = new ArrayList<String>();

        Pattern pattern = Pattern.compile("\\{([^\\}]*)\\}");
        if (text == null) return ret;
        else {
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                ret.add(matcher.group(1).trim());
            }
        }
        return ret;
    }

    /**
     * Gets human readable label from action tag keyword
     *
     * @param key action tag keyword, e.g. "share"
     * @return human readable label, e.g. "Share", "Rate"
     */
    public static String getActionLabel(String key, String body) {

        // SHARE is built from the app name. CALL appends the second tag, and PAYMENT picks its
        // text from the second tag, so both need at least two tags in body. key must be non-null
        // to reach the loop.
        if (Actions.SHARE.match(key)) {
            return ("Share " + AndroidUtils.getAppName());
        }
        else if(Actions.CALL.match(key)) {
            List actionParams = parseActions(body);
            return WelraroLib.getSdkContext().getString(StringRes.smart_action_call) + " " + (String) actionParams.get(1);
        }
        else if (Actions.PAYMENT.match(key)) {
            List actionParams = parseActions(body);
            String paymentText =  (((String) actionParams.get(1)).equals("recharge")) ? "Tap to Recharge " : "Tap to Pay ";
            return paymentText;
        }
        else {
            // Returns null for unknown keys and for actions whose label is -1.
            Actions[] actions = Actions.values();
            for (int i = 0; i < actions.length; i++) {

                if (key.equalsIgnoreCase(actions[i].key)) {
                    if (actions[i].label != -1)
                        return WelraroLib.getSdkContext().getString(actions[i].label);
                }
            }
        }
        return null;
    }


    /**
     * Source retention only, so the annotation is not present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface SmartActionType {

    }

}
