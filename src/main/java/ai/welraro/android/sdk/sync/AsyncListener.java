/*
 * Callback base for asynchronous results: subclasses must implement onResponse, while onError by
 * default only logs the exception.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.internal.AnalyticUtils;

import androidx.annotation.Keep;

@Keep
public abstract class AsyncListener<T> {

    public abstract void onResponse(T response);

    public void onError(WelraroException error) {
        AnalyticUtils.logException(error);
    }

}
