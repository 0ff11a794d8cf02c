/*
 * Unchecked exception for a user still in the waiting queue; throwException always throws it with
 * a fixed message.
 */
package co.welraro.sdk.error;

public class UserWaitingException extends IllegalStateException {

    public UserWaitingException(String message) {
        super(message);
    }

    public static void throwException() {
        throw new UserWaitingException("User is currently in waiting queue");
    }

}
