/*
 * Static helpers for the address blocker. syncAddresses runs an AddressSyncTask on a shared
 * executor and waits for it. trackAction sends a Location_Blocker_Activity analytics event with
 * the given Action_Type.
 */
package ai.welraro.android.sdk.extensions.address;

import ai.welraro.android.sdk.AnalyticsManager;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class LocationBlocker {
    private static volatile ExecutorService executor;
    private static final    Object          lock = new Object();

    public static void syncAddresses() {
        Future<?> address_sync_task = getExecutor().submit(new AddressSyncTask());
        try {
            // Blocks the calling thread until the sync finishes; an interruption or a failure in
            // the task ends the wait without rethrowing.
            address_sync_task.get();
        } catch (InterruptedException|ExecutionException e) {
            return;
        }
    }

    static void trackAction(String event) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Action_Type", event);
        AnalyticsManager.sendEvent("Location_Blocker_Activity", properties);
    }

    private static ExecutorService getExecutor() {
        synchronized (lock) {
            if (executor == null) {
                executor = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }
        return executor;
    }
}
