/*
 * Keeps three extension settings in a private SharedPreferences file named
 * WELRARO_EXTENSION_PREFERENCES: the last banner sync time, the number of banners per inbox row
 * and a one-way address-synced flag. Getters open the file by name on every call and fall back to
 * a default when a key is unset. Setters write through apply(), which updates the in-memory copy
 * at once and saves to disk in the background.
 */
package ai.welraro.android.sdk.extensions;

import android.content.Context;
import android.content.SharedPreferences;

public class ExtensionPreferences {

    private static final String SHARED_PREFS_NAME = "WELRARO_EXTENSION_PREFERENCES";

    /**
     * Changing any key string orphans the value stored under the old key, and its getter then
     * returns the default again.
     */
    private static final String PREFS_KEY_LAST_BANNERS_DATA_SYNC_TIMESTAMP = "prefs_key_last_banners_data_sync_timestamp_2";
    private static final String PREFS_KEY_BANNERS_PER_ROW_INBOX = "prefs_key_banner_per_row_inbox";
    private static final String PREFS_KEY_ADDRESS_SYNCED_ONCE = "prefs_key_address_synced_once";

    public static long getLastBannersSyncTimestamp(Context context) {
        return ExtensionPreferences.getPreferences(context).getLong(ExtensionPreferences.PREFS_KEY_LAST_BANNERS_DATA_SYNC_TIMESTAMP, -1);
    }

    public static void setLastBannersSyncTimestamp(Context context, long timestamp) {
        ExtensionPreferences.getPreferences(context).edit().putLong(ExtensionPreferences.PREFS_KEY_LAST_BANNERS_DATA_SYNC_TIMESTAMP, timestamp).apply();
    }

    public static int getBannerPerRow(Context context) {
        return ExtensionPreferences.getPreferences(context).getInt(ExtensionPreferences.PREFS_KEY_BANNERS_PER_ROW_INBOX, 5);
    }

    public static void setBannerPerRow(Context context, int bannerPerRow) {
        ExtensionPreferences.getPreferences(context).edit().putInt(ExtensionPreferences.PREFS_KEY_BANNERS_PER_ROW_INBOX, bannerPerRow).apply();
    }

    public static boolean isAddressSyncedOnce(Context context) {
        return ExtensionPreferences.getPreferences(context).getBoolean(ExtensionPreferences.PREFS_KEY_ADDRESS_SYNCED_ONCE, false);
    }

    /**
     * Only ever writes true; clearPreferences is the one way back to the default false.
     */
    public static void setAddressSyncedOnce(Context context) {
        ExtensionPreferences.getPreferences(context).edit().putBoolean(ExtensionPreferences.PREFS_KEY_ADDRESS_SYNCED_ONCE, true).apply();
    }

    public static void clearPreferences(Context context) {
        ExtensionPreferences.getPreferences(context).edit().clear().apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

}
