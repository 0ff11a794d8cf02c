/*
 * Static argument guards that return the checked value, so a call can wrap an assignment. A null
 * reference raises NullPointerException, and a false condition or an empty collection raises
 * IllegalArgumentException.
 */
package ai.welraro.android.sdk.extensions.preconditions;

import java.util.Collection;

public class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static <T extends Collection<?>> T checkNotEmpty(T collection, Object errorMessage) {
        // Null is tested before emptiness, so a null collection raises NullPointerException rather
        // than IllegalArgumentException.
        if (collection == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }

        if (collection.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }

        return collection;
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
