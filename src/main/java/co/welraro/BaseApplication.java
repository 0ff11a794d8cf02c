/*
 * Application setup for the welraro SDK and the analytics libraries. onCreate registers the
 * messaging activity and notification icons, turns two preference flags on, and starts the SDK
 * with the stored or default API base. It then registers AppLifecycleTracker for both callback
 * kinds and starts Branch, Facebook, the crash and analytics setup, and Segment. The SDK's first
 * data sync reports back through a local broadcast carrying a true or false result. The SDK may
 * also pull setup data on its own through getClientSetupData.
 */
package co.welraro;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.InitDataCallback;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import co.welraro.messaging.WelraroMessagingActivity;
import co.welraro.util.DeviceUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class BaseApplication extends Application implements InitDataCallback {

    @Override
    public InitData getClientSetupData() {
        // Resolved afresh on each call, so a changed stored API base is picked up the next time
        // the SDK asks.
        String baseUrl = getApiBase();
        WelraroLib.setRunEnvironment(1);
        return AppLifecycleTracker.getInstance().createInitData(this, baseUrl);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initSdk, so the SDK already knows which activity to open for messaging when
        // it starts.
        WelraroLib.setClientMessagingActivityClass(WelraroMessagingActivity.class);

        // The per-channel small notification icons are only registered from Lollipop onward; older
        // devices get none set here.
        if (DeviceUtils.isLollipopOrHigher()) {
            WelraroLib.setNotificationSmallIconForBusiness("rechargechannel", R.drawable.ic_notification_recharge);
            WelraroLib.setNotificationSmallIconForBusiness("flightschannel", R.drawable.ic_notification_flight);
            WelraroLib.setNotificationSmallIconForBusiness("trainschannel", R.drawable.ic_notification_train);
            WelraroLib.setNotificationSmallIconForBusiness("aroundmechannel", R.drawable.ic_notification_nearby);
            WelraroLib.setNotificationSmallIconForBusiness("reminderschannel", R.drawable.ic_notification_reminders);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("WELRARO_PREFERENCES", MODE_PRIVATE);
        // Each flag is written only when it reads false or is missing, so after onCreate both
        // flags are always true.
        if (!sharedPreferences.getBoolean("prefs_key_is_smart_wallet_enabled", false)) {
            sharedPreferences.edit()
                    .putBoolean("prefs_key_is_smart_wallet_enabled", true)
                    .apply();
        }
        if (!sharedPreferences.getBoolean("prefs_key_is_referral_enabled", false)) {
            sharedPreferences.edit()
                    .putBoolean("prefs_key_is_referral_enabled", true)
                    .apply();
        }
        // The SDK is started before the lifecycle tracker is registered, so the first activity
        // start already finds an initialized SDK.
        initSdk(getApiBase());
        registerActivityLifecycleCallbacks(AppLifecycleTracker.getInstance());
        registerComponentCallbacks(AppLifecycleTracker.getInstance());
        io.branch.referral.Branch.getAutoInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AnalyticsInitializer.initAnalytics(this);

        // The Segment client records application lifecycle events with logging off, and becomes
        // the process-wide instance.
        com.segment.analytics.Analytics.Builder analyticsBuilder = new com.segment.analytics.Analytics.Builder(this, "YOUR_ANALYTICS_WRITE_KEY");
        analyticsBuilder.trackApplicationLifecycleEvents();
        analyticsBuilder.logLevel(com.segment.analytics.Analytics.LogLevel.NONE);
        com.segment.analytics.Analytics.setSingletonInstance(analyticsBuilder.build());
    }

    // The API base stored by SetEnvironmentActivity, else the default one.
    private String getApiBase() {
        String apiBase = WelraroPrefs.getApiBase(this); //Getting the derived api base
        // An empty stored value falls back to ApiConfig.baseUrl; a non-empty value such as one set
        // for testing replaces it.
        return apiBase.isEmpty() ? ApiConfig.baseUrl : apiBase;
    }

    /**
     * The notification setting is applied right after init, from the saved preference, before the
     * sync starts.
     */
    private void initSdk(String baseUrl) {
        InitData clientSetupData = AppLifecycleTracker.getInstance().createInitData(this, baseUrl);
        WelraroLib.init(clientSetupData);
        WelraroLib.setNotificationEnabled(WelraroPrefs.areNotificationsOn(this));
        // Listeners hear the sync result whether it succeeds or fails, as true or false under
        // "intent_key_welraro_sdk_init_result".
        WelraroLib.performInitialDataSync(new Callback<Boolean>() {
            @Override
            public void success(Boolean result) {
                broadcastInitResult(true);
            }

            @Override
            public void failure(WelraroException exception) {
                broadcastInitResult(false);
            }
        });
    }

    private void broadcastInitResult(boolean initialized) {
        // The stored username is reset to empty only for a logged-in user whose username has not
        // been updated once.
        if (WelraroLib.isUserLoggedIn() && !WelraroPrefs.isUsernameUpdatedOnce(this)) {
            WelraroPrefs.setUsername(this, "");
        }
        // LocalBroadcastManager keeps this broadcast inside the app's own process.
        Intent intent = new Intent("ai.welraro.android.sample.app.WELRARO_INIT");
        intent.putExtra("intent_key_welraro_sdk_init_result", initialized);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
