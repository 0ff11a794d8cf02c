/*
 * Defines the unchecked exception raised when an SDK handle is used before initialization, with
 * two static helpers that build a fixed recovery message and throw it.
 */
package co.welraro.sdk.error;

import java.util.Locale;

/**
 * Unchecked, so callers need no throws clause; thrown when an SDK handle is used before
 * Welraro.init.
 */
public class HandleNotInitializedException extends IllegalStateException {

    public HandleNotInitializedException(String message) {
        super(message);
    }

    /**
     * Always throws, so it never returns normally; the handle is formatted with Locale.ENGLISH, so
     * the message does not vary with the device locale.
     */
    public static void throwException(String handle) {
        throw new HandleNotInitializedException(
                String.format(Locale.ENGLISH, "Handle %s has not been initialized. This" +
                        " is recoverable typically by catching this exception and " +
                        "calling Welraro.init with your unique identifier. If it repeats,"
                        +
                        " there might be an error with the unique identifier.", handle));
    }

    /**
     * Same recovery message without a handle name, and it also always throws.
     */
    public static void throwException() {
        throw new HandleNotInitializedException("Handle has not been initialized. This " +
                "is recoverable typically by catching this exception and " +
                "calling Welraro.init with your unique identifier. If it repeats," +
                " there might be an error with the unique identifier.");
    }

}
