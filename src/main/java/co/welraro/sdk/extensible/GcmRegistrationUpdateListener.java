/*
 * Callbacks reporting a registration update's success, or its failure with an integer error code.
 */
package co.welraro.sdk.extensible;

public interface GcmRegistrationUpdateListener {

    void gcmUpdateSuccess();

    void gcmUpdateError(int errorCode);

}
