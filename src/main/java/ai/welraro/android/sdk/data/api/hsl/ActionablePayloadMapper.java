/*
 * Maps an actionable's action type, and for APP_ACTION also its uri, to one PayloadType constant.
 * The one-argument overload reads both values from the Actionable and hands them to the
 * two-argument method, so both share one lookup table. Nothing is stored between calls, and the
 * result depends only on the two enum inputs.
 */
package ai.welraro.android.sdk.data.api.hsl;

public class ActionablePayloadMapper {
    /**
     * Each of these constants is returned by at least one branch of resolvePayloadType. Code that
     * switches on the result also needs a branch for null.
     */
    public enum PayloadType {
        DEFAULT,
        CAROUSEL_DETAILS,
        ID_BASED,
        URL_BASED,
        MESSAGE_BASED,
        TAB_LIST_TEXT_ONLY,
        SHOPPING_DETAIL,
        BUSINESS_BASED,
        LOCATION_BASED,
        SHOPPING_DEFAULT,
        LOCATIONS_BASED,
        SHARE_PAYLOAD,
        LINK,
        AUTO_LAUNCH,
        LAUNCH_BOT
    }

    /**
     * Calls getType() and getUri() on the argument, so a null actionable throws
     * NullPointerException before any lookup runs.
     */
    public static PayloadType resolvePayloadType(Actionable actionable) {
        return resolvePayloadType(actionable.getType(), actionable.getUri());
    }

    /**
     * Returns null for any type or uri without a case, so callers must handle null. A null type,
     * or a null uri when the type is APP_ACTION, also returns null.
     */
    public static PayloadType resolvePayloadType(Actionable.ActionType type, Actionable.Uri uri) {
        if (type == null) return null;
        // Several action types share a result: MESSAGE_BAR and FORM_SHOW both give ID_BASED, and
        // TEXT_ONLY and SHARE_RECEIPT both give MESSAGE_BASED. The uri is read only for APP_ACTION
        // and ignored for every other type.
        switch (type) {
            case MESSAGE_BAR:
            case FORM_SHOW:
                return PayloadType.ID_BASED;
            case TEXT_ONLY:
            case SHARE_RECEIPT:
                return PayloadType.MESSAGE_BASED;
            case TAB_LIST_TEXT_ONLY:
                return PayloadType.TAB_LIST_TEXT_ONLY;
            case SHARE:
                return PayloadType.SHARE_PAYLOAD;
            case APP_ACTION:
                if (uri == null) return null;
                // For example, APP_ACTION with CALL gives MESSAGE_BASED, the same result as a
                // TEXT_ONLY action with any uri.
                switch (uri) {
                    case CAROUSEL_DETAIL:
                        return PayloadType.CAROUSEL_DETAILS;
                    case SHOPPING_DETAIL:
                        return PayloadType.SHOPPING_DETAIL;
                    case SEND_LOCATION:
                        return PayloadType.LOCATION_BASED;
                    case SEND_MULTIPLE_LOCATIONS:
                        return PayloadType.LOCATIONS_BASED;
                    case CALL:
                        return PayloadType.MESSAGE_BASED;
                    case LAUNCH_CHANNEL:
                        return PayloadType.BUSINESS_BASED;
                    case CAROUSEL_DEFAULT:
                        return PayloadType.SHOPPING_DEFAULT;
                    case SELF_SERVE_WEB:
                        return PayloadType.URL_BASED;
                    case LINK:
                        return PayloadType.LINK;
                    case AUTO_LAUNCH:
                        return PayloadType.AUTO_LAUNCH;
                    // Checkout, gallery picker, profile, the three settings uris, battery
                    // optimization and saved addresses all give DEFAULT, the same result as
                    // APP_FEEDBACK in the outer switch.
                    case SHOPPING_CHECKOUT:
                        return PayloadType.DEFAULT;
                    case GALLERY_PICKER:
                        return PayloadType.DEFAULT;
                    case PROFILE:
                        return PayloadType.DEFAULT;
                    case LAUNCH_CHANNEL_WITH_BOT:
                        return PayloadType.LAUNCH_BOT;
                    case ANDROID_SETTINGS:
                        return PayloadType.DEFAULT;
                    case APP_SETTINGS:
                        return PayloadType.DEFAULT;
                    case AUTO_START_SETTINGS:
                        return PayloadType.DEFAULT;
                    case BATTERY_OPTIMIZATION_PERMISSION:
                        return PayloadType.DEFAULT;
                    case SAVED_ADDRESSES:
                        return PayloadType.DEFAULT;
                    default:
                        return null;
                }
            // Reached only through its own label: every branch of the inner switch returns, so
            // APP_ACTION never falls through to here.
            case APP_FEEDBACK:
                return PayloadType.DEFAULT;
            default:
                return null;
        }
    }
}
