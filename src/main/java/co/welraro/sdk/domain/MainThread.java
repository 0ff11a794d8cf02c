/*
 * Single-method contract that hands a Runnable to an implementation, which decides where and when
 * it runs.
 */
package co.welraro.sdk.domain;

public interface MainThread {
    void post(final Runnable pRunnable);
}
