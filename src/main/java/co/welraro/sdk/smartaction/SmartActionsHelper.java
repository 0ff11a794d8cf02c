package co.welraro.sdk.smartaction;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import co.welraro.sdk.R;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.Resources;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.extensible.ImplicitSmartActionReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class SmartActionsHelper {
    /**
     * Only the first brace block is considered. The returned key is the enum's lowercase key, not
     * the text as written. IMPLICIT and SPECIAL actions never qualify.
     */
    public static String hasExplicitSmartAction(Chat chat) {
        Pattern pattern = Pattern.compile("\\{([^}]*)\\}");
        Matcher matcher = pattern.matcher(chat.MESSAGE);

        if (matcher.find()) {
            // Trimming lets "{ call }" match.
            String action = matcher.group(1).trim();
            for (Actions a : Actions.values()) {
                if (action.equalsIgnoreCase(a.key)) {
                    if (a.type == SmartActionType.EXPLICIT) {
                        List<String> params = getSmartActionParameters(chat);
                        // The list includes the keyword block itself, so it must be longer than
                        // minParams. For example, "{call}{12345}" gives ["call", "12345"], and
                        // size 2 > 1 passes for CALL.
                        if (params.size() > a.minParams) {
                            return a.key;
                        }
                    }
                }
            }
        }

        return null;
    }

    public static Chat setAppropriateLinkAction(Chat chat) {
        // Index 0 is the "link" keyword and index 1 is the URL. A chat without a URL block yields
        // null rather than the chat.
        if (getSmartActionParameters(chat).size() > 1) {
            String link = getSmartActionParameters(chat).get(1);
            // These are substring tests on the URL, and the first matching branch wins. A URL
            // matching no branch leaves the message unchanged.
            if (link.contains("amazon.com") || link.contains("amazon.in")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.AMAZON.key);
            } else if (link.contains("snapdeal.com")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.SNAPDEAL.key);
            } else if (link.contains("flipkart.com")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.FLIPKART.key);
            } else if (link.contains("google.com/maps/") || link.contains("maps.google.com")
                    || link.contains("google.co.in/maps/") || link.contains("maps.google.co.in")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.MAPS.key);
            } else if (link.contains("youtube.com")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.YOUTUBE.key);
            } else if (link.contains("coupondunia.in")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.COUPONDUNIA.key);
            } else if (link.contains("bookmyshow.com")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.BMS.key);
            } else if (link.contains("cleartrip.com")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.CLEARTRIP.key);
            } else if (link.contains("fnp.com")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.FERNSNPETALS.key);
            } else if (link.contains("login.uber.com")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.LOGIN_UBER.key);
            } else if (link.contains("api.uber.com")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.SURGE_UBER.key);
            } else if (link.contains("olacabs.com/oauth2/")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.LOGIN_OLA.key);
            } else if (link.contains("trip-dc2.uber.com") ||
                    link.contains("trip.uber.com") ||
                    link.contains("olacabs.com/track")) {
                chat.MESSAGE = replaceLinkWith(chat.MESSAGE, Actions.MAP_CAB.key);
            }
        } else {
            chat = null;
        }

        return chat;
    }

    private static String replaceLinkWith(String message, String with) {
        // This is a regex replace of every exact, case-sensitive "{link}". The backslashes in the
        // replacement produce literal braces. A key containing "$" or "\" would change the
        // replacement.
        message = message.replaceAll("\\{" + Actions.LINK.key + "\\}",
                "\\{" + with + "\\}");
        return message;
    }

    public static Drawable getSmartActionDrawable(String action, Chat chat) {
        for (Actions a : Actions.values()) {
            if (action.equalsIgnoreCase(a.key)) {
                // -1 marks actions built without an icon. Keys are unique, so the loop stops at
                // the first match either way.
                if (a.drawable != -1) {
                    return Resources.getDrawable(Constants.getContext(), a.drawable);
                }
                break;
            }
        }

        return null;
    }

    public static String getSmartActionLabel(String action, Chat chat) {
        String label;

        // SHARE, CALL and PAYMENT build their labels here and bypass the enum's label.
        if (Actions.SHARE.match(action)) {
            label = "Share " + Functions.getAppName();
            return label;
        }

        if (Actions.CALL.match(action)) {
            List<String> parameters = getSmartActionParameters(chat);
            // This throws if the chat has no second block.
            label = Resources.getString(Constants.getContext(), R.string.smart_action_call) + " " + parameters.get(1);
            return label;
        }

        if (Actions.PAYMENT.match(action)) {
            List<String> parameters = getSmartActionParameters(chat);

            // The second block is compared case-sensitively with "recharge".
            if (parameters.get(1).equals(Actions.RECHARGE.key)) {
                label = "Tap to Recharge ";
            } else {
                label = "Tap to Pay ";
            }

            return label;
        }

        for (Actions a : Actions.values()) {
            if (action.equalsIgnoreCase(a.key)) {
                if (a.label != -1) {
                    return Resources.getString(Constants.getContext(), a.label);
                }
                break;
            }
        }
        return null;
    }

    // DO REAL IMPLICIT SMART ACTIONS HERE.
    public static String performImplicitActionIfAny(Chat chat) {
        // Only the first block triggers anything. The message is always returned unchanged.
        Pattern pattern = Pattern.compile("\\{([^}]*)\\}");
        Matcher matcher = pattern.matcher(chat.MESSAGE);

        if (matcher.find()) {
            String action = matcher.group(1).trim();

            if (action.equalsIgnoreCase(Actions.SYNCUNREAD.key)) {
                ChatService.syncUnreadMessages();
            } else if (action.equalsIgnoreCase(Actions.TALKMORE.key)) {
                try {
                    ImplicitSmartActionReceiver.broadcast(Constants.getContext(), action, chat);
                } catch (PackageManager.NameNotFoundException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return chat.MESSAGE;
    }

    public static String cleanActions(String message) {
        // The closing brace is optional and may repeat. An unclosed "{" therefore strips the rest
        // of the message, so "a {b" becomes "a ". "Hi {call}{123} there" becomes "Hi  there".
        Pattern pattern = Pattern.compile("\\{([^}]*)\\}*");

        // A null message yields "" rather than null.
        if (message == null) {
            return "";
        } else {
            return pattern.matcher(message).replaceAll("");
        }
    }

    public static boolean hasNoAlert(Chat chat) {
        // This needs the exact lowercase "{noalert}" with no inner spaces, anywhere in the
        // message.
        return chat.MESSAGE.contains(String.format(Locale.ENGLISH, "{%s}",Actions.NOALERT.key));
    }

    /**
     * Every brace block is returned in order and trimmed. Entry 0 is the keyword. A null message
     * gives an empty list.
     */
    public static List<String> getSmartActionParameters(Chat chat) {
        List<String> actions = new ArrayList<String>();

        Pattern pattern = Pattern.compile("\\{([^}]*)\\}");
        String message = chat.getMessage();

        if (message != null) {
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                actions.add(matcher.group(1).trim());
            }
        }

        return actions;
    }

    //Assumes that message will contain Payment action and then and amount + intent
    public static Chat getSmartActionPaymentParameters(Chat chat, List<String> parameters) {
        String message = chat.MESSAGE;
        if (message != null) {
            // The greedy ".*" spans from the first "{payment}{" to the last "}" on that line.
            // Removing every piece outside that span keeps only the action blocks. For example,
            // "pre {payment}{100}{x} post" reduces to "{payment}{100}{x}". If the pattern is
            // absent, the whole message is removed and the result is "".
            String[] multi = message.split("\\{payment\\}\\{.*\\}");

            for (String str : multi) {
                message = message.replace(str, "");
            }

            // The blocks are rebuilt from the trimmed parameters. A block written with spaces
            // inside its braces is not matched here. The parameters must have at least two
            // entries.
            String parameterBlocks = "{" + parameters.get(0) + "}" + "{" + parameters.get(1) + "}";
            message = message.replace(parameterBlocks, "");
            chat.setJsonString(message);
        }
        return chat;
    }

    /**
     * Returns the first block trimmed, with its case kept. It is null when there is none.
     */
    public static String getSmartActionType(Chat chat) {
        Pattern pattern = Pattern.compile("\\{([^}]*)\\}");
        Matcher matcher = pattern.matcher(chat.MESSAGE);
        if (matcher.find()) {
            return matcher.group(1).trim();
        } else {
            return null;
        }
    }

    public static int hasForm(Chat chat) {
        List<String> parameters = getSmartActionParameters(chat);

        if (parameters != null && parameters.size() > 1 && Actions.FORM.match(parameters.get(0))) {
            // This throws NumberFormatException if the second block is not an integer. -1 means no
            // form.
            return Integer.parseInt(parameters.get(1));
        }
        return -1;
    }

    public static boolean hasTaskBox(Chat chat) {
        List<String> parameters = getSmartActionParameters(chat);

        return parameters != null && parameters.size() >= 1 && Actions.TASKBOX.match(parameters.get(0));
    }

    public static boolean hasLink(Chat chat) {
        List<String> parameters = getSmartActionParameters(chat);
        return parameters != null && parameters.size() >= 1 && Actions.LINK.match(parameters.get(0));
    }

    public static String getImageLink(Chat chat) {
        List<String> parameters = getSmartActionParameters(chat);
        // The keyword is not checked, and this throws when there are fewer than two blocks.
        return parameters.get(1);
    }

    public static boolean hasImageOrCard(Chat chat) {
        List<String> parameters = getSmartActionParameters(chat);
        if (parameters.size() > 1) {
            String action = parameters.get(0);
            return (action != null && (Actions.IMAGE.match(action) || Actions.CARD.match(action)));
        }
        return false;
    }

    public static String hasCallSmartAction(Chat chat) {
        List<String> parameters = getSmartActionParameters(chat);

        return parameters != null && parameters.size() > 1 && Actions.CALL.match(parameters.get(0)) ? parameters.get(1) : null;
    }

    public static Bundle hasTextSmartAction(Chat chat) {
        List<String> parameters = getSmartActionParameters(chat);
        // TEXT needs three blocks: keyword, number, then message text.
        if (parameters != null && parameters.size() > 2 && Actions.TEXT.match(parameters.get(0))) {
            String message = parameters.get(2);
            String number = parameters.get(1);
            Bundle bundle = new Bundle();
            bundle.putString("phone_number", number);
            bundle.putString(ChatTable.MESSAGE, message);
            return bundle;
        }

        return null;
    }

    public static boolean hasPaymentSmartAction(Chat chat) {
        String action = getSmartActionType(chat);
        // This uses case-sensitive equals, unlike match(), so "{Payment}" is not a payment here.
        return action != null && action.equals(Actions.PAYMENT.key);
    }

    public static String hasCardSmartAction(Chat chat) {
        List<String> parameters = getSmartActionParameters(chat);
        return parameters != null && parameters.size() > 1 && Actions.CARD.match(parameters.get(0)) ? parameters.get(1) : null;
    }

    public static boolean hasEmoticon(Chat chat) {
        List<String> parameters = getSmartActionParameters(chat);
        // The keyword must be exactly "emoticon", case-sensitive, with exactly one value block.
        return (parameters != null && parameters.size() == 2 && parameters.get(0).equals(Actions.EMOTICON.key));
    }


    //Use this to define all actions
    //First arg - keyword received from server
    //Second arg - minimum parameters after keyword
    //Third arg - the actual smart action type
    public enum Actions {
        /**
         * minParams counts blocks after the keyword. Actions built without an icon or label store
         * -1 for both.
         */
        SETTINGS("settings", 0, SmartActionType.EXPLICIT, R.drawable.ic_action_settings, R.string.action_settings),
        SHARE("share", 0, SmartActionType.EXPLICIT, R.drawable.ic_smart_action_share, R.string.smart_action_share),
        DIAGNOSE("diagnose", 0, SmartActionType.IMPLICIT),
        SYNCUNREAD("syncunread", 0, SmartActionType.IMPLICIT),
        RATE("rate", 0, SmartActionType.EXPLICIT, R.drawable.ic_smart_action_store, R.string.smart_action_rate),
        UPDATE("update", 0, SmartActionType.EXPLICIT, R.drawable.ic_smart_action_store, R.string.smart_action_update),
        CALL("call", 1, SmartActionType.EXPLICIT, R.drawable.ic_action_call, R.string.smart_action_call),
        TEXT("text", 2, SmartActionType.EXPLICIT, R.drawable.ic_action_write, R.string.smart_action_text),
        INSTALL("install", 1, SmartActionType.EXPLICIT, R.drawable.ic_smart_action_store, R.string.smart_action_download),
        FEEDBACK("feedback", 0, SmartActionType.EXPLICIT, R.drawable.ic_action_give_feedback, R.string.smart_action_feedback),
        EMAIL("email", 3, SmartActionType.EXPLICIT, R.drawable.ic_contact_email, R.string.smart_action_email),
        LINK("link", 1, SmartActionType.EXPLICIT, R.drawable.ic_contact_web, R.string.smart_action_link),
        PHONESETTINGS("phonesettings", 0, SmartActionType.EXPLICIT, R.drawable.ic_action_settings, R.string.smart_action_phone_settings),
        INSTALLED_AUTO_MESSAGE("installed_auto_message", 0, SmartActionType.EXPLICIT, R.drawable.ic_action_why, R.string.smart_action_install_auto_message),
        NOALERT("noalert", 0, SmartActionType.SPECIAL),
        SUBSCRIBE("subscribe", 0, SmartActionType.EXPLICIT, R.drawable.ic_action_yes, R.string.smart_action_subscribe),
        PROFILE("profile", 0, SmartActionType.EXPLICIT, R.drawable.ic_profile, R.string.smart_action_profile),
        FORM("chatform", 1, SmartActionType.SPECIAL),
        TASKBOX("taskbox", 0, SmartActionType.SPECIAL),
        MAPS("maps", 1, SmartActionType.EXPLICIT, R.drawable.ic_action_maps, R.string.smart_action_maps),
        LOCATION("location", 0, SmartActionType.EXPLICIT, R.drawable.ic_action_maps, R.string.smart_action_locations),
        AMAZON("amazon", 1, SmartActionType.EXPLICIT, R.drawable.ic_amazon, R.string.smart_action_amazon),
        SNAPDEAL("snapdeal", 1, SmartActionType.EXPLICIT, R.drawable.ic_sa_snapdeal, R.string.smart_action_snapdeal),
        FLIPKART("flipkart", 1, SmartActionType.EXPLICIT, R.drawable.ic_flipkart, R.string.smart_action_flipkart),
        YOUTUBE("youtube", 1, SmartActionType.EXPLICIT, R.drawable.ic_sa_youtube, R.string.smart_action_youtube),
        COUPONDUNIA("coupondunia", 1, SmartActionType.EXPLICIT, R.drawable.ic_sa_coupondunia, R.string.smart_action_coupondunia),
        BMS("bookmyshow", 1, SmartActionType.EXPLICIT, R.drawable.ic_sa_bookmyshow, R.string.smart_action_bms),
        CLEARTRIP("cleartrip", 1, SmartActionType.EXPLICIT, R.drawable.ic_sa_cleartrip, R.string.smart_action_cleartrip),
        FERNSNPETALS("fernsnpetals", 1, SmartActionType.EXPLICIT, R.drawable.ic_sa_fernspetals, R.string.smart_action_fnp),
        FEEDBACKGIVEN("feedbackgiven", 2, SmartActionType.SPECIAL),
        TALKMORE("talkmore", 0, SmartActionType.IMPLICIT),
        CARD("card", 1, SmartActionType.SPECIAL),
        IMAGE("image", 1, SmartActionType.SPECIAL),
        PAYMENT("payment", 1, SmartActionType.EXPLICIT, R.drawable.ic_sa_rupee, R.string.smart_action_payment),
        RECHARGE("recharge", 1, SmartActionType.EXPLICIT, R.drawable.ic_sa_rupee, R.string.smart_action_recharge),
        EMOTICON("emoticon", 2, SmartActionType.EXPLICIT, R.drawable.ic_thumb, R.string.emot_icon_text),
        //Genius Actions
        GENIUS("genius", 0, SmartActionType.SPECIAL, R.drawable.ic_sa_genius, R.string.smart_action_genius),
        CAROUSEL("carousel", 1, SmartActionType.SPECIAL),

        //Saved Addresses Action.
        SAVED_ADDRESSES("savedaddress", 0, SmartActionType.EXPLICIT, R.drawable.ic_location_on, R.string.share_address),

        //Cab actions
        LOGIN_UBER("login_uber", 1, SmartActionType.EXPLICIT, R.drawable.emo_cab_mono, R.string.auth_book),
        SURGE_UBER("surge_uber", 1, SmartActionType.EXPLICIT, R.drawable.emo_cab_mono, R.string.confirm_surge),
        /**
         * The key is "map_uber". setAppropriateLinkAction also assigns it for olacabs tracking
         * links.
         */
        MAP_CAB("map_uber", 1, SmartActionType.EXPLICIT, R.drawable.emo_cab_mono, R.string.track_cab),
        LOGIN_OLA("login_ola", 1, SmartActionType.EXPLICIT, R.drawable.emo_cab_mono, R.string.auth_ola);

        public final String key;
        public final int drawable;
        final int label;
        @SmartActionType
        final int type;
        final int minParams;

        Actions(String key, int minParams, @SmartActionType int type) {
            // -1 is the sentinel the drawable and label lookups test for.
            this(key, minParams, type, -1, -1);
        }

        Actions(String key, int minParams, @SmartActionType int type, int drawable, int label) {
            this.key = key;
            this.minParams = minParams;
            this.type = type;
            this.drawable = drawable;
            this.label = label;
        }

        public boolean match(String s) {
            // Matching ignores case. Keys are stored lowercase.
            return key.equalsIgnoreCase(s);
        }
    }

    /**
     * Only EXPLICIT actions are returned by hasExplicitSmartAction.
     */
    public @interface SmartActionType {
        int EXPLICIT = 0;
        int IMPLICIT = 1;
        int SPECIAL = 2;
    }
}
