/*
 * Callbacks for initialization finishing, or for synchronization failing with an integer error
 * code.
 */
package co.welraro.sdk.extensible;

public interface WelraroInitializationListener {

    void initializationCompleted();

    void synchronizationError(int errorCode);

}
