package ai.welraro.android.sdk;

import androidx.annotation.Keep;

/**
 * Receives the outcome of an SDK request: the response on success, or a WelraroException on
 * failure.
 */
@Keep
public interface Callback<T> {

    /**
     * Successful response.
     */
    void success(T response);

    /**
     * Unsuccessful response.
     */
    void failure(WelraroException error);
}
