/*
 * Shows a task box message: a header line plus a nested list of tasks. Adapters are kept in a
 * HashMap shared by the caller, so a rebound row reuses an existing adapter. When no adapter is
 * found under the chat id, the holder registers itself with the presenter through
 * onTaskBoxViewBounded. onTaskListAvail, the TaskEvent callback, then builds a city-filtered
 * adapter and stores it in that map.
 */
package co.welraro.sdk.messaging.viewholder;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.emoji.PlaceHolderTextLoader;
import co.welraro.sdk.faq.TaskEvent;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.messaging.TaskBoxAdapter;
import co.welraro.sdk.user.User;

import in.raveesh.customtype.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskViewHolder extends MessageHolder implements TaskEvent {
    private TextView tv_taskTitle;
    private RecyclerView recyclerView;
    private HashMap<String, TaskBoxAdapter> cacheAdapter;
    private MessagingPresenter presenter;
    private TaskBoxAdapter taskBoxAdapter;

    public TaskViewHolder(View itemView, HashMap<String, TaskBoxAdapter> cacheAdapter, MessagingPresenter presenter) {
        super(itemView);

        tv_taskTitle = (TextView)itemView.findViewById(R.id.taskbox_title);
        recyclerView = (RecyclerView)itemView.findViewById(R.id.task_list);
        // Vertical scrolling is turned off so the inner list does not scroll on its own inside the
        // chat list.
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        this.cacheAdapter = cacheAdapter;
        this.presenter = presenter;
    }

    @Override
    public void setMessage(Chat chat) {
        if(null != card) {
            card.setForeground(ContextCompat.getDrawable(card.getContext(), R.drawable.foregroundselector));
        }
        String header = "";
        // A header supplied by the business is formatted with the user's first name; a null or
        // empty header falls back to the default string.
        if (!TextUtils.isEmpty(chat.getBusiness().getTaskboxHeader())) {
            header = PlaceHolderTextLoader.getFormattedUserText(chat.getBusiness().getTaskboxHeader(), User.getFirstName());
            tv_taskTitle.setText(header);
        } else {
            header = tv_taskTitle.getResources().getString(R.string.taskbox_default_header);
            tv_taskTitle.setText(header);
        }

        taskBoxAdapter = cacheAdapter.get(chat.getId());

        if(taskBoxAdapter == null) {
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setAddDuration(100);
            itemAnimator.setRemoveDuration(100);
            recyclerView.setItemAnimator(itemAnimator);
            presenter.onTaskBoxViewBounded(this);
        }

        // If nothing was cached, taskBoxAdapter is still null here, unless the presenter called
        // onTaskListAvail before returning; in that case the new adapter is attached.
        recyclerView.setAdapter(taskBoxAdapter);
    }

    @Override
    public void onTaskListAvail(List<Task> taskList, int taskboxIndex) {
        List<Task> mTaskList = new ArrayList<>();
        for(Task task : taskList) {
            // Tasks with no city list are dropped, as are tasks not valid for the user's city
            // code.
            if (task.getCityList() != null) {
                if (task.validInUserCity(User.getUserCityCode())) {
                    mTaskList.add(task);
                }
            }
        }

        taskBoxAdapter = new TaskBoxAdapter(mTaskList, presenter);
        taskBoxAdapter.notifyDataSetChanged();

        // Stored under "TSK" plus the index, so index 2 gives the key "TSK2". The adapter is not
        // attached to the RecyclerView here.
        cacheAdapter.put("TSK" + taskboxIndex, taskBoxAdapter);
    }
}
