/*
 * Callbacks that track a login: its start, completion with a status, login or GCM update errors,
 * and queueing.
 */
package co.welraro.sdk.extensible;

public interface WelraroLoginListener {

    void loginStarted();

    void loginCompleted(boolean status);

    void loginError(int errorCode);

    void gcmUpdateError(int errorCode);

    void userQueued(boolean status);

}
