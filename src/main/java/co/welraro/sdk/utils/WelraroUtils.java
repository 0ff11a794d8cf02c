/*
 * Static helpers: a randomized Fibonacci backoff delay for retries, an app-update check against a
 * stored version code, float rounding helpers, and host checks that pick how a URL is opened.
 */
package co.welraro.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.preferences.Preferences;

public class WelraroUtils {
    private WelraroUtils() {
    }

    /**
     * Equals the length of FIBONACCI, so attempt numbers run from 1 to 7.
     */
    public static final int MAXIMUM_ATTEMPTS = 7;
    private static final long MIN_DELAY = 1000;//In milliseconds
    static final int[] FIBONACCI = new int[]{1, 2, 3, 5, 8, 13, 21};

    public static long getDelay(int attemptNumber) {
        // Attempt n waits 1000 ms plus a random share of 1000 × FIBONACCI[n-1], so attempt 3 waits
        // from 1000 to just under 4000 ms. Attempt numbers outside 1..7 throw
        // ArrayIndexOutOfBoundsException.
        return (long) (MIN_DELAY + Math.random() * 1000 * FIBONACCI[attemptNumber-1]);
    }

    public static boolean isInstallFromUpdate(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(Functions.getPackageName(), 0);
            // Any difference from the stored code counts as an update, and a missing package gives
            // false.
            if (packageInfo.versionCode != Preferences.getPreviousAppVersionCode()) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isValueInt(float value) {
        return (value == (int) value);
    }

    public static int ceil(float value) {
        int intValue = (int) value;
        // Truncation moves toward zero, so only positive fractions need the step up: 2.3 becomes
        // 3, and -2.3 stays -2.
        if (intValue < value) {
            intValue++;
        }
        return intValue;
    }

    /**
     * Plain substring tests, so the host may appear anywhere in the URL.
     */
    public static boolean shouldLaunchCustomTab(String url) {
        return (url.contains("login.uber.com") ||
                url.contains("trip-dc2.uber.com") ||
                url.contains("trip.uber.com") ||
                url.contains("olacabs.com/oauth2") ||
                url.contains("olacabs.com/track"));
    }

    public static boolean shouldLaunchWebViewActivity(String url) {
        return (url.contains("welraro.co") ||
                url.contains("welraro.ai") ||
                url.contains("haptikapi.com") ||
                url.contains("welraro.mobi") ||
                url.contains("olacabs.com") ||
                url.contains("zomato.com") ||
                url.contains("api.uber.com") ||
                url.contains("sandbox-api.uber.com"));
    }
}
