/*
 * Unchecked exception for calls that need a logged-in user; throwException always throws it with a
 * fixed message.
 */
package co.welraro.sdk.error;

public class UserNotLoggedInException extends IllegalStateException {

    public UserNotLoggedInException(String message) {
        super(message);
    }

    public static void throwException() {
        throw new UserNotLoggedInException("There is no user currently logged in");
    }

}
