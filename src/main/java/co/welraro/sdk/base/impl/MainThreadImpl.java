/*
 * Every caller shares one instance whose Handler is tied to the main looper, so runnables given to
 * post run later on the main thread.
 */
package co.welraro.sdk.base.impl;

import android.os.Handler;
import android.os.Looper;

import co.welraro.sdk.domain.MainThread;

/**
 * Posts runnables to the Android main thread.
 */
public class MainThreadImpl implements MainThread {

    private static MainThread sMainThread;

    private final Handler mHandler;

    private MainThreadImpl() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so racing first callers can't each build one.
     */
    public static synchronized MainThread getInstance() {
        if (sMainThread == null) {
            sMainThread = new MainThreadImpl();
        }
        return sMainThread;
    }

    @Override
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
