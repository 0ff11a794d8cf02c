/*
 * Callback contract that hands a listener a task list and an integer position.
 */
package co.welraro.sdk.faq;

import co.welraro.sdk.database.Task;

import java.util.List;

public interface TaskEvent {
    void onTaskListAvail(List<Task> list, int position);
}
