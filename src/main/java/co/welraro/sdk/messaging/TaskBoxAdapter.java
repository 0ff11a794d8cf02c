/*
 * Binds a list of Task objects to rows that show the task's question and icon, hiding the divider
 * under the last row. A tap travels from each holder's own listener, which resolves the current
 * adapter position and stores it as the view's tag, to the one shared listener. The shared
 * listener reads the tag, looks up the task, logs the tap for analytics and asks the presenter to
 * send it.
 */
package co.welraro.sdk.messaging;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.TaskUtils;

import in.raveesh.customtype.TextView;

import java.util.List;

public class TaskBoxAdapter extends RecyclerView.Adapter<TaskBoxAdapter.TaskRowViewHolder> {
    private static final String TASK_TAPPED_SOURCE = "Chat_Window";
    private MessagingPresenter presenter;

    private List<Task> taskList;

    /**
     * One instance is shared by every holder; it relies on the holder having set the tag to an
     * Integer position just before calling it.
     */
    private View.OnClickListener viewHolderViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Task task = taskList.get(position);

            // The last argument is true when the task has a non-zero form id.
            AnalyticsUtils.logTaskTapped(task, TASK_TAPPED_SOURCE, position, task.getFormId() != 0);
            presenter.sendTaskMessage(task);
        }
    };

    public TaskBoxAdapter(List<Task> taskList, MessagingPresenter presenter) {
        this.taskList = taskList;
        this.presenter = presenter;
    }

    @Override
    public TaskRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.task_box_anything_row, parent, false);
        TaskRowViewHolder viewHolder = new TaskRowViewHolder(v, viewHolderViewListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TaskRowViewHolder holder, int position) {
        // Rows whose position is past the list's end are left unbound rather than failing.
        if (taskList != null && position < taskList.size()) {
            holder.update(taskList.get(position), position == taskList.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return taskList != null ? taskList.size() : 0;
    }

    static class TaskRowViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_taskText;
        private ImageView iv_taskIcon;
        private View view_divider;

        TaskRowViewHolder(View itemView, final View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes back while a row is being removed or before the adapter
                    // has laid it out, so the tap is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    v.setTag(position);
                    listener.onClick(v);
                }
            });

            tv_taskText = (TextView) itemView.findViewById(R.id.task_text);
            iv_taskIcon = (ImageView) itemView.findViewById(R.id.task_icon);
            view_divider = itemView.findViewById(R.id.task_text_divider);
        }

        /**
         * The divider is hidden for the last row and shown for every other row, so a recycled row
         * that was last before gets its divider back.
         */
        void update(Task task, boolean isLast) {
            tv_taskText.setText(task.getQuestion());

            if (isLast)
                view_divider.setVisibility(View.GONE);
            else
                view_divider.setVisibility(View.VISIBLE);

            TaskUtils.setTaskIcon(task, iv_taskIcon);
        }
    }
}
