/*
 * Stores and reads app state in one private SharedPreferences file: the user's profile, onboarding
 * and tutorial flags, notification settings, sync timestamps, referral data and cached experts.
 * `init` must run before anything else, because it sets the static `mPrefs` and the single
 * `mEditor` that every method reads through. Many setters stage changes on that shared `mEditor`
 * and call `apply()`, while others open a fresh editor with `mPrefs.edit()`, and a few use
 * `commit()` to write synchronously. Some keys are built per id by joining a prefix with an
 * expert, channel or category id. `setVerified` and `setBusinessesChattedWith` also push their
 * values to `User`, `Once` and `Analytics`.
 */
package co.welraro.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.expert.Expert;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {

    /**
     * Every key below lives in this one file, so `logout`'s `clear()` wipes all of them, including
     * the keys built per id.
     */
    private static final String FILE = "WELRARO_PREFERENCES";
    private static final String USERNAME = "USERNAME";
    private static final String EMAIL = "EMAIL";
    private static final String NAME = "NAME";
    private static final String PASSWORD = "PASSWORD";
	private static final String PHONE_NUMBER = "USER_PHONE";
    private static final String USER_ID = "USER_ID";
    private static final String USER_IMAGE = "PROFILE_PHOTO";
    private static final String LAST_AUTORECEIVED_MESSAGE = "LAST_AUTO_RECEIVED_MESSAGE";
    private static final String SHOW_SECOND_MESSAGE_106 = "SHOW_SECOND_MESSAGE_1.0.6";
    private static final String USER_ATTRIBUTES_INITIALIZED = "USER_ATTRIBUTES_INITIALIZED";
    private static final String PREFS_KEY_WALLET_CREATION = "prefs_key_wallet_creation";
    private static final String PREFS_KEY_PAYMENT_COMPLETED_CHAT_IDS = "prefs_key_payment_completed_chat_ids";
    public static final String QR_TUTORIAL_SHOWN = "qr_tutorial_shown";
    private static final String TEMP_USER_ID = "TEMP_USER_ID";
    private static final String IS_TEMP_USER_ID_SYNC = "IS_TEMP_USER_ID_SYNC";
    private static final String IS_USER_INTEREST_VERIFIED = "IS_USER_INTEREST_VERIFIED";
    private static final String IS_USER_INTEREST_TUTORIALS_SHOWN = "IS_USER_INTEREST_TUTORIALS_SHOWN";
    /**
     * The stored string, not the constant's name, is the real key; changing any of these strings
     * leaves values already saved under the old string unreachable.
     */
    private static final String IS_ENV_CHOOSE_SHOWN = "IS_USER_INTEREST_CLJ_SHOWN";
    private static final String IS_OPT_VERIFIED = "IS_OPT_VERIFIED";
    private static final String VERIFIED = "VERIFIED";
    private static final String IS_PROFILE_VERIFIED = "IS_PROFILE_VERIFIED";
    private static final String IS_FAVOURITE_SORTED = "IS_FAVOURITE_SORTED";
    private static final String IS_PERSONALISE_MESSAGE_SHOWN = "IS_PERSONALISE_MESSAGE_SHOWN";
    private static final String CHAT_SCREEN_TUTORIAL_SHOWN = "CHAT_SCREEN_TUTORIAL_SHOWN";
    private static final String SHOULD_SHOW_SKIP = "SHOULD_SHOW_SKIP";
    private static final String IS_NEW_USER = "IS_NEW_USER";
    private static final String APP_VERSION = "APP_VERSION";
    private static final String AUTOFAVORITED_APPS = "AUTOFAVORITED_APPS";
    private static final String STORE_CACHED_EXPERT = "STORE_CACHED_EXPERT";
    private static final String NOTIFICATIONS_ON_OFF = "NOTIFICATIONS_ON_OFF";
    private static final String NOTIFICATIONS_SOUND = "NOTIFICATIONS_SOUND";
    private static final String NOTIFICATIONS_VIBRATION = "NOTIFICATIONS_VIBRATION";
    private static final String REFERRAL_STRING = "REFERRAL_STRING";
    /**
     * This same string is also used as the user-detail name sent to `Analytics` in
     * `setBusinessesChattedWith`.
     */
    private static final String BUSINESSES_CHATTED_WITH = "BUSINESSES_CHATTED_WTH";
    private static final String FIRST_DATA_SAVE_COMPLETE = "FIRST_DATA_SAVE_COMPLETE";
    private static final String RESPONSE_TIME = "RESPONSE_TIME";
    private static final String HAS_RATED = "HAS_RATED";
    private static final String FAQ_LAST_SYNC = "FAQ_LAST_SYNC";
    /**
     * Used as a prefix, with the channel id appended, e.g. "entering_channel_first_time_7" for
     * channel 7.
     */
    private static final String ENTERING_CHANNEL_FIRST_TIME = "entering_channel_first_time_";
    private static final String SINCE_UNREAD_SYNC = "SINCE_UNREAD_SYNC";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION_CODE = "appVersion";
    private static final String HAS_SYNC_ALARM_BEEN_SET = "HAS_SYNC_ALARM_BEEN_SET";
    private static final String HAS_SYNC_ALARM_FIRED = "HAS_SYNC_ALARM_FIRED";
    private static final String TURN_LOCATION_ON = "Turn_Location_On";
    private static final String LAST_BMS_LINKED_OPEN = "last_bms_linked_open";
    private static final String PREF_KEY_FAVOURITED_TASKS = "pref_key_favourited_tasks";
    private static final String LAST_BUSINESS_DATA_SYNC_TIME = "last_business_data_sync_time";
    private static final String LAST_FORMS_DATA_SYNC_TIME = "last_forms_data_sync_time";
    private static final String LAST_TASKS_DATA_SYNC_TIME = "last_tasks_data_sync_time";
    private static final String LAST_BANNERS_DATA_SYNC_TIME = "last_banners_data_sync_time";
    private static final String SHOW_MESSAGING_MENU_AB_TEST = "show_messaging_menu_ab_test";
    private static final String SHOULD_SHOW_INBOX_EXPERIMENT = "should_show_inbox_experiment";
    private static final String REFERRAL_TEXT = "referral_text";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String REFERRAL_SHARE_COPY = "referral_share_copy";
    private static final String VIA_NAME = "via_name";
    /**
     * Public so other code can read or write this key directly through `getPrefs()`.
     */
    public static final String FIRST_MESSAGE_SENT = "FIRST_MESSAGE_SENT";
    public static final String SHOWN_MI_ERROR_SCREEN = "shown_mi_error_screen";
    private static final String SYNCUNREAD_BACKOFF_COUNT = "SYNCUNREAD_BACKOFF_COUNT";
    private static final String USE_REFERRAL_CODE = "use_referral_code";
    private static final String USER_USED_CODE = "user_used_code";
    private static final String PREFS_KEY_WALLET_TERMS_SHOWN = "prefs_key_wallet_terms_shown";
    private static final String HAS_APP_VERSION_CODE_CHANGED = "HAS_APP_VERSION_CODE_CHANGED";
    private static final String REFERRAL_SHARE_URL = "referral_share_url";

    private static final String LAST_NUMBER_TRANSACTION = "last_number_transaction";

    /**
     * Null until `init` runs, and every accessor dereferences it.
     */
    private static SharedPreferences mPrefs;
    /**
     * One editor shared by all setters that use it, so whichever `apply()` runs next flushes every
     * change staged on it, not only its own method's put.
     */
    private static SharedPreferences.Editor mEditor;

    /**
     * The application context is used so the stored preferences never hold on to a short-lived
     * Activity context; call this once at startup before any getter or setter.
     */
    public static void init(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    /**
     * The caller's `type` string is used as the key as given, so it must not equal any other key
     * in this file or it will overwrite that value.
     */
    public static void setTaskPreselected(String type, boolean isPreselected) {
        mEditor.putBoolean(type, isPreselected);
        mEditor.apply();

    }

    public static boolean isPreselected(String type) {
        return mPrefs.getBoolean(type, false);
    }

    /**
     * No getter for this count exists in this class; readers must use `getPrefs()` with the same
     * key.
     */
    public static void setBackoffCount(int count) {
        mEditor.putInt(SYNCUNREAD_BACKOFF_COUNT, count);
        mEditor.apply();
    }

    /**
     * Profile getters return "" when the key was never written or after `logout`.
     */
    public static String getUsername() {
        return mPrefs.getString(USERNAME, "");
    }

    public static void setUsername(String value) {
        mEditor.putString(USERNAME, value);
        mEditor.apply();
    }

    public static String getEmail() {
        return mPrefs.getString(EMAIL, "");
    }

    public static void setEmail(String value) {
        mEditor.putString(EMAIL, value);
        mEditor.apply();
    }

    public static String getName() {
        return mPrefs.getString(NAME, "");
    }

    public static void setName(String value) {
        mEditor.putString(NAME, value).apply();
    }

    // TODO: Is password being stored intentionally?
    public static String getPassword() {
        return mPrefs.getString(PASSWORD, "");
    }

    public static void setPassword(String value) {
        mEditor.putString(PASSWORD, value);
        mEditor.apply();
    }

    public static String getPhoneNumber() {
        return mPrefs.getString(PHONE_NUMBER, "");
    }

    public static void setPhoneNumber(String value) {
        mEditor.putString(PHONE_NUMBER, value).apply();
    }

    public static String getUserId() {
        return mPrefs.getString(USER_ID, "");
    }

    public static void setUserId(String value) {
        mEditor.putString(USER_ID, value);
        mEditor.apply();
    }

    public static String getProfilePhoto() {
        return mPrefs.getString(USER_IMAGE, "");
    }

    public static void setProfilePhoto(String value) {
        mEditor.putString(USER_IMAGE, value);
        mEditor.apply();
    }

    /**
     * Sets if skip should be shown
     */
    public static void setShouldShowSkip(boolean value) {
        mEditor.putBoolean(SHOULD_SHOW_SKIP, value);
        mEditor.apply();
    }

    /**
     * Defaults to null rather than "", so callers can tell an id that was never stored apart from
     * an empty one.
     */
    public static String getTempUserId() {
        return mPrefs.getString(TEMP_USER_ID, null);
    }

    public static void setTempUserId(String value) {
        mEditor.putString(TEMP_USER_ID, value).apply();
    }

    public static boolean getIsTempUserSync() {
        return mPrefs.getBoolean(IS_TEMP_USER_ID_SYNC, false);
    }

    public static void setIsTempUserSync(boolean isSync) {
        mEditor.putBoolean(IS_TEMP_USER_ID_SYNC, isSync);
        mEditor.apply();
    }

    public static void setUserInterestVerified(boolean isVerified) {
        mEditor.putBoolean(IS_USER_INTEREST_VERIFIED, isVerified);
        mEditor.apply();
    }

    public static boolean isVerified() {
        return mPrefs.getBoolean(VERIFIED, false);
    }

    /**
     * After staging and applying the flag, the same value is copied into `User.setUserHashed` and
     * `Once.setShownAutoMessage3_0`, so these three stay in step only when verification goes
     * through this method.
     */
    public static void setVerified(boolean isVerified) {
        mEditor.putBoolean(VERIFIED, isVerified);
        mEditor.apply();
        User.setUserHashed(isVerified);
        Once.setShownAutoMessage3_0(isVerified);
    }

    public static boolean isOTPVerified() {
        return mPrefs.getBoolean(IS_OPT_VERIFIED, false);
    }

    public static void setOTPVerified(boolean isOTPVerified) {
        mEditor.putBoolean(IS_OPT_VERIFIED, isOTPVerified).apply();
    }

    public static boolean isProfileVerified() {
        return mPrefs.getBoolean(IS_PROFILE_VERIFIED, false);
    }

    public static void setProfileVerified(boolean isVerified) {
        mEditor.putBoolean(IS_PROFILE_VERIFIED, isVerified);
        mEditor.apply();
    }

    public static boolean isFavouriteSorted() {
        return mPrefs.getBoolean(IS_FAVOURITE_SORTED, false);
    }

    public static void setFavouriteSorted(boolean isSorted) {
        mEditor.putBoolean(IS_FAVOURITE_SORTED, isSorted);
        mEditor.apply();
    }

    public static boolean isPersonaliseMessageShown() {
        return mPrefs.getBoolean(IS_PERSONALISE_MESSAGE_SHOWN, false);
    }

    public static void setPersonaliseMessageShown(boolean isMessageShown) {
        mEditor.putBoolean(IS_PERSONALISE_MESSAGE_SHOWN, isMessageShown);
        mEditor.apply();
    }

    public static boolean isChatScreenTutorialShown() {
        return mPrefs.getBoolean(CHAT_SCREEN_TUTORIAL_SHOWN, false);
    }

    public static void setChatScreenTutorialShown(boolean isTutorialShown) {
        mEditor.putBoolean(CHAT_SCREEN_TUTORIAL_SHOWN, isTutorialShown);
        mEditor.apply();
    }


    /**
     * Gets if the skip should be shown
     *
     * @return If the skip should be shown
     */
    public static boolean shouldShowSkip() {
        return mPrefs.getBoolean(SHOULD_SHOW_SKIP, false);
    }

    public static boolean isInterestVerified() {
        return mPrefs.getBoolean(IS_USER_INTEREST_VERIFIED, false);
    }

    public static boolean isNewUser() {
        return mPrefs.getBoolean(IS_NEW_USER, false);
    }

    public static void setNewUser(boolean isNewUser) {
        mEditor.putBoolean(IS_NEW_USER, isNewUser);
        mEditor.apply();
    }

    public static void setShownSecondMessage106(boolean isMessageShown) {
        mEditor.putBoolean(SHOW_SECOND_MESSAGE_106, isMessageShown);
        mEditor.apply();
    }

    /**
     * `clear()` removes every key in the file, so afterwards the notification getters and
     * `isLocationSharingOn` fall back to true and the device token returns null.
     */
    public static void logout() {
        mEditor.clear();
        mEditor.apply();
    }

    /**
     * Defaults to true, so notifications count as on for a new install or after `logout`.
     */
    public static boolean getNotificationsOnOff() {
        return mPrefs.getBoolean(NOTIFICATIONS_ON_OFF, true);
    }

    public static void setNotificationsOnOff(boolean option) {
        mEditor.putBoolean(NOTIFICATIONS_ON_OFF, option);
        mEditor.apply();
    }

    public static boolean getNotificationsSound() {
        return mPrefs.getBoolean(NOTIFICATIONS_SOUND, true);
    }

    public static void setNotificationsSound(boolean option) {
        mEditor.putBoolean(NOTIFICATIONS_SOUND, option);
        mEditor.apply();
    }

    public static boolean getNotificationsVibration() {
        return mPrefs.getBoolean(NOTIFICATIONS_VIBRATION, true);
    }

    public static void setNotificationsVibration(boolean option) {
        mEditor.putBoolean(NOTIFICATIONS_VIBRATION, option);
        mEditor.apply();
    }

    /**
     * The key is the prefix joined with the id; for id 42 it becomes "RESPONSE_TIME42". The `""`
     * only forces string concatenation, and `getResponseTime` returns 0 for an id never set.
     */
    public static void setResponseTime(int expert_id, int responseTime) {
        mEditor.putInt(RESPONSE_TIME + "" + expert_id, responseTime);
        mEditor.apply();
    }

    public static int getResponseTime(int expert_id) {
        return mPrefs.getInt(RESPONSE_TIME + "" + expert_id, 0);
    }

    /**
     * The key is "FAQ_LAST_SYNC" plus the expert id; there is no matching getter here, so readers
     * must build the same key through `getPrefs()`.
     */
    public static void setLastFAQSyncTime(int expertId, long time) {
        mEditor.putLong(FAQ_LAST_SYNC + expertId, time);
        mEditor.apply();
    }

    /**
     * Exposes the raw preferences for keys this class does not wrap, such as the backoff count or
     * the FAQ sync time.
     */
    public static SharedPreferences getPrefs() {
        return mPrefs;
    }

    /**
     * Returns a fresh editor from `mPrefs.edit()`, not the shared `mEditor`, so the caller must
     * call `apply()` or `commit()` itself.
     */
    public static SharedPreferences.Editor getPrefsEditor() {
        return mPrefs.edit();
    }

    public static void setCurrentStoredAppVersion(String version) {
        mEditor.putString(APP_VERSION, version);
        mEditor.apply();
    }

    public static void setAutoFavoritedApps(boolean isAutoFavoritedApps) {
        mEditor.putBoolean(AUTOFAVORITED_APPS, isAutoFavoritedApps);
        mEditor.apply();
    }

    /**
     * Returns the milliseconds elapsed since the stored timestamp. When none is stored, the
     * default is the current time, so the result is 0; for a stored 1000 read at 61000 it returns
     * 60000. The null check only logs.
     */
    public static long getSinceUnreadSync() {
        if (mPrefs == null) {
            Functions.logD(Preferences.class, "SharedPrefence is null");
        }
        long currentTime = System.currentTimeMillis();
        return currentTime - mPrefs.getLong(SINCE_UNREAD_SYNC, currentTime);
    }

    public static void setSinceUnreadSync(long since) {
        mEditor.putLong(SINCE_UNREAD_SYNC, since);
        mEditor.apply();
    }

    public static boolean getFirstDataSaveComplete() {
        return mPrefs.getBoolean(FIRST_DATA_SAVE_COMPLETE, false);
    }

    public static void setFirstDataSaveComplete(boolean option) {
        mEditor.putBoolean(FIRST_DATA_SAVE_COMPLETE, option);
        mEditor.apply();
    }

    public static void setReferralString(String referralString) {
        mEditor.putString(REFERRAL_STRING, referralString);
        mEditor.apply();
    }

    public static void setRated(boolean hasRated) {
        mEditor.putBoolean(HAS_RATED, hasRated);
        mEditor.apply();
    }

    public static boolean hasRated() {
        return mPrefs.getBoolean(HAS_RATED, false);
    }

    /**
     * The key joins the prefix, the message text and the category id; message "hi" with category 3
     * gives "LAST_AUTO_RECEIVED_MESSAGEhi3".
     */
    public static void setLastAutoreceivedMessage(String message, int categoryID, long lastReceived)
    {
        mEditor.putLong(LAST_AUTORECEIVED_MESSAGE + message + categoryID, lastReceived);
        mEditor.apply();
    }

    /**
     * Writes and reports to `Analytics` only when the count differs from the stored one, which
     * defaults to 0, so a first call with 0 stores nothing and sends nothing.
     */
    public static void setBusinessesChattedWith(int nExpertsChattedWith) {
        if (nExpertsChattedWith != mPrefs.getInt(BUSINESSES_CHATTED_WITH, 0)) {
            mEditor.putInt(BUSINESSES_CHATTED_WITH, nExpertsChattedWith);
            mEditor.apply();
            Analytics.setUserDetail(BUSINESSES_CHATTED_WITH, Integer.valueOf(nExpertsChattedWith));
        }
    }

    public static boolean getUserAttributesInitialized() {
        return mPrefs.getBoolean(USER_ATTRIBUTES_INITIALIZED, false);
    }

    public static void setUserAttributesInitialized(boolean value) {
        mEditor.putBoolean(USER_ATTRIBUTES_INITIALIZED, value);
        mEditor.apply();
    }

    public static boolean hasEnvironmentChooserShown() {
        return mPrefs.getBoolean(IS_ENV_CHOOSE_SHOWN, false);
    }

    public static void setEnvironmentChooserShown(boolean isTutorialShown) {
        mEditor.putBoolean(IS_ENV_CHOOSE_SHOWN, isTutorialShown).apply();
    }

    /**
     * Stamps `cachedAt` on the passed object before serializing, so the JSON carries the time that
     * `getCachedExpert` later checks; `getAsJSON` may throw `JSONException`.
     */
    public static void storeCachedExpert(int expertId, Expert expert) throws JSONException {
        expert.cachedAt = System.currentTimeMillis();
        mEditor.putString(STORE_CACHED_EXPERT + expertId, expert.getAsJSON().toString());
        mEditor.apply();
    }

    // Returns the cached expert only if it was cached less than an hour ago
    public static Expert getCachedExpert(int expertId) throws JSONException {
        Expert expert = null;
        String expertJSON = mPrefs.getString(STORE_CACHED_EXPERT + expertId, null);
        if (expertJSON != null) {
            JSONObject json = new JSONObject(expertJSON);
            // 3600000 ms is 60 × 60 × 1000. JSON without "cachedAt" counts as stale and yields
            // null. Stale entries stay in the file and are only skipped; for an expert cached at
            // time T, a read at T+3599999 returns it and a read at T+3600000 returns null.
            if (json.has("cachedAt") && System.currentTimeMillis() - json.getLong("cachedAt") < 3600000L) {
                expert = new Expert(json);
            }
        }

        return expert;
    }

    public static void storeDeviceToken(String token) {
        mEditor.putString(PROPERTY_REG_ID, token).apply();
    }

    /**
     * `Integer.MIN_VALUE` stands for "no code stored yet"; Android version codes are positive, so
     * any real code compares unequal to it.
     */
    public static int getPreviousAppVersionCode() {
        return getPrefs().getInt(PROPERTY_APP_VERSION_CODE, Integer.MIN_VALUE);
    }

    public static void setCurrentAppVersionCode(int versionCode) {
        mEditor.putInt(PROPERTY_APP_VERSION_CODE, versionCode).apply();
    }

    /**
     * The literal key here must match the one in `getAdvertisingID`, since there is no shared
     * constant for it.
     */
    public static void storeAdvertisingId(String advertisingId) {
        mEditor.putString("ADVERTISING_ID", advertisingId);
        mEditor.apply();
    }

    public static String getAdvertisingID() {
        return mPrefs.getString("ADVERTISING_ID", "");
    }

    public static String getDeviceToken() {
        return mPrefs.getString(PROPERTY_REG_ID, null);
    }

    /**
     * A stored value always wins; only when none exists does the default depend on the app name,
     * giving "welraro" if the name contains "Welraro" and null otherwise.
     */
    public static String getViaName() {
        String viaName = null;
        if (Functions.getAppName().contains("Welraro")) {
            viaName = "welraro";
        }
        return mPrefs.getString(VIA_NAME, viaName);
    }

    public static void setViaName(String viaName) {
        mEditor.putString(VIA_NAME, viaName);
        mEditor.apply();
    }

    public static boolean hasSyncAlarmFired() {
        return mPrefs.getBoolean(HAS_SYNC_ALARM_FIRED, false);
    }

    public static void setSyncAlarmFired(boolean hasAlarmFired) {
        mEditor.putBoolean(HAS_SYNC_ALARM_FIRED, hasAlarmFired);
        mEditor.apply();
    }

    public static boolean hasSyncAlarmBeenSet() {
        return mPrefs.getBoolean(HAS_SYNC_ALARM_BEEN_SET, false);
    }

    public static void setSyncAlarmHasBeenSetUp(boolean hasAlarmSetUp) {
        mEditor.putBoolean(HAS_SYNC_ALARM_BEEN_SET, hasAlarmSetUp);
        mEditor.apply();
    }

    public static void setLocationOn(Boolean value) {
        mEditor.putBoolean(TURN_LOCATION_ON, value);
        mEditor.apply();
    }

    /**
     * Defaults to true, so location sharing counts as on until it is explicitly turned off.
     */
    public static Boolean isLocationSharingOn() {
        return mPrefs.getBoolean(TURN_LOCATION_ON, true);
    }

    /**
     * One-shot per permission string: the first call returns true and at once stores false under
     * that key, so every later call returns false. This is not a pure read.
     */
    public static Boolean isFirstRunRationale(String permission) {
        boolean isFirstRun = mPrefs.getBoolean(permission, true);
        if (isFirstRun) {
            mPrefs.edit().putBoolean(permission, false).apply();
        }
        return isFirstRun;
    }

    /**
     * -1 means the time was never recorded; the setter writes through a fresh editor from
     * `getPrefsEditor()`.
     */
    public static long getLastBmsLinkedOpen() {
        return getPrefs().getLong(LAST_BMS_LINKED_OPEN, -1);
    }

    public static void setLastBmsLinkedOpen(long value) {
        getPrefsEditor().putLong(LAST_BMS_LINKED_OPEN, value).apply();
    }

    public static void saveFavouritedTasks(String tasksIds) {
        mPrefs.edit().putString(PREF_KEY_FAVOURITED_TASKS, tasksIds).apply();
    }

    public static String getFavouritedTasks() {
        return mPrefs.getString(PREF_KEY_FAVOURITED_TASKS, null);
    }

    /**
     * Storing null removes the key in SharedPreferences, so `getFavouritedTasks` returns null
     * again afterwards.
     */
    public static void resetFavouritedTasks() {
        mPrefs.edit().putString(PREF_KEY_FAVOURITED_TASKS, null).apply();
    }

    /**
     * Each sync-time getter returns -1 when no sync was ever recorded, which callers can treat as
     * "sync needed".
     */
    public static long getLastBusinessDataSyncTime() {
        return mPrefs.getLong(LAST_BUSINESS_DATA_SYNC_TIME, -1);
    }

    public static void setLastBusinessDataSyncTime(long time) {
        mPrefs.edit().putLong(LAST_BUSINESS_DATA_SYNC_TIME, time).apply();
    }

    public static long getLastFormsDataSyncTime() {
        return mPrefs.getLong(LAST_FORMS_DATA_SYNC_TIME, -1);
    }

    public static void setLastFormsDataSyncTime(long time) {
        mPrefs.edit().putLong(LAST_FORMS_DATA_SYNC_TIME, time).apply();
    }

    public static long getLastTasksDataSyncTime() {
        return mPrefs.getLong(LAST_TASKS_DATA_SYNC_TIME, -1);
    }

    public static void setLastTasksDataSyncTime(long time) {
        mPrefs.edit().putLong(LAST_TASKS_DATA_SYNC_TIME, time).apply();
    }

    public static void setShowInboxExperiment(boolean value) {
        mPrefs.edit().putBoolean(SHOULD_SHOW_INBOX_EXPERIMENT, value).apply();
    }

    public static long getLastBannersDataSyncTime() {
        return mPrefs.getLong(LAST_BANNERS_DATA_SYNC_TIME, -1);
    }

    public static void setLastBannersDataSyncTime(long time) {
        mPrefs.edit().putLong(LAST_BANNERS_DATA_SYNC_TIME, time).apply();
    }

    public static boolean shouldShowInboxExperiment() {
        return mPrefs.getBoolean(SHOULD_SHOW_INBOX_EXPERIMENT, false);
    }

    public static void storeReferralCode(String referralCode) {
        mPrefs.edit().putString(REFERRAL_CODE, referralCode).apply();
    }

    public static void storeReferralText(String referralText) {
        mPrefs.edit().putString(REFERRAL_TEXT, referralText).apply();
    }

    public static String getReferralText() {
        return mPrefs.getString(REFERRAL_TEXT, "");
    }

    public static String getReferralCode() {
        return mPrefs.getString(REFERRAL_CODE, "");
    }

    public static void storeSharingText(String referralShareText) {
        mPrefs.edit().putString(REFERRAL_SHARE_COPY, referralShareText).apply();
    }

    public static String getSharingText() {
        return mPrefs.getString(REFERRAL_SHARE_COPY, "");
    }

    public static void setLastNumberBillPaid(String last_phone_number) {
        mPrefs.edit().putString(LAST_NUMBER_TRANSACTION, last_phone_number).apply();
    }

    public static String getLastTransactionNumber() {
        // Falls back to the user's stored phone number, which itself falls back to "", when no
        // bill-payment number was saved.
        return mPrefs.getString(LAST_NUMBER_TRANSACTION, getPhoneNumber());
    }

    public static void setReferralCodeUsage(String use_referral_code) {
        mPrefs.edit().putString(USE_REFERRAL_CODE, use_referral_code).apply();
    }

    public static String getUseReferralCode() {
        return mPrefs.getString(USE_REFERRAL_CODE, "");
    }

    public static void setWalletCreation(boolean wallet_created) {
        mPrefs.edit().putBoolean(PREFS_KEY_WALLET_CREATION, wallet_created).apply();
    }

    public static boolean isWalletCreated() {
        return mPrefs.getBoolean(PREFS_KEY_WALLET_CREATION, false);
    }

    public static String getPaymentCompletedChatIds() {
        return mPrefs.getString(PREFS_KEY_PAYMENT_COMPLETED_CHAT_IDS, "");
    }

    public static void setPaymentCompletedChatIds(String chatIds) {
        mPrefs.edit().putString(PREFS_KEY_PAYMENT_COMPLETED_CHAT_IDS, chatIds).apply();
    }

    public static void userUsedCode(boolean hasUserUsedCode) {
        mPrefs.edit().putBoolean(USER_USED_CODE, hasUserUsedCode).apply();
    }

    public static boolean hasUserUsedCode() {
        return mPrefs.getBoolean(USER_USED_CODE, false);
    }

    /**
     * Only sets true; nothing here resets it except `logout`.
     */
    public static void setWalletTermsShownTrue() {
        mPrefs.edit().putBoolean(PREFS_KEY_WALLET_TERMS_SHOWN, true).apply();
    }

    public static boolean hasWalletTermsShown() {
        return mPrefs.getBoolean(PREFS_KEY_WALLET_TERMS_SHOWN, false);
    }

    public static void setHasAppVersionCodeChanged(boolean value) {
        mPrefs.edit().putBoolean(HAS_APP_VERSION_CODE_CHANGED, value).apply();
    }

    public static boolean hasAppVersionCodeChanged() {
        return mPrefs.getBoolean(HAS_APP_VERSION_CODE_CHANGED, false);
    }

    public static void storeReferralUrl(String shareUrl) {
        mPrefs.edit().putString(REFERRAL_SHARE_URL, shareUrl).apply();
    }

    public static String getReferralUrl() {
        return mPrefs.getString(REFERRAL_SHARE_URL, "");
    }

    public static void setMessagingMenuABTest(boolean value) {
        mPrefs.edit().putBoolean(SHOW_MESSAGING_MENU_AB_TEST, value).apply();
    }

    /**
     * Defaults to true, so the A/B variant is on until a false value is stored.
     */
    public static boolean getMessagingMenuABTest() {
        return mPrefs.getBoolean(SHOW_MESSAGING_MENU_AB_TEST, true);
    }

    /**
     * Returns true until `setEnteredChannelFirstTime` is called for the same channel id, then
     * false for that id only.
     */
    public static boolean hasEnteredChannelFirstTime(int channelId) {
        return mPrefs.getBoolean(ENTERING_CHANNEL_FIRST_TIME + channelId, true);
    }

    public static void setEnteredChannelFirstTime(int channelId) {
        // `commit()` writes synchronously and blocks the caller until the disk write ends, unlike
        // the `apply()` calls elsewhere; its boolean result is ignored.
        mPrefs.edit().putBoolean(ENTERING_CHANNEL_FIRST_TIME + channelId, false).commit();
    }

    public static boolean hasShownMiErrorDialog() {
        return mPrefs.getBoolean(SHOWN_MI_ERROR_SCREEN, false);
    }

    public static void setShownMiErrorDialog(boolean value) {
        mPrefs.edit().putBoolean(SHOWN_MI_ERROR_SCREEN, value).commit();
    }

    public static boolean hasFirstMessageBeenSent() {
        return mPrefs.getBoolean(FIRST_MESSAGE_SENT, false);
    }

    public static void setFirstMessageSent() {
        mPrefs.edit().putBoolean(FIRST_MESSAGE_SENT, true).commit();
    }

    public static void setQRCities(String qrCities) {
        // Input that `StringUtils.isEmpty` treats as empty is stored as "ALL", the same value the
        // reader uses as its default.
        qrCities = (StringUtils.isEmpty(qrCities)) ? "ALL" : qrCities;
        mPrefs.edit().putString("qr_city_list", qrCities).apply();
    }

    public static boolean doQRCitiesMatchCurrentCity() {
        String qrCities = mPrefs.getString("qr_city_list", "ALL");
        // "ALL" in any letter case matches every city; otherwise this is a substring test, so a
        // stored "BLR,DEL" matches city code "DEL".
        return "ALL".equalsIgnoreCase(qrCities) || qrCities.contains(User.getUserCityCode());
    }

    public static void setShouldShowQRTestA(boolean value) {
        mPrefs.edit().putBoolean("qr_show_a", value).apply();
    }

    public static boolean shouldShowQRTestA() {
        // Defaults to true, so variant A is shown until a value is stored.
        return mPrefs.getBoolean("qr_show_a", true);
    }

    public static void setQrTutorialShown() {
        mPrefs.edit().putBoolean(QR_TUTORIAL_SHOWN, true).apply();
    }

    public static boolean isQrTutorialShown() {
        return mPrefs.getBoolean(QR_TUTORIAL_SHOWN, false);
    }
}
