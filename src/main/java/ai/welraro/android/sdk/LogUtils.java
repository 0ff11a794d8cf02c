package ai.welraro.android.sdk;

import android.util.Log;

import androidx.annotation.Keep;

/**
 * Log utility class
 * <p>
 * Logs only when debug is enabled for the library.
 */
@Keep
public class LogUtils {

    /**
     * Reads the debug flag on every call, so a change takes effect at once.
     */
    public static <T> void logD(String className, String message) {
        if (WelraroLib.isDebugEnabled()) {
            Log.d(className, message);
        }
    }
}
