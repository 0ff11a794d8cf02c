package co.welraro.view.adapter.holder.tasks;

import co.welraro.sdk.database.Task;

/**
 * Callbacks of the task list rows.
 */
public class TaskListHelper {

    public interface OnTaskClickListener {
        void onTaskClicked(Task task);
    }
}
