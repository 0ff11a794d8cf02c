/*
 * Routes SDK analytics to CleverTap and to the host app's AnalyticsCallback, and pushes profile
 * data, notification clicks, network-reporting settings and device tokens to CleverTap. Every
 * CleverTap call goes through getCleverTapInternal, which yields an instance only while AppConfig
 * enables network logging and a config can be built from the manifest meta-data. All CleverTap
 * paths except pushDeviceTokenToCleverTap also go through getCleverTap, which needs
 * enableCleverTapForSdk to have set the static flag first. The two event paths stop silently until
 * WelraroLib reports initialisation, then stamp app and SDK versions into the attributes.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.clevertap.android.sdk.CleverTapInstanceConfig;
import com.clevertap.android.sdk.CleverTapAPI;

import java.util.HashMap;
import java.util.Map;

@Keep
public final class AnalyticsManager {
    private static final String META_DATA_WELRARO_CLEVERTAP_ACCOUNT_ID = "WELRARO_CLEVERTAP_ACCOUNT_ID";
    private static final String META_DATA_WELRARO_CLEVERTAP_TOKEN = "WELRARO_CLEVERTAP_TOKEN";

    /**
     * Set once by enableCleverTapForSdk and never reset here; while false, getCleverTap returns
     * null, so events, profiles, notification clicks and network-reporting toggles are dropped.
     */
    private static boolean isCleverTapEnabledForSdk = false;
    /**
     * Cached after the first successful build; stays null while application info or meta-data is
     * missing, so the lookup repeats on every call until it succeeds.
     */
    private static CleverTapInstanceConfig cleverTapInstanceConfig;

    private AnalyticsManager() {
    }

    static void disableCTNetworkReporting() {
        setCTDeviceNetworkInfoReporting(false);
    }

    static void enableCTNetworkReporting() {
        setCTDeviceNetworkInfoReporting(true);
    }

    /**
     * Only the first call flips the flag and asks AppLifecycleManager to send user details for the
     * app context; later calls do nothing, so the details are not sent again.
     */
    public static void enableCleverTapForSdk() {
        if (!isCleverTapEnabledForSdk) {
            isCleverTapEnabledForSdk = true;
            AppLifecycleManager.getInstance().sendUserDetails(WelraroLib.getAppContext());
        }
    }

    /**
     * Returns null until enableCleverTapForSdk has run; after that it returns whatever
     * getCleverTapInternal yields, which may still be null.
     */
    static CleverTapAPI getCleverTap(Context context) {
        if (isCleverTapEnabledForSdk) {
            return getCleverTapInternal(context);
        }
        return null;
    }

    /**
     * Built once and then cached. Returns null when application info or its meta-data is missing.
     * Throws WelraroException when either meta-data key is absent or empty. The log level is DEBUG
     * in debug config and OFF otherwise.
     */
    private static CleverTapInstanceConfig getCleverTapInstanceConfig(Context context) {
        if (cleverTapInstanceConfig != null) {
            return cleverTapInstanceConfig;
        }
        ApplicationInfo applicationInfo = AndroidUtils.getApplicationInfo();
        if (applicationInfo != null && applicationInfo.metaData != null) {
            String cleverTapAccountId = applicationInfo.metaData.getString(META_DATA_WELRARO_CLEVERTAP_ACCOUNT_ID);
            String cleverTapToken = applicationInfo.metaData.getString(META_DATA_WELRARO_CLEVERTAP_TOKEN);
            if (ValidationUtils.notNullNonEmpty(cleverTapAccountId) && ValidationUtils.notNullNonEmpty(cleverTapToken)) {
                cleverTapInstanceConfig = CleverTapInstanceConfig.createInstance(context, cleverTapAccountId, cleverTapToken);
                cleverTapInstanceConfig.setDebugLevel(AppConfig.getInstance().isDebug() ? CleverTapAPI.LogLevel.DEBUG : CleverTapAPI.LogLevel.OFF);
            } else {
                throw new WelraroException("CleverTap Account ID or CleverTap token is missing");
            }
        }
        return cleverTapInstanceConfig;
    }

    /**
     * Returns null when network logging is off or no config could be built. A WelraroException
     * thrown because the meta-data lacks the account ID or token is not caught, so it reaches the
     * caller.
     */
    private static CleverTapAPI getCleverTapInternal(Context context) {
        if (AppConfig.getInstance().isNetworkLogging()) {
            CleverTapInstanceConfig cTInstanceConfig = getCleverTapInstanceConfig(context);
            if (cTInstanceConfig != null) {
                return CleverTapAPI.instanceWithConfig(context, cTInstanceConfig);
            }
        }
        return null;
    }

    /**
     * Mutates and returns the caller's map when it is non-null, or returns a new HashMap for null.
     * Example: {"screen": "home"} gains App_Version_When_Fired (skipped when package info is null)
     * and Sdk_Version_When_Fired; any existing entries under those keys are overwritten.
     */
    private static Map<String, Object> insertAppAndSDKVersionInEventsHashMap(Map<String, Object> eventAttributes) {
        if (eventAttributes == null) {
            eventAttributes = new HashMap<>();
        }
        PackageInfo pInfo = WelraroLib.getAppPackageInfo();
        if (pInfo != null) {
            eventAttributes.put("App_Version_When_Fired", pInfo.versionName);
        }
        eventAttributes.put("Sdk_Version_When_Fired", WelraroLib.getVersion());
        return eventAttributes;
    }

    /**
     * Passes the event to the host app's analytics callback.
     *
     * @param event     Event name
     * @param eventData Custom data
     */
    public static void logEvent(String event, Map<String, Object> eventData) {
        if (!WelraroLib.isInitialized()) {
            return;
        }
        // Stamping happens before the callback check, so a map passed in gains the two keys even
        // when no callback is registered.
        eventData = insertAppAndSDKVersionInEventsHashMap(eventData);

        AnalyticsCallback analyticsCallback = WelraroLib.getAnalyticsCallback();
        if (analyticsCallback != null) {
            analyticsCallback.logEvent(event, eventData);
        }
    }

    /**
     * Calls getCleverTapInternal directly, so tokens are pushed even before enableCleverTapForSdk.
     * background selects the GCM registration call and otherwise the FCM one; both pass true as
     * the second argument.
     */
    static void pushDeviceTokenToCleverTap(Context context, String deviceToken, boolean background) {
        CleverTapAPI cleverTap = getCleverTapInternal(context);
        if (cleverTap != null) {
            if (background) {
                cleverTap.pushGcmRegistrationId(deviceToken, true);
            } else {
                cleverTap.pushFcmRegistrationId(deviceToken, true);
            }
        }
    }


    public static void pushEventsToCleverTap(String event, Map<String, Object> eventData) {
        if (!WelraroLib.isInitialized()) {
            return;
        }
        eventData = insertAppAndSDKVersionInEventsHashMap(eventData);


        // The event is dropped here when CleverTap is not enabled or not configured, although the
        // attributes have already been stamped.
        CleverTapAPI cleverTap = getCleverTap(WelraroLib.getAppContext());
        if (cleverTap != null) {
            cleverTap.pushEvent(event, eventData);
        }
    }

    /**
     * CleverTap is sent the event first, then the host callback. With a non-null map, both receive
     * the same object, stamped twice with identical values; with null, each step builds its own
     * map.
     */
    public static void sendEvent(String event, Map<String, Object> eventData) {
        pushEventsToCleverTap(event, eventData);
        logEvent(event, eventData);
    }

    /**
     * Forwards the clicked notification's extras as a notification-clicked event, or does nothing
     * when CleverTap is unavailable.
     */
    public static void sendNotificationDetails(Bundle extras) {
        CleverTapAPI cleverTap = getCleverTap(WelraroLib.getAppContext());
        if (cleverTap != null) {
            cleverTap.pushNotificationClickedEvent(extras);
        }
    }

    private static void setCTDeviceNetworkInfoReporting(boolean enabled) {
        CleverTapAPI cleverTap = getCleverTap(WelraroLib.getAppContext());
        if (cleverTap != null) {
            cleverTap.enableDeviceNetworkInfoReporting(enabled);
        }
    }

    /**
     * Sets a single user detail through CleverTap
     *
     * @param key   Key
     * @param value Value
     */
    public static void setUserDetail(String key, Object value) {
        // Wraps one key and value in a fresh map so both overloads share the same pushProfile
        // path; a null key or value is stored as given.
        Map<String, Object> userData = new HashMap<>();
        userData.put(key, value);
        setUserDetail(userData);
    }

    static void setUserDetail(Map<String, Object> userDetails) {
        CleverTapAPI cleverTap = getCleverTap(WelraroLib.getAppContext());
        if (cleverTap != null) {
            cleverTap.pushProfile(userDetails);
        }
    }
}
