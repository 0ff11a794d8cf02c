/*
 * Tracking methods with empty bodies, so every call records nothing and returns at once.
 */
package co.welraro.util;

import android.content.Context;

public class StubTracker {
    public static void trackEvent(Context context, String eventName) {
    }

    public static <T> void trackValue(T value, String valueName) {
    }

    public static void trackPair(String variable, String value) {
    }
}
