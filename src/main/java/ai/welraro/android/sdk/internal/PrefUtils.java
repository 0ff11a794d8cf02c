/*
 * Keeps the SDK's session and sync state as key-value entries in one private SharedPreferences
 * file, reached through getPrefs. All getters and setters share that file, except two shortcut-map
 * methods that read and clear a separate preferences file. Setters write with apply(), so the new
 * value can be read in memory at once while the disk write happens in the background. When a key
 * is absent, getters return a default: an empty string, -1 for timestamps and the previous
 * database version, a fixed boolean for flags, or null. The user object and the shortcut map are
 * stored as Gson JSON strings.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@Keep
public class PrefUtils {

    /**
     * Changing this name makes getPrefs open a different file, and values already stored under the
     * old name would no longer be read.
     */
    private static final String PREFERENCES_FILE_NAME = "WELRARO_PREFERENCES";
    /**
     * The key strings are what is actually written to disk, so renaming any of them makes values
     * stored under the old key unreachable.
     */
    private static final String PREFS_KEY_USER_ID = "USER_ID";
    private static final String PREFS_KEY_USERNAME = "USERNAME";
    private static final String PREFS_KEY_PASSWORD = "PASSWORD";
    private static final String PREFS_KEY_DEVICE_TOKEN = "prefs_key_device_token";
    private static final String PREFS_KEY_ADVERTISING_ID = "ADVERTISING_ID";
    private static final String PREFS_KEY_INITIAL_DATA_SYNC_DONE = "prefs_key_initial_data_sync_done";
    private static final String PREFS_KEY_USER_SIGNED_UP_TIME = "prefs_key_user_signed_up_timestamp";
    private static final String PREFS_KEY_LAST_BUSINESS_DATA_SYNC_TIME = "last_business_data_sync_time";
    private static final String PREFS_KEY_LAST_TASKS_DATA_SYNC_TIME = "last_tasks_data_sync_time";
    private static final String PREFS_KEY_LAST_FORMS_DATA_SYNC_TIME = "last_forms_data_sync_time";

    private static final String PREFS_KEY_USER_OBJECT = "prefs_key_user_object";
    private static final String PREFS_KEY_MQTT_URL = "prefs_key_mqtt_url";
    private static final String PREFS_KEY_NOTIFICATION_ENABLED = "prefs_key_notification_enabled";
    private static final String PREFS_KEY_HAS_RATED = "prefs_key_has_rated";
    private static final String PREFS_KEY_SINCE_SYNC_UNREAD = "SINCE_UNREAD_SYNC";

    private static final String PREFS_KEY_LAST_AUTO_FILL_DATA_SYNC_TIME = "prefs_key_last_auto_fill_data_sync_timestamp";
    private static final String PREFS_KEY_FORM_AUTO_FILL_DATA = "prefs_key_auto_fill_data";
    private static final String PREFS_KEY_CAMERA_URI = "prefs_key_camera_uri";
    private static final String PREFS_KEY_PREVIOUS_DB_VERSION = "prefs_key_previous_db_version";
    private static final String PREFS_KEY_V38_DB_MIGRATION_ATTEMPT = "prefs_key_v38_db_migration_attempt";

    private static final String PREFS_KEY_OFFLINE_REMINDERS_SYNCED = "prefs_key_offline_reminders_sync_2";
    /**
     * A prefix, not a full key: the channel id is appended to it, so channel 42 uses the key
     * entering_channel_first_time_42.
     */
    private static final String PREFS_KEY_ENTERING_CHANNEL_FIRST_TIME = "entering_channel_first_time_";
    private static final String PREFS_KEY_LAST_RECEIVED_PUSH = "last_push_received";

    private static final String PREF_KEY_SHORTCUT_CREATED = "shortcut_created";

    private static final String PREFS_KEY_USER_LANGUAGE_PREFERENCE = "prefs_key_user_language_preference";
    private static final String PREFS_KEY_PAYMENT_COMPLETED_CHAT_IDS = "prefs_key_payment_completed_chat_ids";
    /**
     * The separator between chat ids in the stored payment string, which
     * getPaymentCompletedChatIds splits on, so anything that writes that value must join the ids
     * with exactly this sequence.
     */
    private static final String DELIMITER = "\u201a\u2017\u201a";

    /**
     * getMqttUrl appends this to the stored host on every read, rather than storing it.
     */
    private static final int PORT = 5000;
    private static final String EMPTY_STRING = "";

    /**
     * Removes every key in the main preferences file only; the separate file used by the two
     * shortcut-map methods that read it directly is left untouched.
     */
    public static void clear(Context context) {
        getPrefs(context).edit().clear().apply();
    }

    public static void clearCameraImageUri(Context context) {
        getPrefs(context).edit().remove(PREFS_KEY_CAMERA_URI).apply();
    }

    /**
     * This key contains a space, so it is a different entry from PREF_KEY_SHORTCUT_CREATED, and it
     * lives in a separate preferences file.
     */
    public static void clearShortcutCreatedMapFromWelraroApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WELRARO_APP_PREFERENCES", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("shortcut created").apply();
    }

    public static String getAdvertisingId(Context context) {
        return getPrefs(context).getString(PREFS_KEY_ADVERTISING_ID, EMPTY_STRING);
    }

    public static String getCameraImageUri(Context context) {
        return getPrefs(context).getString(PREFS_KEY_CAMERA_URI, EMPTY_STRING);
    }

    public static String getDeviceToken(Context context) {
        return getPrefs(context).getString(PREFS_KEY_DEVICE_TOKEN, EMPTY_STRING);
    }

    public static String getFormAutoFillDataJSON(Context context) {
        return getPrefs(context).getString(PREFS_KEY_FORM_AUTO_FILL_DATA, EMPTY_STRING);
    }

    public static long getLastBusinessDataSyncTime(Context context) {
        return getPrefs(context).getLong(PREFS_KEY_LAST_BUSINESS_DATA_SYNC_TIME, -1);
    }

    public static long getLastFormAutoFillDataSyncTime(Context context) {
        return getPrefs(context).getLong(PREFS_KEY_LAST_AUTO_FILL_DATA_SYNC_TIME, -1);
    }

    public static long getLastFormsDataSyncTime(Context context) {
        return getPrefs(context).getLong(PREFS_KEY_LAST_FORMS_DATA_SYNC_TIME, -1);
    }

    /**
     * Defaults to null rather than an empty string, so callers can tell that no push id has been
     * stored yet.
     */
    public static String getLastReceivedPush(Context context) {
        return getPrefs(context).getString(PREFS_KEY_LAST_RECEIVED_PUSH, null);
    }

    public static long getLastTasksDataSyncTime(Context context) {
        return getPrefs(context).getLong(PREFS_KEY_LAST_TASKS_DATA_SYNC_TIME, -1);
    }

    /**
     * setMqttUrl stores the value unchanged and the port is added here, so a stored host h is
     * returned as h:5000. If nothing is stored, the result is null.
     */
    public static String getMqttUrl(Context context) {
        String url = getPrefs(context).getString(PREFS_KEY_MQTT_URL, null);

        if (url != null) {
            url = url + ":" + PORT;
        }

        return url;
    }

    public static String getPassword(Context context) {
        return getPrefs(context).getString(PREFS_KEY_PASSWORD, EMPTY_STRING);
    }

    public static List<String> getPaymentCompletedChatIds(Context context) {
        // A missing key yields the empty string, and TextUtils.split returns an empty array for
        // empty text, so the result is then an empty list.
        String chatIdsString = getPrefs(context).getString(PREFS_KEY_PAYMENT_COMPLETED_CHAT_IDS, EMPTY_STRING);
        String[] chatIdsStringArray = TextUtils.split(chatIdsString, DELIMITER);
        // Copying into an ArrayList gives callers a list that can grow, unlike the fixed-size list
        // that Arrays.asList returns.
        ArrayList<String> chatIdsStringList = new ArrayList<>(Arrays.asList(chatIdsStringArray));
        return chatIdsStringList;
    }

    /**
     * Every accessor goes through here. Android caches the SharedPreferences instance for each
     * file name, so repeated calls share one in-memory map.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getPreviousDbVersion(Context context) {
        return getPrefs(context).getInt(PREFS_KEY_PREVIOUS_DB_VERSION, -1);
    }

    public static HashMap<String, Integer> getShortcutCreatedMap(Context context) {
        String shortcutCreatedMapJson = getPrefs(context).getString(PREF_KEY_SHORTCUT_CREATED, null);
        // A null or empty stored value gives a new empty map, so callers can add entries without a
        // null check.
        if (!ValidationUtils.notNullNonEmpty(shortcutCreatedMapJson)) {
            return new HashMap<>();
        }
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        // The TypeToken keeps the generic map type, so Gson builds HashMap<String, Integer>
        // instead of a map with untyped values.
        return new Gson().fromJson(shortcutCreatedMapJson, type);
    }

    public static HashMap<String, Integer> getShortcutCreatedMapFromWelraroApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WELRARO_APP_PREFERENCES", Context.MODE_PRIVATE);
        String shortcutCreatedMapJson = sharedPreferences.getString("shortcut created", null);
        // Unlike getShortcutCreatedMap, this returns null when nothing is stored, so callers can
        // tell that the key is absent from the case where it holds an empty map.
        if (!ValidationUtils.notNullNonEmpty(shortcutCreatedMapJson)) {
            return null;
        }
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        return new Gson().fromJson(shortcutCreatedMapJson, type);
    }

    public static long getSinceUnreadSync(Context context) {
        // Returns the milliseconds elapsed since the stored time. The default is now, so an unset
        // value yields 0. For example, with a stored value of 1,000 and a current time of 61,000,
        // the result is 60,000.
        long currentTimestamp = System.currentTimeMillis();
        return currentTimestamp - getPrefs(context).getLong(PREFS_KEY_SINCE_SYNC_UNREAD, currentTimestamp);
    }

    public static User getUser(Context context) {
        // Uses the same AppConfig Gson instance as saveUser, so writing and reading use the same
        // serialization. Returns null if no user was ever saved.
        String userJSON = getPrefs(context).getString(PREFS_KEY_USER_OBJECT, null);
        return (userJSON != null)
               ? AppConfig.getInstance().getGson().fromJson(userJSON, User.class)
               : null;
    }

    public static String getUserId(Context context) {
        return getPrefs(context).getString(PREFS_KEY_USER_ID, EMPTY_STRING);
    }

    public static String getUserLanguagePreference(Context context) {
        // Falls back to "en" until setUserlanguagePreference stores another value.
        return getPrefs(context).getString(PREFS_KEY_USER_LANGUAGE_PREFERENCE, "en");
    }

    public static long getUserSignedUpTime(Context context) {
        return getPrefs(context).getLong(PREFS_KEY_USER_SIGNED_UP_TIME, -1);
    }

    public static String getUsername(Context context) {
        return getPrefs(context).getString(PREFS_KEY_USERNAME, EMPTY_STRING);
    }

    public static int getV38DbMigrationAttempt(Context context) {
        // A counter that defaults to 0. setV38DbMigrationAttempt overwrites it and does not add to
        // it, so callers read it, change it, and write it back.
        return getPrefs(context).getInt(PREFS_KEY_V38_DB_MIGRATION_ATTEMPT, 0);
    }

    public static boolean hasEnteredChannelEverBefore(Context context, int channelId) {
        // Returns false for a channel id until setEnteredChannelOnce has been called with that
        // same id.
        return getPrefs(context).getBoolean(PREFS_KEY_ENTERING_CHANNEL_FIRST_TIME + channelId, false);
    }

    public static boolean hasRated(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_HAS_RATED, false);
    }

    public static boolean hasSyncedOfflineReminderOnce(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_OFFLINE_REMINDERS_SYNCED, false);
    }

    public static boolean isFirstRunRationale(Context context, String permissionSharedPrefKey) {
        // The first call with a given key returns true and stores false, so every later call with
        // that key returns false. The key is chosen by the caller and shares this file with the
        // fixed keys, so it must not match any of them.
        boolean firstRun = getPrefs(context).getBoolean(permissionSharedPrefKey, true);
        if (firstRun) {
            getPrefs(context).edit().putBoolean(permissionSharedPrefKey, false).apply();
        }
        return firstRun;
    }

    public static boolean isInitialDataSyncDone(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_INITIAL_DATA_SYNC_DONE, false);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Defaults to true, so notifications count as enabled until setNotificationEnabled(false)
        // is stored.
        return getPrefs(context).getBoolean(PREFS_KEY_NOTIFICATION_ENABLED, true);
    }

    public static void putCameraImageUri(Context context, String cameraImageUri) {
        getPrefs(context).edit().putString(PREFS_KEY_CAMERA_URI, cameraImageUri).apply();
    }

    public static void putFormAutoFillDataJSON(Context context, String formAutoDataJSON) {
        getPrefs(context).edit().putString(PREFS_KEY_FORM_AUTO_FILL_DATA, formAutoDataJSON).apply();
    }

    public static void saveUser(Context context, User user) {
        // Serializes with the AppConfig Gson instance that getUser reads with, so both sides agree
        // on the JSON format.
        getPrefs(context).edit().putString(PREFS_KEY_USER_OBJECT, AppConfig.getInstance().getGson().toJson(user, User.class)).apply();
    }

    public static void setAdvertisingId(Context context, String advertisingId) {
        getPrefs(context).edit().putString(PREFS_KEY_ADVERTISING_ID, advertisingId).apply();
    }

    public static void setDeviceToken(Context context, String deviceToken) {
        getPrefs(context).edit().putString(PREFS_KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public static void setEnteredChannelOnce(Context context, int channelId) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_ENTERING_CHANNEL_FIRST_TIME + channelId, true).apply();
    }

    public static void setInitialDataSyncDone(Context context) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_INITIAL_DATA_SYNC_DONE, true).apply();
    }

    public static void setLastBusinessDataSyncTime(Context context, long timestamp) {
        getPrefs(context).edit().putLong(PREFS_KEY_LAST_BUSINESS_DATA_SYNC_TIME, timestamp).apply();
    }

    public static void setLastFormAutoFillDataSyncTime(Context context, long timestamp) {
        getPrefs(context).edit().putLong(PREFS_KEY_LAST_AUTO_FILL_DATA_SYNC_TIME, timestamp).apply();
    }

    public static void setLastFormsDataSyncTime(Context context, long timestamp) {
        getPrefs(context).edit().putLong(PREFS_KEY_LAST_FORMS_DATA_SYNC_TIME, timestamp).apply();
    }

    public static void setLastReceivedPush(Context context, String pushId) {
        getPrefs(context).edit().putString(PREFS_KEY_LAST_RECEIVED_PUSH, pushId).apply();
    }

    public static void setLastTasksDataSyncTime(Context context, long timestamp) {
        getPrefs(context).edit().putLong(PREFS_KEY_LAST_TASKS_DATA_SYNC_TIME, timestamp).apply();
    }

    public static void setMqttUrl(Context context, String url) {
        getPrefs(context).edit().putString(PREFS_KEY_MQTT_URL, url).apply();
    }

    public static void setNotificationEnabled(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_NOTIFICATION_ENABLED, value).apply();
    }

    public static void setPassword(Context context, String password) {
        getPrefs(context).edit().putString(PREFS_KEY_PASSWORD, password).apply();
    }

    public static void setPreviousDbVersion(Context context, int previousDbVersion) {
        getPrefs(context).edit().putInt(PREFS_KEY_PREVIOUS_DB_VERSION, previousDbVersion).apply();
    }

    public static void setRated(Context context, boolean hasRated) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_HAS_RATED, hasRated).apply();
    }

    public static void setShortcutCreatedMap(Context context, HashMap<String, Integer> shortcutCreated) {
        // Stored as JSON that getShortcutCreatedMap parses back with a plain Gson instance as
        // well.
        getPrefs(context).edit().putString(PREF_KEY_SHORTCUT_CREATED, new Gson().toJson(shortcutCreated)).apply();
    }

    public static void setSinceUnreadSync(Context context, long timestamp) {
        // Stores the reference time that getSinceUnreadSync later subtracts from the current time.
        getPrefs(context).edit().putLong(PREFS_KEY_SINCE_SYNC_UNREAD, timestamp).apply();
    }

    public static void setSyncedOfflineReminderOnce(Context context) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_OFFLINE_REMINDERS_SYNCED, true).apply();
    }

    public static void setUserId(Context context, String userId) {
        getPrefs(context).edit().putString(PREFS_KEY_USER_ID, userId).apply();
    }

    public static void setUserSignedUpTime(Context context, long timestamp) {
        getPrefs(context).edit().putLong(PREFS_KEY_USER_SIGNED_UP_TIME, timestamp).apply();
    }

    public static void setUserlanguagePreference(Context context, String userLanguagePreference) {
        getPrefs(context).edit().putString(PREFS_KEY_USER_LANGUAGE_PREFERENCE, userLanguagePreference).apply();
    }

    public static void setUsername(Context context, String username) {
        getPrefs(context).edit().putString(PREFS_KEY_USERNAME, username).apply();
    }

    public static void setV38DbMigrationAttempt(Context context, int v38DbMigrationCount) {
        getPrefs(context).edit().putInt(PREFS_KEY_V38_DB_MIGRATION_ATTEMPT, v38DbMigrationCount).apply();
    }
}
