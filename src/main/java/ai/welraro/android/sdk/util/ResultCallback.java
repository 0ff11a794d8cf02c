/*
 * Callback with one abstract method per outcome: a result or an exception.
 */
package ai.welraro.android.sdk.util;

public abstract class ResultCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(Exception e);

}
