/*
 * Maps an action's type, and for app actions its specific action, to the kind of payload it
 * carries, giving null when no mapping exists.
 */
package co.welraro.sdk.utils;

import co.welraro.sdk.model.Actionable;

public class PayloadUtils {

    public enum PayLoadType {
        DEFAULT,
        CAROUSEL_DETAILS,
        ID_BASED,
        URL_BASED,
        MESSAGE_BASED,
        MOVIE_DETAILS,
        TAB_LIST_TEXT_ONLY,
        SHOPPING_DETAIL,
        BUSINESS_BASED,
        LOCATION_BASED,
        SHOPPING_DEFAULT,
        PACKAGENAME_BASED
    }

    /**
     * Types other than APP_ACTION map by type alone and ignore action. For APP_ACTION the inner
     * switch decides, so APP_ACTION with LINK gives URL_BASED. An action the inner switch does not
     * list, or a type outside the outer switch, ends in the null return. A null actionType, or a
     * null action under APP_ACTION, throws NullPointerException because a Java switch cannot take
     * null.
     */
    public static PayLoadType getPayLoadType(Actionable.ActionType actionType, Actionable.Action action) {
        switch (actionType) {
            case MESSAGE_BAR:
                return PayLoadType.ID_BASED;
            case TEXT_ONLY:
                return PayLoadType.MESSAGE_BASED;
            case APP_ACTION:
                switch (action) {
                    case VIDEO_PLAYER:
                    case LINK:
                        return PayLoadType.URL_BASED;
                    case SHOWTIME_DETAIL:
                        return PayLoadType.MOVIE_DETAILS;
                    case CAROUSEL_DETAIL:
                        return PayLoadType.CAROUSEL_DETAILS;
                    case SHOPPING_DETAIL:
                        return PayLoadType.SHOPPING_DETAIL;
                    case CALL:
                        return PayLoadType.MESSAGE_BASED;
                    case SELF_SERVE_RECHARGE:
                    case RECHARGE:
                    case DTH:
                    case ELECTRICITY:
                    case WALLET_HISTORY:
                    case TRANSACTION_HISTORY:
                    case SAVED_ADDRESSES:
                    case WALLET:
                    case PROFILE:
                    case REFERRAL:
                    case GALLERY_PICKER:
                    case SHOPPING_CHECKOUT:
                        return PayLoadType.DEFAULT;
                    case LAUNCH_CHANNEL:
                        return PayLoadType.BUSINESS_BASED;
                    case SEND_LOCATION:
                        return PayLoadType.LOCATION_BASED;
                    case CAROUSEL_DEFAULT:
                        return PayLoadType.SHOPPING_DEFAULT;
                    case ZOMATO_VIEW:
                    case ZOMATO_ORDER_STATUS:
                        return PayLoadType.ID_BASED;
                    case APP_AUTHENTICATE:
                        return PayLoadType.PACKAGENAME_BASED;
                }
                // Reached only by app actions that the inner switch does not list, which then fall
                // to the null return.
                break;
            case APP_FEEDBACK:
                return PayLoadType.DEFAULT;
            case FORM_SHOW:
                return PayLoadType.ID_BASED;
            case SHARE_RECEIPT:
                return PayLoadType.MESSAGE_BASED;
            case TAB_LIST_TEXT_ONLY:
                return PayLoadType.TAB_LIST_TEXT_ONLY;
        }
        return null;
    }

    /**
     * Passes getUri() as the action argument, so its value picks the inner case for app actions.
     */
    public static PayLoadType getPayLoadType(Actionable baseActionable) {
        return getPayLoadType(baseActionable.getType(),
                baseActionable.getUri());
    }

}
