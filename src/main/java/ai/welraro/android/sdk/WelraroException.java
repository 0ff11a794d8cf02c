package ai.welraro.android.sdk;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Throwable for exceptions in the SDK
 */
@Keep
public class WelraroException extends RuntimeException {

    /**
     * Error codes: -1 is unknown, then consecutive from 0. Not initialised is 0, scheduled
     * downtime 1, old user not valid 2, illegal argument 3, Android version not supported 4.
     * Append new codes at the end so existing values keep their meaning.
     */
    public final static int ERROR_UNKNOWN = -1;
    public static final int ERROR_LIBRARY_NOT_INITIALIZED = 0;
    public static final int ERROR_SCHEDULED_DOWNTIME = ERROR_LIBRARY_NOT_INITIALIZED + 1;
    public static final int ERROR_WELRARO_OLD_USER_NOT_VALID = ERROR_SCHEDULED_DOWNTIME + 1;
    public static final int ERROR_ILLEGAL_ARGUMENT = ERROR_WELRARO_OLD_USER_NOT_VALID + 1;
    public static final int ERROR_ANDROID_VERSION_NOT_SUPPORTED = ERROR_ILLEGAL_ARGUMENT + 1;

    /**
     * Keep fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = -7269055969951073566L;

    /**
     * Every constructor without an errorType sets ERROR_UNKNOWN.
     */
    private final int error;

    /**
     * Constructs a new {@code WelraroException} with the current stack trace and an unknown error.
     */
    public WelraroException() {
        super();
        this.error = ERROR_UNKNOWN;
    }

    /**
     * Returns the error type in this {@code WelraroException}.
     */
    public int getError() {
        return error;
    }

    @Override
    public String toString() {
        // Returns only the message, without the class name. It is null for the no-argument
        // constructor. With the cause-only constructors it is the cause's toString.
        return getMessage();
    }

    /**
     * Constructs a new {@code WelraroException} with the current stack trace, the specified detail
     * message and an unknown error.
     *
     * @param detailMessage The detail message for this exception.
     */
    public WelraroException(String detailMessage) {
        this(ERROR_UNKNOWN, detailMessage);
    }

    /**
     * Constructs a new {@code WelraroException} with the current stack trace, the specified detail
     * message and the specified error type.
     *
     * @param errorType     The error type.
     * @param detailMessage The detail message for this exception.
     */
    public WelraroException(@ErrorType int errorType, String detailMessage) {
        super(detailMessage);
        this.error = errorType;
    }

    /**
     * Constructs a new {@code WelraroException} with the current stack trace, the specified detail
     * message, the specified cause and an unknown error.
     *
     * @param detailMessage The detail message for this exception.
     * @param throwable     The cause of this exception.
     */
    public WelraroException(String detailMessage, Throwable throwable) {
        this(ERROR_UNKNOWN, detailMessage, throwable);
    }

    /**
     * Constructs a new {@code WelraroException} with the current stack trace, the specified detail
     * message, the specified cause and the specified error type.
     *
     * @param errorType     The error type.
     * @param detailMessage The detail message for this exception.
     * @param throwable     The cause of this exception.
     */
    public WelraroException(@ErrorType int errorType, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.error = errorType;
    }

    /**
     * Constructs a new {@code WelraroException} with the current stack trace, the specified cause
     * and an unknown error.
     *
     * @param throwable The cause of this exception.
     */
    public WelraroException(Throwable throwable) {
        this(ERROR_UNKNOWN, throwable);
    }

    /**
     * Constructs a new {@code WelraroException} with the current stack trace, the specified cause
     * and the specified error type.
     *
     * @param errorType The error type for this exception.
     * @param throwable The cause of this exception.
     */
    public WelraroException(@ErrorType int errorType, Throwable throwable) {
        super(throwable);
        this.error = errorType;
    }

    /**
     * Interface type for error to be of a specific type.
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {
    }
}
