/*
 * Contract for loading tasks: fetchTasks starts a load for a Business, and the result comes back
 * through TaskLoadCallback.onTasksLoaded.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.TaskModel;

import java.util.List;

public interface TaskPresenter {

    void fetchTasks(Business business);

    interface TaskLoadCallback {
        void onTasksLoaded(List<TaskModel> tasks, String viaName);
    }
}
