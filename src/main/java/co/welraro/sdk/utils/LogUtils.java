/*
 * Debug logging that runs only while the static DEBUG flag is true.
 */
package co.welraro.sdk.utils;

import android.util.Log;

@SuppressWarnings("WeakerAccess")
public class LogUtils {

    public static boolean DEBUG = false;

    /**
     * The tag is the simple name of the argument's runtime class.
     */
    public static <T> void logD(T className, String message, Throwable tr) {
        if (DEBUG) {
            Log.d(className.getClass().getSimpleName(), message, tr);
        }
    }
}
