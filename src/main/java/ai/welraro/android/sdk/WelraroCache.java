/*
 * Process-wide enum singleton holding in-memory session data: the current user (loaded lazily from
 * preferences and saved back to them), the current address, the last received id, per-business
 * lists of earlier notification strings, and a regex and a date format that are built lazily.
 * clearAll resets the business cache, the user, the last id and the notification lists, but leaves
 * the address and both helpers in place.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.local.cache.BusinessCache;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.util.SparseArray;

import androidx.annotation.Keep;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

@Keep
public enum WelraroCache {

    INSTANCE;

    /**
     * Static, unlike the other fields, and created on the first get or put; entries are keyed by
     * the business appearIn id.
     */
    private static SparseArray<List<String>> previousNotifications;
    private Pattern cleanActionPattern;
    private User user;
    private String currentAddress;
    /**
     * Holds -1 at start and again after clearAll.
     */
    private long lastReceivedId = -1;
    private SimpleDateFormat yyyyMMddTHHmmssSdf;

    public static SparseArray<List<String>> getPreviousNotifications() {
        if (previousNotifications == null) {
            previousNotifications = new SparseArray<>();
        }
        return previousNotifications;
    }

    public static void putPreviousNotifications(int appearInId, List<String> prevNotificationList) {
        if (previousNotifications == null) {
            previousNotifications = new SparseArray<>();
        }
        previousNotifications.put(appearInId, prevNotificationList);
    }

    public static void removePreviousNotificationsForBusiness(int appearInId) {
        if (previousNotifications == null) {
            return;
        }

        previousNotifications.remove(appearInId);
    }

    public void clearAll() {
        BusinessCache.getInstance().clearCache();
        user = null;
        lastReceivedId = -1;

        if (previousNotifications != null) {
            previousNotifications.clear();
        }
    }

    public Pattern getCleanActionPattern() {
        if (cleanActionPattern == null) {
            // Matches '{', captures every character up to the next '}', then consumes any run of
            // '}'. Example: in "go{abc}}" the match is "{abc}}" and group 1 is "abc".
            cleanActionPattern = Pattern.compile("\\{([^}]*)\\}*");
        }
        return cleanActionPattern;
    }

    public String getCurrentUserAddress() {
        return currentAddress;
    }

    public void setCurrentUserAddress(String address) {
        currentAddress = address;
    }

    public long getLastReceivedId() {
        return lastReceivedId;
    }

    public void setLastReceivedId(long lastReceivedId) {
        this.lastReceivedId = lastReceivedId;
    }

    public User getUser() {
        if (user == null) {
            // Preferences are read only while the cached value is null, so a null result causes
            // another read on the next call.
            user = PrefUtils.getUser(WelraroLib.getAppContext());
        }
        return user;
    }

    public void setUser(User user) {
        // Persisted before the in-memory copy changes, so a later getUser after a cleared cache
        // reads the same user back.
        PrefUtils.saveUser(WelraroLib.getAppContext(), user);
        this.user = user;
    }

    public SimpleDateFormat getyyyyMMddTHHmmssSdf() {
        if (yyyyMMddTHHmmssSdf == null) {
            // Yields the date, a literal T, then 24-hour time to the second with no zone,
            // formatted in the device's default locale.
            yyyyMMddTHHmmssSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.getDefault());
        }
        return yyyyMMddTHHmmssSdf;
    }
}
