/*
 * Lays out one flat list: an optional header at position 0, then the tasks, shifted down by
 * headerCount(). Whether there is a header is decided once, in the constructor, from the first
 * task's business. After that the header does not change. Binding and taps both turn an adapter
 * position into a task index by subtracting headerCount(). The last task's row hides its divider.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.TaskModel;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Task box rows, under a header row when the business has a task box header. A tap logs the task
 * and hands it to the listener.
 */
public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TASK = 1;

    private final List<TaskModel> tasks;
    private final TaskBoxFragment.TaskClickListener listener;
    private final String headerText;

    public TaskAdapter(List<TaskModel> tasks, TaskBoxFragment.TaskClickListener listener) {
        this.tasks = tasks;
        this.listener = listener;
        // Only the first task's business id is looked up. An empty list skips the lookup, so
        // business stays null and there is no header.
        Business business = tasks.isEmpty() ? null : DataHelper.getBusiness(tasks.get(0).getBusinessId());
        // The header is marked absent by null, not by an empty string, because headerCount() tests
        // for null.
        headerText = business != null && ValidationUtils.notNullNonEmpty(business.getTaskboxHeader())
                ? business.getTaskboxHeader() : null;
    }

    /**
     * Example: with a header and 3 tasks, getItemCount() is 4, and positions 1 to 3 map to task
     * indexes 0 to 2.
     */
    private int headerCount() {
        return headerText != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_TASK;
    }

    @Override
    public int getItemCount() {
        return tasks.size() + headerCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new TaskHeaderViewHolder(inflater.inflate(LayoutRes.taskbox_header, parent, false));
        }
        return new TaskViewHolder(inflater.inflate(LayoutRes.task_box_anything_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskHeaderViewHolder) {
            ((TaskHeaderViewHolder) holder).setHeaderText(headerText);
        } else {
            // With a header, position 3 gives task index 2. If that is the final task, isLast is
            // true and the divider is hidden.
            int taskPosition = position - headerCount();
            ((TaskViewHolder) holder).bind(tasks.get(taskPosition), taskPosition == tasks.size() - 1);
        }
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {
        private final TextView taskText;
        private final ImageView taskIcon;
        private final View divider;

        TaskViewHolder(View itemView) {
            super(itemView);
            taskText = itemView.findViewById(IdRes.task_text);
            taskIcon = itemView.findViewById(IdRes.task_icon);
            divider = itemView.findViewById(IdRes.task_text_divider);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can return RecyclerView.NO_POSITION (-1), for example
                    // while the row is being removed. After the header is subtracted that value is
                    // negative, and the guard below drops the tap instead of indexing out of
                    // range.
                    int taskPosition = getAdapterPosition() - headerCount();
                    if (taskPosition < 0 || taskPosition >= tasks.size()) {
                        return;
                    }
                    TaskModel task = tasks.get(taskPosition);
                    // The tap is logged with a fixed source label, the task index without the
                    // header offset, and whether the task's form id is non-zero.
                    MessageUtils.sendTaskTapped(task, "Chat_Window", taskPosition, task.getFormId() != 0);
                    listener.onTaskClicked(task);
                }
            });
        }

        void bind(TaskModel task, boolean isLast) {
            taskText.setText(task.getQuestion());
            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
            if (ValidationUtils.notNullNonEmpty(task.getIconUrl())) {
                ImageLoader.downloadInto(taskIcon, task.getIconUrl());
            } else {
                // Clearing the drawable stops a recycled row from showing the icon of the task it
                // displayed before.
                taskIcon.setImageDrawable(null);
            }
        }
    }
}
