/*
 * Pulls tasks modified since the DAO's last-modified date and saves them locally, at most once an
 * hour. The outcome is returned as an Exception, null when nothing went wrong or nothing was due.
 * A missing body or task list becomes a WelraroException result, and the sync time stays
 * unchanged. Otherwise, every task is saved inside one database transaction and the sync time is
 * recorded, even when the list is empty.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.ApiResponse;
import ai.welraro.android.sdk.data.api.SyncApi;
import ai.welraro.android.sdk.data.local.cache.TaskDao;
import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.local.models.TaskModel;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.HttpClientFactory;
import ai.welraro.android.sdk.util.ImageTask;
import ai.welraro.android.sdk.util.ServiceFactory;

import java.io.IOException;
import java.util.List;

/**
 * Task sync. It returns an IOException or WelraroException as the result, and null when there is
 * nothing to report.
 */
class TaskSyncTask implements ImageTask {

    public Exception syncTasks() {
        // The stored sync time is read outside the try, so its failures propagate from call.
        long lastSyncTimeMillis = PrefUtils.getLastTasksDataSyncTime(WelraroLib.getAppContext());
        try {
            TaskDao taskDao = TaskDao.getInstance();
            // The last-modified date is read before the hour check, so the DAO is consulted even
            // when the sync is skipped.
            String lastModifiedDate = taskDao.getLastModifiedDate();

            // A value of 1 or less from getHoursSince returns null without a request.
            if (ChatDateUtils.getHoursSince(lastSyncTimeMillis) > 1) {
                SyncApi syncApi = ServiceFactory.createService(
                        SyncApi.class,
                        HttpClientFactory.createRetryingClient(3));

                // Passing the DAO's last-modified date asks only for tasks changed since the last
                // save.
                ApiResponse<TaskModel> taskApiResponse = syncApi.fetchTasks(lastModifiedDate)
                        .execute()
                        .body();
                if (taskApiResponse == null) {
                    // Returned, not thrown, so SyncManager treats it like other task results.
                    return new WelraroException("Task sync response has no body");
                }
                List<TaskModel> tasks = taskApiResponse.getObjects();
                if (tasks == null) {
                    return new WelraroException("List of tasks in response is empty");
                }

                DatabaseHelper.beginTransaction();
                for (TaskModel task : tasks) {
                    taskDao.saveTask(task);
                }
                // The transaction ends only after the loop completes; the time update follows it.
                DatabaseHelper.endTransaction();

                PrefUtils.setLastTasksDataSyncTime(WelraroLib.getAppContext(), System.currentTimeMillis());
            }
        } catch (IOException ex) {
            // IOException covers network failures left after the three retries of the client.
            return ex;
        }
        return null;
    }

    @Override
    public Object call() throws Exception {
        return syncTasks();
    }

}
