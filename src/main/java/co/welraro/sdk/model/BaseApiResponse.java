/*
 * Base API response whose only state is a success flag, initialised to false by the protected
 * constructor.
 */
package co.welraro.sdk.model;

public class BaseApiResponse {

    private final boolean success;

    protected BaseApiResponse() {
        success = false;
    }

    public boolean isSuccess() {
        return success;
    }
}
