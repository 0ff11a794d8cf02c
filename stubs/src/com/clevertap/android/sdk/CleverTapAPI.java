// Stand-in for CleverTap analytics and push (com.clevertap.android.sdk.CleverTapAPI): no
// CleverTap service here; events, profile data and push tokens are accepted and dropped.
package com.clevertap.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/**
 * Every call here is an empty body, so no event, profile, token or deep link reaches CleverTap,
 * and instanceWithConfig ignores its config.
 */
public class CleverTapAPI {

    private static CleverTapAPI instance;

    public enum LogLevel {
        OFF, DEBUG
    }

    /** Event calls that take the push payload. */
    public final EventHandler event = new EventHandler();

    public static class EventHandler {
        public void pushNotificationEvent(Bundle extras) {
        }
    }

    public static synchronized CleverTapAPI instanceWithConfig(Context context, CleverTapInstanceConfig config) {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public static void setDebugLevel(int level) {
    }

    public static void setAppForeground(boolean foreground) {
    }

    public static void onActivityResumed(Activity activity) {
    }

    public static void onActivityPaused() {
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
    }

    public void pushProfile(Map<String, Object> profile) {
    }

    public void enableDeviceNetworkInfoReporting(boolean value) {
    }

    public void pushNotificationClickedEvent(Bundle extras) {
    }

    public void pushFcmRegistrationId(String fcmId, boolean register) {
    }

    public void pushGcmRegistrationId(String gcmId, boolean register) {
    }

    public void pushDeepLink(Uri uri) {
    }
}
