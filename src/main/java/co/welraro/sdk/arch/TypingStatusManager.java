/*
 * Holds an in-memory typing flag for each business id; the automated message receivers set it and
 * getStatus reads it. The map is created lazily, and destroy() discards it, after which every
 * business reads as not typing until it is set again.
 */
package co.welraro.sdk.arch;

import co.welraro.sdk.database.TypingIndicatorElement;

import java.util.HashMap;

public class TypingStatusManager {
    public static final TypingIndicatorElement TYPING_ELEMENT = new TypingIndicatorElement();

    private static HashMap<Integer, Boolean> status;

    public static void setStatus(int businessId, boolean status) {
        if (TypingStatusManager.status == null) {
            TypingStatusManager.status = new HashMap<>();
        }

        TypingStatusManager.status.put(businessId, status);
    }

    public static boolean getStatus(int businessId) {
        boolean res = false;
        if (status == null) {
            status = new HashMap<>();
        } else {
            res = status.get(businessId) == null ? false : status.get(businessId);
        }

        return res;
    }

    public static void destroy() {
        status = null;
    }
}
