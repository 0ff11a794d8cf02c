/*
 * Runs a Callable or database callable off the main thread and delivers its result or error to an
 * AsyncListener on the main thread. Each get wraps its work in a FutureTask, and executeFutureTask
 * runs it on a new background HandlerThread. A result is posted to the main looper as onResponse.
 * A failure is posted as onError, passing a thrown WelraroException through unchanged and wrapping
 * anything else. The HandlerThread quits once the task and its posting are done, so every call
 * uses its own short-lived thread. A null listener is allowed; the posted runnables then do
 * nothing.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.internal.DatabaseCallable;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.Keep;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Class to perform DB and network operation on a different thread and return the response on the UI Thread
 * using the {@link AsyncListener}
 */
@Keep
public class WelraroAsync {

    private static <T> void executeFutureTask(final FutureTask<T> futureTask, final AsyncListener<T> listener) {

        // A fresh HandlerThread per call, at background priority, so calls run independently
        // rather than queueing behind each other.
        final HandlerThread handlerThread = new HandlerThread("WelraroAsync", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        // Results are posted to the main looper, so listener callbacks always run on the UI
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // FutureTask.run records any exception from the callable instead of throwing
                    // it, so the failure surfaces at get.
                    futureTask.run();
                    // get returns at once because run has already completed on this same thread.
                    final T result = futureTask.get();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResponse(result);
                            }
                        }
                    });
                } catch (CancellationException | InterruptedException | ExecutionException e) {
                    // A WelraroException thrown by the task reaches the listener unwrapped. Any
                    // other exception is wrapped in a new WelraroException.
                    if(e.getCause() instanceof WelraroException){
                        handleError((WelraroException) e.getCause());
                    } else {
                        handleError(new WelraroException(e));
                    }
                } finally {
                    // Quitting in finally releases the thread on success and failure alike;
                    // runnables already posted to the main looper still run.
                    handlerThread.quit();
                }
            }

            // Every error goes through the main looper, so onError runs on the UI thread like
            // onResponse.
            private void handleError(final WelraroException error){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                });
            }
        });
    }

    public static <T> void get(final Callable<T> callable, final AsyncListener<T> listener) {
        FutureTask<T> futureTask = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // The callable's own exceptions surface as the cause of an ExecutionException from
                // get, which the catch above unwraps.
                return callable.call();
            }
        });
        executeFutureTask(futureTask, listener);
    }

    public static <T> void get(final DatabaseCallable<T> callable, final AsyncListener<T> listener) {
        FutureTask<T> futureTask = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // DatabaseCallable receives the writable database from DatabaseHelper, opened
                // inside the background thread rather than by the caller.
                return callable.call(DatabaseHelper.getInstance().getWritableDatabase());
            }
        });
        executeFutureTask(futureTask, listener);
    }
}
