/*
 * Tracks the app's activities through one shared instance that receives both activity lifecycle
 * and memory-trim callbacks, and uses these transitions to move the SDK between foreground and
 * background. The first activity created after the library is initialized downloads resources and
 * creates the notification channel. Created, resumed and paused activities are reported to
 * CleverTap when network logging is on. The inBackground flag links onActivityStarted to
 * onTrimMemory: a UI-hidden trim sets it and, if MQTT is connected, schedules a MqttCheckService
 * alarm one minute out; the next start clears the flag, cancels that alarm, marks the user online
 * and runs sync tasks.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.mqtt.MqttCheckService;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.SyncManager;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Implementation of {@link Application.ActivityLifecycleCallbacks} to keep
 * track of running activitivies of the app and create notification channels
 */
@SuppressWarnings("deprecation")
class AppLifecycleManager implements
        Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Created eagerly as the single instance, so every callback reads and writes the same
     * foreground/background flags below.
     */
    private static AppLifecycleManager instance = new AppLifecycleManager();
    /**
     * Held weakly so that keeping the last resumed activity does not keep it alive; onTrimMemory
     * uses it for a context and checks get() for null first.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Starts true, so the first onActivityStarted after login counts as coming to the foreground;
     * it is package-private, so other classes in the package can read or set it.
     */
    boolean inBackground = true;
    /**
     * Guards the one-time resource download and channel creation; it is set only after both calls
     * return, so an exception in either leaves it false and both run again on the next activity
     * creation.
     */
    private boolean notificationChannelCreated = false;

    private AppLifecycleManager() {}

    public static AppLifecycleManager getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Nothing happens before the library is initialized, channel setup included, so an
        // activity created earlier does not set notificationChannelCreated.
        if (WelraroLib.isInitialized()) {
        	if (!notificationChannelCreated) {
				ImageLoader.downloadResources(activity.getApplicationContext());
				createNotificationChannel(activity);
				notificationChannelCreated = true;
			}
            // Channel setup above runs whether or not network logging is on; only the CleverTap
            // reporting below is skipped when it is off.
            if (!AppConfig.getInstance().isNetworkLogging()) {
                return;
            }
            CleverTapAPI.setAppForeground(true);
            final CleverTapAPI cleverTap = AnalyticsManager.getCleverTap(activity.getApplicationContext());
            if (cleverTap == null) {
                return;
            }
            // Each CleverTap call has its own try, so a failure while pushing the notification
            // event still lets the deep link from the launching intent be pushed.
            try {
                cleverTap.event.pushNotificationEvent(activity.getIntent().getExtras());
            } catch (Throwable e) {
                AnalyticUtils.logException(new Throwable("AppManager::onActivityCreated::cleverTap.event.pushNotificationEvent" + "\n" + e.getMessage()));
            }
            try {
                cleverTap.pushDeepLink(activity.getIntent().getData());
            } catch (Throwable e) {
                AnalyticUtils.logException(new Throwable("AppManager::onActivityCreated::cleverTap.pushDeepLink" + "\n" + e.getMessage()));
            }
        }
    }

    /**
     * Creates the notification channel on Android O and above
     * @param context Application Context
     */
    private void createNotificationChannel(Context context) {
        // NotificationChannel exists only on API 26+

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(StringRes.welraro_notification_channel_title);
            String id = context.getString(StringRes.welraro_notification_channel_id);
            // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as
            // heads-up, and VISIBILITY_PUBLIC below shows their full content on the lock screen;
            // creating a channel whose id already exists updates it rather than adding a second
            // one.
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            channel.setDescription(context.getString(StringRes.welraro_notification_channel_desc));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The foreground work below runs only for a logged-in user on an initialized library.
        if (!WelraroLib.isInitialized() || !WelraroLib.isUserLoggedIn()) {
            return;
        }
        // Starting another activity while already in the foreground returns here, so the work
        // below runs once per return from the background.
        if (!inBackground) {
            return;
        }

        inBackground = false;
        Context context = activity.getApplicationContext();
        Intent mqttServiceIntent = new Intent(context, MqttCheckService.class);
        // Built with the same service intent and request code as in onTrimMemory, so this
        // PendingIntent matches and cancel removes the MQTT check alarm scheduled when the app
        // went to the background.
        PendingIntent pendingIntent = PendingIntent.getService(activity, 101, mqttServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        final Location location = WelraroSingleton.INSTANCE.getUserLocation();
        if (location != null) {
            // Age of the cached fix in milliseconds; for example, a fix taken 45 minutes ago gives
            // 2,700,000, which is over 1,800,000, so the refresh flag is set.
            long diff = System.currentTimeMillis() - location.getTime();
            //Refreshing user location if cached location is older than 30 minute
            if (diff > 1800000L) {
                WelraroSingleton.INSTANCE.setShouldRefreshLocation(true);
            }
        }
        WelraroSingleton.INSTANCE.setUserOnline(true);
        ChatService.syncUnreadMessages();
        // Banners and addresses are synced in the listener, only after the business, form, task
        // and form-autofill sync tasks report back; the success value is not checked.
        SyncManager.runSyncTasks(new AsyncListener<Boolean>() {
            @Override
            public void onResponse(Boolean success) {
                WelraroSingleton.INSTANCE.getExtensionApi().syncBanners();
                WelraroSingleton.INSTANCE.getExtensionApi().syncAddresses();
            }
        }, SyncManager.SyncType.BUSINESS, SyncManager.SyncType.FORM, SyncManager.SyncType.TASK, SyncManager.SyncType.FORMAUTOFILLDATA);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Stored before the initialization check, so onTrimMemory and onActivityPaused have a
        // resumed activity even if the library was not initialized at resume time.
        currentActivity = new WeakReference<>(activity);
        if (!WelraroLib.isInitialized()) {
            return;
        }
        if (!AppConfig.getInstance().isNetworkLogging()) {
            return;
        }
        final CleverTapAPI cleverTap = AnalyticsManager.getCleverTap(activity);
        if (cleverTap == null) {
            return;
        }
        // Uses the static CleverTap call; the instance fetched above only confirms that CleverTap
        // is available.
        CleverTapAPI.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!WelraroLib.isInitialized()) {
            return;
        }
        // Returns when no activity has been resumed yet, so there is no earlier resume for this
        // pause to pair with.
        if (currentActivity == null) {
            return;
        }
        if (!AppConfig.getInstance().isNetworkLogging()) {
            return;
        }
        final CleverTapAPI cleverTap = AnalyticsManager.getCleverTap(activity);
        if (cleverTap == null) {
            return;
        }
        CleverTapAPI.onActivityPaused();

    }

    @Override
    public void onTrimMemory(int level) {
        if (!WelraroLib.isInitialized() || !WelraroLib.isUserLoggedIn()) {
            return;
        }
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI is hidden, and here it is the
        // only signal that marks the app as backgrounded; other trim levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            inBackground = true;
            WelraroSingleton.INSTANCE.setUserOnline(false);
            if (currentActivity != null) {
                try {
                    // The check alarm is scheduled only while MQTT is connected; any exception
                    // raised while scheduling is logged, so it does not propagate out of the
                    // system callback.
                    if (currentActivity.get() != null && MqttConnection.getInstance(currentActivity.get()).isConnected()) {
                        Intent mqttServiceIntent = new Intent(currentActivity.get().getApplicationContext(), MqttCheckService.class);
                        PendingIntent pendingIntent = PendingIntent.getService(currentActivity.get(),
                                101, mqttServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        // Wall-clock trigger time one minute (60,000 ms) from now, matching the
                        // RTC_WAKEUP alarm type.
                        long time = System.currentTimeMillis() + 60000;
                        AlarmManager alarmManager = (AlarmManager) currentActivity.get().getSystemService(Context.ALARM_SERVICE);
                        // Chooses the most exact alarm the platform offers:
                        // setExactAndAllowWhileIdle can fire during Doze on API 23+, setExact is
                        // exact on API 19+, and plain set may be batched by the system.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                        }
                    }
                } catch (Exception e) {
                    AnalyticUtils.logException(e);
                }
            }
        }
    }

    /**
     * No action; onTrimMemory is the only ComponentCallbacks2 callback this class uses.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Builds one CleverTap property map with the language code, the Play services version and,
     * when a cached user exists, identity, name and optional phone; whether that user exists also
     * decides if CleverTap network reporting is enabled or disabled.
     */
    void sendUserDetails(Context context) {
        final User user = WelraroCache.INSTANCE.getUser();
        // Map to store user details
        final Map<String, Object> propMap = new HashMap<>();
        try {
            // getISO3Language throws MissingResourceException when the locale has no three-letter
            // code, and in that case "n/a" is stored instead.
            propMap.put("User_Language_Code", Locale.getDefault().getISO3Language());
        } catch (MissingResourceException e) {
            propMap.put("User_Language_Code", "n/a");
        }

        // If user is already logged-In then enable CT for network logging and send already stored user details to CT
        if (user != null) {
            //Setting Attribute in map so that it can sent to CleverTap/
            propMap.put("Identity", PrefUtils.getUsername(context));
            propMap.put("Name", user.getName());
            final String phone = user.getPhone();
            if (ValidationUtils.notNullNonEmpty(phone)) {
                propMap.put("Phone", phone);
            }
            AnalyticsManager.enableCTNetworkReporting();
        } else {
            AnalyticsManager.disableCTNetworkReporting();
        }

        try {
            // Looks up the installed Google Play services package; when it is absent, the lookup
            // failure is logged and the version is recorded as "NA".
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            propMap.put("PlayServices_Version", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticUtils.logException(e);
            propMap.put("PlayServices_Version", "NA");
        }

        // Sent in both branches, so sessions with no cached user still report the language and
        // Play services version.
        AnalyticsManager.setUserDetail(propMap);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
