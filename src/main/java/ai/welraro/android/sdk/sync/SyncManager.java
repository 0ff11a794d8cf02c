/*
 * Runs chosen sync tasks in parallel and reports a single outcome on the main thread. runSyncTasks
 * hands the coordination to WelraroAsync, whose background thread submits each type's task to a
 * shared pool and waits on every future. The first non-null Exception among the results becomes
 * the outcome. WelraroAsync posts that outcome to the main thread, where null becomes
 * onResponse(true) and anything else onError. Each SyncType holds one task instance that every run
 * reuses.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.util.ImageTask;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class SyncManager {

    /**
     * Guards the lazy assignment of the shared executor.
     */
    private static final Object lock = new Object();

    /**
     * Volatile so a thread reading it after getExecutor sees the assigned pool.
     */
    private static volatile ExecutorService executor;

    public enum SyncType {

        BUSINESS(new BusinessSyncTask()),
        TASK(new TaskSyncTask()),
        FORM(new FormSyncTask()),
        FORMAUTOFILLDATA(new FormAutoFillSyncTask());

        /**
         * One instance per enum constant, shared by every run that names this type.
         */
        final ImageTask syncTask;

        SyncType(ImageTask syncTask) {
            this.syncTask = syncTask;
        }
    }

    public static void runSyncTasks(final AsyncListener<Boolean> callback, final SyncType... syncTypes) {
        WelraroAsync.get(new Callable<Exception>() {

            @Override
            public Exception call() throws Exception {
                return runSyncs();
            }

            private Exception runSyncs() {
                Exception syncResponse = null;
                List<Future<?>> futures = new ArrayList<>(syncTypes.length);
                for (int i = 0; i < syncTypes.length; i++) {
                    // All tasks are submitted before any future is waited on, so they run
                    // concurrently on the pool.
                    futures.add(getExecutor().submit(syncTypes[i].syncTask));
                }

                try {
                    // Every sync is awaited; the first failure among them is reported
                    for (Future<?> future : futures) {
                        // Each task returns an Exception, or null, as its value. For BUSINESS
                        // returning null and FORM returning an IOException, the outcome is that
                        // IOException.
                        Exception result = (Exception) future.get();
                        if (syncResponse == null) syncResponse = result;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // Logged here only without a callback; with one, the error reaches it through
                    // notifyResult instead.
                    if (callback == null) AnalyticUtils.logException(e);
                    // An interrupt or a task throwing ends the wait on the remaining futures and
                    // replaces any result found so far.
                    syncResponse = e;
                }
                return syncResponse;
            }

        }, new AsyncListener<Exception>() {

            @Override
            public void onResponse(Exception response) {
                notifyResult(response);
            }

            @Override
            public void onError(WelraroException error) {
                // Errors raised by WelraroAsync itself go straight to the callback without being
                // wrapped again.
                if (callback != null) {
                    callback.onError(error);
                }
            }

            void notifyResult(Exception syncResponse) {
                if (callback != null) {
                    // With no sync types given, no futures exist, the result is null and the
                    // callback gets true.
                    if (syncResponse == null) {
                        callback.onResponse(true);
                    } else {
                        // Wrapping keeps the callback's error type uniform for IOException and
                        // other results.
                        callback.onError(new WelraroException(syncResponse));
                    }
                }

            }

        });
    }

    public static ExecutorService getExecutor() {
        synchronized (lock) {
            if (executor == null) {
                // Reuses the platform's shared AsyncTask pool; the cast holds because that
                // executor is a ThreadPoolExecutor.
                executor = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }
        return executor;
    }

}
