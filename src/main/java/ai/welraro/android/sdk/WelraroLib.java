/*
 * Holds the static entry point of the SDK, keeping process-wide state in its own static fields and
 * in the AppConfig, WelraroSingleton and WelraroCache singletons. A client calls init with
 * InitData: it loads optional extension and offline-bot modules by reflection, fills AppConfig,
 * reads manifest meta-data, registers lifecycle callbacks, opens the databases and finally marks
 * the library initialized. Many public methods check that flag first and then return a neutral
 * value, go through Validate.libInitialized, or report ERROR_LIBRARY_NOT_INITIALIZED to their
 * callback. User actions such as signUp, logout, updateUser and the initial sync delegate to
 * SignUpHelper, UserRequests and SyncManager and answer through Callback or AsyncListener objects.
 * A successful logout clears stored state and resets the flag, so the next init runs in full
 * again.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.local.cache.BusinessCache;
import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.ChatActivity;
import ai.welraro.android.sdk.messaging.MessagingActivity;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.SyncManager;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.DialogView;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.libraries.places.api.Places;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the Welraro SDK.
 * Use {@link WelraroLib} to initialize the library, sign up the {@link User}
 * with the Welraro server and synchronize app data.
 *
 * <p>
 * {@link WelraroLib#init(InitData)} has to be called first; the other functions
 * fail or return nothing while the library is not initialized.
 * </p>
 */

@Keep
public final class WelraroLib {
    private static final String TAG = "WelraroLib";

    /**
     * Run Environment Indicates if WelraroSDK should be run in the development/staging environment.
     */
    @SuppressWarnings("unused")
    @IntDef({RUN_ENVIRONMENT_STAGING, RUN_ENVIRONMENT_PRODUCTION})
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface RunEnvironment {}

    /**
     * Values of RunEnvironment; the chosen one is stored in runEnvironment by setRunEnvironment
     * and returned by getRunEnvironment.
     */
    public static final int RUN_ENVIRONMENT_STAGING = 0;
    public static final int RUN_ENVIRONMENT_PRODUCTION = 1;

    private static final String ERROR_MSG_LIB_NOT_INIT = "Please initialize library before utilizing any Welraro functionality";
    /**
     * Starts as production and changes only through setRunEnvironment, which stores any int
     * without checking it.
     */
    private static int runEnvironment = RUN_ENVIRONMENT_PRODUCTION;
    /**
     * Null means getMessagingActivityClass falls back to ChatActivity.
     */
    private static Class<? extends MessagingActivity> clientMessagingActivityClass;
    /**
     * Optional override returned by getSdkContext in place of the AppConfig context.
     */
    private static Context sdkContext;

    /**
     * The manifest value must be a string resource reference: initValuesFromMetadata reads it with
     * getInt and resolves the id through context.getString.
     */
    public static final String META_DATA_PROPERTY_CLIENT_ID = "ai.welraro.android.sdk.ClientId";
    /**
     * Read as a boolean with a default of true and stored as AppConfig network logging, which
     * setDebugEnabled checks before touching CleverTap logging.
     */
    public static final String META_DATA_PROPERTY_ENABLE_CLEVERTAP = "ai.welraro.android.sdk.EnableCleverTap";

    /**
     * META_DATA_PLACES_SDK_API_KEY is meta data tag name to be used to provide Google Places API key from calling app.
     */
    public static final String META_DATA_PLACES_SDK_API_KEY = "ai.welraro.places.sdk.api.key";

    public static final String META_DATA_PROPERTY_NOTIFICATION_ICON_SMALL = "ai.welraro.android.sdk.NotificationIconSmall";
    public static final String META_DATA_PROPERTY_NOTIFICATION_ICON_LARGE = "ai.welraro.android.sdk.NotificationIconLarge";

    /**
     * Class name and no-argument static factory method looked up by enableWelraroApiOptions; the
     * module is optional, so a missing class only logs.
     */
    private static final String EXTENSION_API_CLASS = "ai.welraro.android.sdk.extensions.ExtensionApiFactory";
    private static final String EXTENSION_NEW_INSTANCE = "getExtensionApi";

    private static final String OFFLINE_BOT_API_CLASS = "ai.welraro.android.sdk.offlinebot.OfflineBotApiFactory";
    private static final String OFFLINE_BOT_NEW_INSTANCE = "getOfflineBotApi";

    /**
     * Set only at the very end of a full init and cleared only in the success branch of logout.
     */
    static boolean initialized = false;
    private static AnalyticsCallback analyticsCallback;
    /**
     * Filled by the first successful lookup in getAppPackageInfo and reused after that.
     */
    private static PackageInfo appPackageInfo;
    /**
     * Created on the first setNotificationSmallIconForBusiness call, so it stays null until then.
     */
    private static Map<String, Integer> viaNameToDrawableResMap;

    /**
     * Loads the class by name, finds its declared no-argument method and invokes it with a null
     * receiver, so the method must be static. The returned object is stored by type, and one
     * object that implements both interfaces fills both slots. A missing class or method, a
     * non-static method (NullPointerException) or a throwing factory is caught and logged at debug
     * level, which leaves WelraroSingleton unchanged.
     */
    private static void enableWelraroApiOptions(String classNamespace, String methodName) {
        try {
            Class<?> clientApiClass = Class.forName(classNamespace);
            Method newInstanceMethod = clientApiClass.getDeclaredMethod(methodName);
            Object clientApiObject = newInstanceMethod.invoke(null);
            if (clientApiObject instanceof ExtensionApi) {
                WelraroSingleton.INSTANCE.setExtensionAPI((ExtensionApi) clientApiObject);
            }
            if (clientApiObject instanceof DialogView) {
                WelraroSingleton.INSTANCE.setOfflineBotService((DialogView) clientApiObject);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | NullPointerException |
                IllegalAccessException | InvocationTargetException ignored) {
            LogUtils.logD(TAG, "Extension module not found");
        }
    }

    /**
     * Should not be initialized
     */

    private WelraroLib() {

    }


    /**
     * Should be called in the actual client {@link Application}
     * This will initialize {@link AppConfig}
     * Which helps for initializing with Welraro APIs properly
     *
     * @param initData initialization data holder which contains base url to point with
     */
    @SuppressWarnings("unchecked")
    public static synchronized void init(InitData initData) {
        // Only the first successful call runs in full. Later calls take only the base URL (the
        // environment switch of SetEnvironmentActivity). The flag is reset only by a successful
        // logout, after which init runs in full again.
        if (initialized) {
            AppConfig.getInstance().setBaseUrl(initData.getBaseUrl());
            return;
        }
        ValidationUtils.notNull(initData, "InitData");
        // The extension module is loaded before anything else so that its API, if present, is in
        // WelraroSingleton by the time initializeDataBases and logout call getExtensionApi.
        enableWelraroApiOptions(EXTENSION_API_CLASS, EXTENSION_NEW_INSTANCE);

        // Only ApiOptions that are ExtCommunicationApi are kept, and others are ignored; if the
        // list holds several, the last one wins.
        if (initData.getApiOptionsList() != null) {
            for (ApiOptions apiOptions : initData.getApiOptionsList()) {
                if (apiOptions instanceof ExtCommunicationApi) {
                    WelraroSingleton.INSTANCE.setExtCommunicationApi((ExtCommunicationApi) apiOptions);
                }
            }
        }

        // AppConfig must hold the context before the steps below, because the language preference
        // write and the user checks further down read AppConfig.getInstance().getContext().
        final AppConfig config = AppConfig.getInstance();
        config.setContext(initData.getApplication());
        config.setGson(WelraroUtils.buildGson());
        config.setBaseUrl(initData.getBaseUrl());
        config.setDebug(initData.isDebugEnabled());
        // The notification sound from InitData is stored through setReserved.
        config.setReserved(initData.getNotificationSound());

        // The offline bot module is loaded after AppConfig is filled; an object it returns is kept
        // as the offline bot service when it is a DialogView.
        enableWelraroApiOptions(OFFLINE_BOT_API_CLASS, OFFLINE_BOT_NEW_INSTANCE);

        // Assign configurations from metadata if not set already
        initValuesFromMetadata(initData.getApplication());

        // Voice and TTS flags are copied on every full init, so values from a previous session are
        // overwritten.
        WelraroSingleton.INSTANCE.setVoiceEnabled(initData.isVoiceEnabled());
        WelraroSingleton.INSTANCE.setUseNativeTTS(initData.shouldUseNativeTTS());

        //check languagePreference from initData and if notNull set to prefs
        setImageLoadingService(initData);
        // A null or empty preference leaves any stored preference untouched; only a non-empty
        // value replaces it.
        if (ValidationUtils.notNullNonEmpty(initData.getLanguagePreference()))
            PrefUtils.setUserlanguagePreference(AppConfig.getInstance().getContext(), initData.getLanguagePreference());

        Application application = initData.getApplication();
        // One AppLifecycleManager instance receives both the component callbacks and the activity
        // lifecycle callbacks of the application.
        application.registerComponentCallbacks(AppLifecycleManager.getInstance());
        application.registerActivityLifecycleCallbacks(AppLifecycleManager.getInstance());

        // DatabaseHelper.init has to run before DatabaseHelper.getInstance is used in the branch
        // below.
        initializeDataBases(initData.getApplication());

        // Download taskbox icons only when a stored user exists.
        if (!PrefUtils.getUserId(AppConfig.getInstance().getContext()).isEmpty()
                && PrefUtils.getUser(AppConfig.getInstance().getContext()) != null) {
            // Reached only when PrefUtils holds both a non-empty user id and a stored user.
            ImageLoader.downloadTaskboxIcons(initData.getApplication());
        } else {
            // Otherwise check the existing Welraro DB
            // Get database path for checking existence
            final String databasePath = initData.getApplication().getDatabasePath("WelraroDB").getPath();
            final File dbFile = new File(databasePath);
            boolean exists = dbFile.exists() && !dbFile.isDirectory();

            if (exists) {
                DatabaseHelper helper = DatabaseHelper.getInstance();
                // Opening a writable handle first lets the helper run its open steps before its
                // version is read.
                helper.getWritableDatabase();
                // Recreate the tables only in case the DB version is 14
                if(helper.getDbVersion() == 14) {
                    // Drops the legacy tables and then rebuilds the schema by calling onCreate on
                    // a readable handle of the same database.
                    helper.dropLegacyTables();
                    helper.onCreate(helper.getReadableDatabase());
                }
            }
        }

        SignUpHelper.fetchAdvertisingId(initData.getApplication());
        BusinessCache.getInstance().refreshBusinesses();
        // Set last, so an exception earlier in init, such as a missing Places key, leaves the
        // library uninitialized and the next call runs the full path again.
        initialized = true;
    }

    /**
     * Reads configuration values from client AndroidManifest meta data, if not already read from app code
     *
     * @param context App context to access meta data from Package Manager
     */
    private static void initValuesFromMetadata(Context context) {
        // When no ApplicationInfo or no meta-data bundle is available, nothing is read and Places
        // is not initialized.
        ApplicationInfo applicationInfo = AndroidUtils.getApplicationInfo();
        if (applicationInfo != null && applicationInfo.metaData != null) {
            AppConfig config = AppConfig.getInstance();
            // Values set from app code win: the client id is read only while AppConfig has none.
            if (config.getClientId() == null) {
                config.setClientId(context.getString(applicationInfo.metaData.getInt(META_DATA_PROPERTY_CLIENT_ID)));
            }
            // -1 marks an unset icon, and -1 is also the default when the tag is absent, so a
            // missing tag keeps the icon unset.
            if (config.getSmallNotificationIcon() == -1) {
                config.setSmallNotificationIcon(applicationInfo.metaData.getInt(META_DATA_PROPERTY_NOTIFICATION_ICON_SMALL, -1));
            }
            if (config.getLargeNotificationIcon() == -1) {
                config.setLargeNotificationIcon(applicationInfo.metaData.getInt(META_DATA_PROPERTY_NOTIFICATION_ICON_LARGE, -1));
            }
            // Unlike the values above, this flag is overwritten on every call, defaulting to true.
            config.setNetworkLogging(applicationInfo.metaData.getBoolean(META_DATA_PROPERTY_ENABLE_CLEVERTAP, true));

            // A missing, empty or whitespace-only key throws WelraroException out of init; for
            // example "  " trims to empty and fails.
            String placesApiKey = applicationInfo.metaData.getString(META_DATA_PLACES_SDK_API_KEY, null);
            if (placesApiKey == null || placesApiKey.trim().isEmpty()) {
                throw new WelraroException("Invalid Places API key. Please add a valid API key in AndroidManifest.");
            }
            Places.initialize(context, placesApiKey);

        }
    }

    /**
     * Initializes the SDK database and the database of the extension module.
     */
    private static void initializeDataBases(Context context) {
        // Creates the SDK database helper and then lets the extension API create its own database
        // with the same context.
        DatabaseHelper.init(context);
        WelraroSingleton.INSTANCE.getExtensionApi().initDatabase(context);
    }

    /**
     * A null image service leaves whatever WelraroSingleton already holds.
     */
    private static void setImageLoadingService(InitData initData) {
        if (initData.getImageService() != null) {
            WelraroSingleton.INSTANCE.setImageService(initData.getImageService());
        }
    }

    /**
     * Signs up a {@link User} with Welraro Bots Servers
     *
     * @param signUpData   sign up data of the user
     * @param userCallback callback to check success response
     */
    public static void signUp(SignUpData signUpData, final Callback<User> userCallback) {
        // validateBeforeSignUp has already reported the failure to the callback when it returns
        // false.
        if (!validateBeforeSignUp(userCallback)) {
            return;
        }

        // A stored user id takes the legacy restore path, and signUpData is not examined at all in
        // that case.
        if(!PrefUtils.getUserId(AppConfig.getInstance().getContext()).isEmpty()) {
            SignUpHelper.restoreLegacyUser(AppConfig.getInstance().getContext(), userCallback);
            return;
        }
        // Work on a copy of the request data
        ValidationUtils.notNull(signUpData, "SignUpData");
        signUpData = new SignUpData.Builder(signUpData).build();

        // Email is optional: null or empty skips the check, while a non-empty value must match
        // Patterns.EMAIL_ADDRESS, so "user@" fails with ERROR_ILLEGAL_ARGUMENT and no request is
        // sent.
        if (ValidationUtils.notNullNonEmpty(signUpData.userEmail) && !Patterns.EMAIL_ADDRESS.matcher(signUpData.userEmail).matches()) {
            userCallback.failure(new WelraroException(WelraroException.ERROR_ILLEGAL_ARGUMENT, "User's email is invalid please validate user email before calling signUp"));
        } else {
            SignUpHelper.signUp(signUpData, userCallback);
        }
    }

    /**
     * Uses the application context, and passes true as the third argument, the same value as
     * setGcmDeviceToken.
     */
    public static void setDeviceToken(Context context, String deviceToken) {
        SignUpHelper.registerDeviceToken(context.getApplicationContext(), deviceToken, true);
    }

    public static void setGcmDeviceToken(Context context, String deviceToken) {
        SignUpHelper.registerDeviceToken(context.getApplicationContext(), deviceToken, true);
    }

    /**
     * The only token setter that passes false as the third argument to registerDeviceToken.
     */
    public static void setFcmDeviceToken(Context context, String deviceToken) {
        SignUpHelper.registerDeviceToken(context.getApplicationContext(), deviceToken, false);
    }

    /**
     * Signs Out a {@link User} and deletes required async items from Preferences
     */
    public static void logout(final Callback<Boolean> callback) {
        // Local cleanup runs only after the server deactivation succeeds; on failure nothing is
        // cleared, the flag stays set and the error is passed on unchanged.
        UserRequests.deactivateUser(new Callback<Boolean>() {
            @Override
            public void success(Boolean object) {
                Validate.libInitialized();
                // The extension logs out first, while preferences still hold the session data it
                // may need.
                WelraroSingleton.INSTANCE.getExtensionApi().logout(AppConfig.getInstance().getContext());
                PrefUtils.clear(AppConfig.getInstance().getContext());
                DatabaseHelper.getInstance().clearFormsAndBusinesses(); //Clear only forms and businesses
                ((NotificationManager)AppConfig.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                // After clearing notifications, the messaging connection is disconnected and both
                // in-memory singletons are emptied before the unread count is recomputed.
                MqttConnection.getInstance(AppConfig.getInstance().getContext()).disconnect();
                WelraroCache.INSTANCE.clearAll();
                WelraroSingleton.INSTANCE.clearAll();
                ChatHelper.updateUnreadCount();
                // With the flag cleared, isUserLoggedIn and other guarded methods report the
                // library as not initialized until init runs again.
                initialized = false;
                callback.success(true);
            }

            @Override
            public void failure(WelraroException exception) {
                callback.failure(exception);
            }
        });
    }

    public static void updateUserToken(String authCode, String authId, String authType, Callback<Boolean> userCallback) {
        // isUserLoggedIn already includes the initialized flag, so the not-initialized error is
        // chosen first; for example, an initialized library with an empty stored user id gets the
        // not-logged-in message. A null callback makes both cases return silently.
        boolean userLoggedIn = isUserLoggedIn();
        if (!initialized || !userLoggedIn) {
            if (userCallback != null) {
                if (!initialized) {
                    userCallback.failure(new WelraroException(WelraroException.ERROR_LIBRARY_NOT_INITIALIZED, ERROR_MSG_LIB_NOT_INIT));
                } else if (!userLoggedIn) {
                    userCallback.failure(new WelraroException(getAppContext().getString(R.string.welraro_user_not_logged)));
                }
            }
            return;
        }

        UserRequests.linkAuthAccount(authCode, authId, authType, userCallback);
    }


    /**
     * Indicates if the library is initialized or not.
     * Please make sure to use {@link #init(InitData)} method properly to ensure that {@link WelraroLib}
     * initialization happens properly i.e {@link WelraroLib#isInitialized()} this method returns true
     *
     * @return {@code true} if initialized else {@code false}
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebugEnabled() {
        return AppConfig.getInstance().isDebug();
    }

    public static boolean isNotificationEnabled() {
        // Returns false before init, whatever the stored preference says.
        return initialized && PrefUtils.isNotificationEnabled(AppConfig.getInstance().getContext());
    }

    public static void setNotificationEnabled(boolean isEnabled) {
        // Before init the call is silently ignored and nothing is stored.
        if (!initialized) {
            return;
        }
        PrefUtils.setNotificationEnabled(AppConfig.getInstance().getContext(), isEnabled);
    }

    public static Context getAppContext() {
        // Validate.libInitialized runs before the context is read.
        Validate.libInitialized();
        return AppConfig.getInstance().getContext();
    }

    public static PackageInfo getAppPackageInfo() {
        if (!initialized)
            return null;

        // A NameNotFoundException leaves the cache null, so the next call tries the lookup again.
        if (appPackageInfo == null) {
            final String appPackageName = AppConfig.getInstance().getContext().getPackageName();
            try {
                appPackageInfo = AppConfig.getInstance().getContext().getPackageManager()
                        .getPackageInfo(appPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appPackageInfo;
    }

    public static String getBaseUrl() {
        return AppConfig.getInstance().getBaseUrl();
    }

    public static String getClientId() {
        return AppConfig.getInstance().getClientId();
    }

    public static boolean isUserLoggedIn() {
        // All three must hold: initialized, a non-empty stored user id and a cached user; after a
        // successful logout the flag is cleared, so this returns false.
        return initialized && !PrefUtils.getUserId(AppConfig.getInstance().getContext()).isEmpty() && WelraroCache.INSTANCE.getUser() != null;
    }

    /**
     * @return Logged in user if the user has been signed up else null
     */
    public static User getUser() {
        if (!initialized) return null;

        // Returns a new User built from the cached one, not the cached instance itself.
        User user = WelraroCache.INSTANCE.getUser();
        if (user != null)
            return new User.Builder(user).build();
        else
            return null;
    }

    @RunEnvironment
    public static int getRunEnvironment() {
        return runEnvironment;
    }

    public static void setDebugEnabled(boolean isDebugEnabled) {
        AppConfig.getInstance().setDebug(isDebugEnabled);

        //Enables clevertap logging depending upon the isDebugEnabled flag
        if (AppConfig.getInstance().isNetworkLogging()) {
            CleverTapAPI.setDebugLevel(isDebugEnabled ? 1 : 0);
        }
    }

    /**
     * <p>
     * Set environment for the SDK to run in. Needs to be one of:
     * {@code WelraroLib.RUN_ENVIRONMENT_STAGING}
     * or
     * {@code WelraroLib.RUN_ENVIRONMENT_PRODUCTION}
     *
     * @param environment {@code WelraroLib.RUN_ENVIRONMENT_STAGING} or {@code WelraroLib.RUN_ENVIRONMENT_PRODUCTION}
     */
    public static void setRunEnvironment(@RunEnvironment int environment) {
        WelraroLib.runEnvironment = environment;
    }

    public static void setClientMessagingActivityClass(Class<? extends MessagingActivity> clientMessagingActivityClass) {
        WelraroLib.clientMessagingActivityClass = clientMessagingActivityClass;
    }

    public static Class<? extends MessagingActivity> getMessagingActivityClass() {
        // Returns the client class when one was registered, else ChatActivity.
        return clientMessagingActivityClass != null ? clientMessagingActivityClass : ChatActivity.class;
    }

    /**
     * Sets sdk context. If set, getSdkContext() returns it,
     * else it returns the context from {@link AppConfig#getContext()}
     *
     * @param context (Sets the activity context)
     */
    public static void setSdkContext(Context context) {
        sdkContext = context;
    }

    public static Context getSdkContext() {
        Validate.libInitialized();
        // Validation runs first, so even with an override set this still goes through
        // Validate.libInitialized.
        return sdkContext == null ? AppConfig.getInstance().getContext() : sdkContext;
    }

    public static void setAnalyticsCallback(AnalyticsCallback callback) {
        analyticsCallback = callback;
    }

    public static AnalyticsCallback getAnalyticsCallback() {
        return analyticsCallback;
    }

    public static void performInitialDataSync(final Callback<Boolean> callback) {
        if(!initialized) {
            if(callback != null) {
                callback.failure(new WelraroException(WelraroException.ERROR_LIBRARY_NOT_INITIALIZED, ERROR_MSG_LIB_NOT_INIT));
            }
            return;
        }
        final long startTime = System.currentTimeMillis();
        // Syncs only when no user is logged in and the sync has not been marked done; otherwise it
        // reports success at once without syncing.
        if (!isUserLoggedIn() && !PrefUtils.isInitialDataSyncDone(AppConfig.getInstance().getContext())) {
            SyncManager.runSyncTasks(new AsyncListener<Boolean>() {
                @Override
                public void onResponse(final Boolean result) {
                    if (WelraroLib.isDebugEnabled()) {
                        // Elapsed time in seconds, for example 2500 ms logs "Success:\n2.5sec".
                        final float timeDiff = (System.currentTimeMillis() - startTime) / 1000F;
                        final String message = "Success:\n" + timeDiff + "sec";
                        Log.d(TAG, "Sync time: " + message);
                    }
                    // The done mark is written only on success, so after an error the next call
                    // runs the sync again.
                    PrefUtils.setInitialDataSyncDone(AppConfig.getInstance().getContext());
                    if (callback != null) {
                        callback.success(true);
                    }
                }

                @Override
                public void onError(WelraroException error) {
                    // Errors are logged through AnalyticUtils before the callback sees them.
                    AnalyticUtils.logException(error);
                    if (callback != null) {
                        callback.failure(error);
                    }
                }
            }, SyncManager.SyncType.BUSINESS, SyncManager.SyncType.FORM,
                    SyncManager.SyncType.TASK);
        } else if (callback != null) {
            callback.success(true);
        }
    }

    public static void updateUserLanguagePreference(String languagePreference, final Callback<String> userCallback) {
        // A null or empty preference returns without calling the callback at all.
        if (!ValidationUtils.notNullNonEmpty(languagePreference))
            return;
        // Wraps the callback so a null userCallback is tolerated on both success and failure.
        UserRequests.updateLanguage(languagePreference, new Callback<String>() {
            @Override
            public void success(String languagePreference) {
                if (userCallback != null) {
                    userCallback.success(languagePreference);
                }
            }

            @Override
            public void failure(WelraroException exception) {
                if (userCallback != null) {
                    userCallback.failure(exception);
                }
            }
        });
    }

    public static String getUserLanguagePreference(Context context) {
        return PrefUtils.getUserLanguagePreference(context);
    }

    public static void syncUserCustomData(HashMap<String, String> customData, Callback<Boolean> callback) {
        // Sends only for a logged-in user; otherwise the error says whether init or login is
        // missing, and a null callback gets nothing.
        if (isUserLoggedIn()) {
            UserRequests.updateCustomData(customData, callback);
        } else if(callback != null) {
            if(!initialized) {
                callback.failure(new WelraroException(WelraroException.ERROR_LIBRARY_NOT_INITIALIZED, ERROR_MSG_LIB_NOT_INIT));
            } else {
                callback.failure(new WelraroException(getAppContext().getString(R.string.welraro_user_not_logged)));
            }
        }
    }

    public static void setNotificationSmallIconForBusiness(String viaName, int drawableId) {
        if(viaNameToDrawableResMap == null) {
            viaNameToDrawableResMap = new HashMap<>();
        }
        // A later call with the same viaName replaces the earlier drawable id.
        viaNameToDrawableResMap.put(viaName, drawableId);
    }

    public static Integer getNotificationSmallIconForBusiness(String viaName) {
        // Returns null both for an unknown viaName and before any icon was registered.
        return viaNameToDrawableResMap != null ? viaNameToDrawableResMap.get(viaName) : null;
    }

    private static boolean validateBeforeSignUp(Callback<User> userCallback) {
        // Reports the not-initialized error through the callback and returns false; otherwise it
        // requires a non-null callback and returns true.
        if (!initialized) {
            userCallback.failure(new WelraroException(WelraroException.ERROR_LIBRARY_NOT_INITIALIZED, ERROR_MSG_LIB_NOT_INIT));
            return false;
        }
        ValidationUtils.notNull(userCallback, "userCallback");
        return true;
    }

    public static String getVersion() {
        // A fixed string, available whether or not the library is initialized.
        return "6.2.0_62183";
    }

    /**
     * Updates the {@link User}.
     * If {@link WelraroLib#signUp(SignUpData, Callback)} is not yet invoked then calls back with an error
     *
     * @param userUpdateRequest   User Data to be updated for the current User
     * @param userCallback Callback to handle response
     */
    public static void updateUser(User userUpdateRequest, final Callback<User> userCallback) {
        // Uses the synchronized isInitialized, then requires a cached user before sending the
        // update.
        if (!isInitialized()) {
            if (userCallback != null) {
                userCallback.failure(new WelraroException(WelraroException.ERROR_LIBRARY_NOT_INITIALIZED, ERROR_MSG_LIB_NOT_INIT));
            }
            return;
        }
        if (WelraroCache.INSTANCE.getUser() == null && userCallback != null) {
            userCallback.failure(new WelraroException("User has been not created once! Please sign up first to create user"));
            return;
        }

        UserRequests.updateUser(getAppContext(), userUpdateRequest, userCallback);
    }
}
