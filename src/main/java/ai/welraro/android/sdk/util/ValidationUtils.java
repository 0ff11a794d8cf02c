/*
 * Small checks for the current thread, Retrofit responses and null or empty arguments, either
 * returning false or throwing.
 */
package ai.welraro.android.sdk.util;

import android.os.Looper;

public class ValidationUtils {
    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static <T> boolean isResponseSuccessful(retrofit2.Response<T> response) {
        // Success also needs a non-null body, so an empty 2xx such as a 204 counts as failed.
        return response != null && response.isSuccessful() && response.body() != null;
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException("Argument '" + message + "' cannot be null");
        }
    }

    public static boolean notNullNonEmpty(CharSequence object) {
        // Passes the text itself as the message, which goes unused because throwException is
        // false.
        return notNullNonEmpty(object, false, object);
    }

    public static boolean notNullNonEmpty(CharSequence object, boolean throwException, CharSequence message) {

        // With throwException true, null throws NullPointerException and an empty sequence throws
        // IllegalStateException, both naming the message.
        if (object == null) {
            if (throwException) {
                throw new NullPointerException(message + " cannot be null");
            } else {
                return false;
            }
        } else if (object.length() == 0) {

            if (throwException) {
                throw new IllegalStateException(message + " cannot be empty");
            } else {
                return false;
            }
        }

        return true;
    }


}
