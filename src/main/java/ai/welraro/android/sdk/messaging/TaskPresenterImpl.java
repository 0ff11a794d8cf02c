/*
 * Loads a business's tasks from TaskDao through WelraroAsync and passes a non-empty result, with
 * the business's via name, to the TaskLoadCallback given at construction.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.local.cache.TaskDao;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.TaskModel;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;

import java.util.List;
import java.util.concurrent.Callable;

public class TaskPresenterImpl implements TaskPresenter {

    /**
     * Receives every successful result, and is kept for the life of the presenter.
     */
    private TaskLoadCallback callback;

    public TaskPresenterImpl(TaskLoadCallback taskLoadCallback) {
        callback = taskLoadCallback;

    }

    @Override
    public void fetchTasks(final Business business) {

        // The DAO query runs in the Callable given to WelraroAsync. business must be non-null,
        // since its id is read there.
        WelraroAsync.get(new Callable<List<TaskModel>>() {
            @Override
            public List<TaskModel> call() throws Exception {
                return TaskDao.getInstance().getTasksForBusiness(business.getId());
            }
        }, new AsyncListener() {
            @Override
            public void onResponse(Object object) {
                deliverTasks((List<TaskModel>) object);
            }

            void deliverTasks(List<TaskModel> taskModels){
                // A null or empty list never reaches the callback, so the view keeps its state
                // from before the load.
                if(taskModels == null || taskModels.isEmpty()) return;
                // The via name is the second argument, which TaskBoxFragment receives as the slug
                // for its adapter cache.
                callback.onTasksLoaded(taskModels, business.getViaName());
            }
        });

    }
}
