/*
 * Binds a list of Task objects to search-result rows that show each task's question and business
 * name. The click handler is made at bind time and holds that row's task. On a tap it first adds
 * the task to the shared analytics builder and sends it, then calls the listener. Either the
 * builder or the listener may be null, and that step is then skipped.
 */
package co.welraro.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import co.welraro.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.database.Task;
import co.welraro.view.adapter.holder.tasks.TaskListHelper;

/**
 * Rows of tasks: the task's question and its business. A tap is added to the search analytics,
 * which is then sent, and handed to the listener.
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskViewHolder> {

    private final Context context;
    private final List<Task> tasks;
    /**
     * One builder is shared by every row and by the caller; null turns tap analytics off.
     */
    private final Analytics.Builder searchAnalytics;
    private final TaskListHelper.OnTaskClickListener listener;

    public TaskListAdapter(Context context, List<Task> tasks, Analytics.Builder searchAnalytics,
                           TaskListHelper.OnTaskClickListener listener) {
        this.context = context;
        this.tasks = tasks;
        this.searchAnalytics = searchAnalytics;
        this.listener = listener;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_search_result, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        // The task is final so the click handler can keep it. Rebinding a recycled holder sets a
        // new handler, so a tap always reports the task now shown in that row.
        final Task task = tasks.get(position);
        holder.title.setText(task.getQuestion());
        holder.business.setText(task.getBusinessName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchAnalytics != null) {
                    // Analytics is sent before the listener runs, so a listener that leaves the
                    // screen does not stop it from going out.
                    searchAnalytics.addPair("Task_Tapped", task.getQuestion())
                            .addPair("Business_Name", task.getBusinessName())
                            .send();
                }
                if (listener != null) {
                    listener.onTaskClicked(task);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return tasks == null ? 0 : tasks.size();
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView business;

        TaskViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            // The business name is shown in the layout's sponsor_name view.
            business = (TextView) itemView.findViewById(R.id.sponsor_name);
        }
    }
}
