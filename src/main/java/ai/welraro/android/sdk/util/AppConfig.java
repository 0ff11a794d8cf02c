/*
 * Keeps the SDK's process-wide settings in one lazily created singleton whose setters return the
 * same instance, so calls can be chained. Client id, base URL and user id are stored in the
 * private "WELRARO_PREFERENCES" store and so outlast the process. Gson, the debug and logging
 * flags, the icons and the density bucket live only in memory. setContext must run before any
 * preference read or write, because getPreferences dereferences the stored context.
 * HttpClientFactory reads the ids, debug flag and context from here, and ServiceFactory reads the
 * base URL and Gson.
 */
package ai.welraro.android.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

public class AppConfig {
    @SuppressLint("StaticFieldLeak")
    private static AppConfig instance = null;
    /**
     * -1 marks an icon that was never set; the icon setters ignore -1, so passing it keeps any
     * earlier value.
     */
    private int largeNotificationIcon = -1;
    private int smallNotificationIcon = -1;
    private Context context;
    /**
     * Starts true; unlike the other setters, setNetworkLogging returns nothing and cannot be
     * chained.
     */
    private boolean networkLogging = true;
    private boolean debug;
    private Gson gson;
    /**
     * Null until first asked for, then cached for the life of the instance, so a later display
     * change is not picked up.
     */
    private String densityBucket;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public AppConfig setClientId(final String clientId) {
        // A null id is ignored and the stored one is kept; apply() writes to disk in the
        // background, but later reads from the same preferences see the new value at once.
        if (clientId == null) {
            return this;
        }
        getPreferences().edit()
                .putString("prefs_key_client_id", clientId)
                .apply();
        return this;
    }

    public String getClientId() {
        // Null when no id was ever stored.
        return getPreferences().getString("prefs_key_client_id", null);
    }

    public String getDensityBucket() {
        if (instance == null) {
            return "xhdpi";
        }
        if (densityBucket == null) {
            // resolveDensityBucket reads the stored context, so this also needs setContext first.
            resolveDensityBucket(context);
        }
        return densityBucket;
    }

    public Gson getGson() {
        return gson;
    }

    public int getLargeNotificationIcon() {
        return largeNotificationIcon;
    }

    public int getSmallNotificationIcon() {
        return smallNotificationIcon;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("WELRARO_PREFERENCES", Context.MODE_PRIVATE);
    }

    public String getUserId() {
        // Unlike client id and base URL, a missing user id reads as an empty string, which callers
        // test with notNullNonEmpty.
        return getPreferences().getString("USER_ID", "");
    }

    public boolean isNetworkLogging() {
        return networkLogging;
    }

    public boolean isDebug() {
        return debug;
    }

    public AppConfig setBaseUrl(final String baseUrl) {
        if (baseUrl == null) {
            return this;
        }
        getPreferences().edit()
                .putString("prefs_key_base_url", baseUrl)
                .apply();
        return this;
    }

    public String getBaseUrl() {
        return getPreferences().getString("prefs_key_base_url", null);
    }

    public AppConfig setGson(final Gson gson) {
        this.gson = gson;
        return this;
    }

    public AppConfig setDebug(boolean flag) {
        this.debug = flag;
        return this;
    }

    public AppConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public AppConfig setSmallNotificationIcon(int value) {
        if (value == -1) {
            return this;
        }
        this.smallNotificationIcon = value;
        return this;
    }

    private void resolveDensityBucket(Context context) {
        // Example: DENSITY_XXXHIGH maps to "xxhdpi", since no higher bucket exists here; any
        // densityDpi not listed in the cases falls into default and gets "xhdpi".
        int densityLevel = context.getResources().getDisplayMetrics().densityDpi;
        switch (densityLevel) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                densityBucket = "mdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                densityBucket = "hdpi";
                break;
            default:
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_XHIGH:
                densityBucket = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityBucket = "xxhdpi";
                break;
        }
    }

    public AppConfig setLargeNotificationIcon(int value) {
        if (value == -1) {
            return this;
        }
        this.largeNotificationIcon = value;
        return this;
    }

    public void setNetworkLogging(boolean flag) {
        this.networkLogging = flag;
    }

    public AppConfig setReserved(int value) {
        return this;
    }
}
