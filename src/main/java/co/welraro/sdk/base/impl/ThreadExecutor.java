/*
 * Every interactor goes to one process-wide fixed pool of three threads, so at most three run at
 * once while the others queue. Each run is wrapped so its finish hook fires afterwards.
 */
package co.welraro.sdk.base.impl;

import co.welraro.sdk.base.AbstractInteractor;
import co.welraro.sdk.domain.Executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs interactors on a shared background thread pool.
 */
public class ThreadExecutor implements Executor {

    /**
     * Volatile so the unlocked first check in getInstance can't see a partly built instance.
     */
    private static volatile ThreadExecutor sThreadExecutor;

    private final ExecutorService mThreadPoolExecutor = Executors.newFixedThreadPool(3);

    private ThreadExecutor() {
    }

    public static ThreadExecutor getInstance() {
        if (sThreadExecutor == null) {
            synchronized (ThreadExecutor.class) {
                if (sThreadExecutor == null) {
                    sThreadExecutor = new ThreadExecutor();
                }
            }
        }
        return sThreadExecutor;
    }

    @Override
    public void execute(final AbstractInteractor interactor) {
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    interactor.run();
                } finally {
                    // In finally so isRunning and isCanceled reset even when run throws.
                    interactor.onFinished();
                }
            }
        });
    }
}
