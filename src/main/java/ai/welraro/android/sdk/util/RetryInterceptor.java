/*
 * Repeats a request whose response is not 2xx, up to maxRetries extra times.
 */
package ai.welraro.android.sdk.util;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

class RetryInterceptor implements okhttp3.Interceptor {

    private int maxRetries = 0;


    void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        int tryCount = 0;
        Request request = chain.request();
        Response result = chain.proceed(request);
        // Example: maxRetries 2 allows three calls in all; an IOException from proceed leaves the
        // loop at once, with no retry.
        while (!result.isSuccessful() && tryCount < maxRetries) {
            tryCount++;
            // The failed response is closed before the request is sent again, so its connection is
            // released.
            result.close();
            result = chain.proceed(request);
        }
        return result;
    }
}
