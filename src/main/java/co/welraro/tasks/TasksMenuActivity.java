/*
 * Lists the user's tasks that can be opened from the task list, and routes a tapped task to
 * messaging or to recharge. onCreate shows a spinner and starts LoadTasksTask, which reads and
 * filters tasks in priority order off the main thread. It then hands the result to showTasks,
 * which swaps the spinner for the list or the empty text. showTasks builds the adapter with this
 * activity as the click listener, so taps arrive in onTaskClicked, which finishes the screen in
 * both branches.
 */
package co.welraro.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.welraro.R;
import co.welraro.events.SearchItemClicked;
import co.welraro.recharge.model.RechargeIntentData;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.TaskTable;
import co.welraro.sdk.messaging.MessagingActivity;
import co.welraro.sdk.user.User;
import co.welraro.view.adapter.TaskListAdapter;
import co.welraro.view.adapter.holder.tasks.TaskListHelper;
import co.welraro.view.activity.RechargeActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TasksMenuActivity extends WelraroActivity
        implements TaskListHelper.OnTaskClickListener {

    RecyclerView resultsList;
    TextView emptyText;
    ProgressBar progressBar;
    TaskListAdapter adapter;
    /**
     * Builder for the Search_Attempted analytics event, handed to the adapter together with each
     * new list.
     */
    Analytics.Builder searchAnalytics;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TasksMenuActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,this);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        emptyText = (TextView) findViewById(R.id.text_no_result);
        searchAnalytics = Analytics.log("Search_Attempted").isKpi();
        resultsList = (RecyclerView) findViewById(R.id.searchResults);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultsList.setLayoutManager(linearLayoutManager);
        // Only the progress bar stays visible until the background load delivers a result.
        emptyText.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new LoadTasksTask().execute();

    }

    void showTasks(List<Task> tasks) {
        // Recreates the analytics builder when the field is null, before it is passed to the
        // adapter.
        if(searchAnalytics == null) {
            searchAnalytics = Analytics.log("Search_Attempted").isKpi();
        }
        progressBar.setVisibility(View.GONE);
        // An empty list shows the no-result text and hides the list, but the adapter is still
        // created and attached below.
        if (tasks.size() > 0) {
            emptyText.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        }
        adapter = new TaskListAdapter(this, tasks, searchAnalytics, this);
        resultsList.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTaskClicked(Task task) {
        Intent intent = new Intent(Constants.getContext(), MessagingActivity.class);
        intent.putExtra(BusinessTable.ID_DATABASE, task.getBusinessId());
        intent.putExtra("IS_TASK", true);
        intent.putExtra("TASK_ID", task.getId());
        Business business = BusinessTable.get(task.getBusinessId());
        if (intent != null && !business.getViaName().equalsIgnoreCase("rechargechannel")) {
            // Posts a SearchItemClicked event on the default EventBus, carrying the label Task and
            // the task's question, before messaging is launched with the task id.
            EventBus.getDefault().post(new SearchItemClicked().itemClicked("Task", task.getQuestion()));
            intent.putExtra("where", "Task_List");
            intent.putExtra("fromTaskList", true);
            MessagingActivity.launchFromTaskList(TasksMenuActivity.this, task.getId());
        } else {
            RechargeIntentData mRechargeIntentData = new RechargeIntentData();
            // Packs the business via name and the task id together with the OPEN_RECHARGE tab
            // choice for RechargeActivity.
            mRechargeIntentData.createFromTaskList(business.getViaName(), task.getId(), RechargeIntentData.TabToOpen.OPEN_RECHARGE);
            RechargeActivity.launch(this, mRechargeIntentData);
        }
        // Finishing in both branches means that returning from the opened screen skips this list.
        finish();
    }

    /**
     * doInBackground reads and filters the database on a worker thread, and onPostExecute passes
     * the list to showTasks on the main thread.
     */
    private class LoadTasksTask extends AsyncTask<Void, Void, List<Task>> {

        @Override
        protected List<Task> doInBackground(Void... params) {
            return loadActiveTasks(params);
        }

        protected List<Task> loadActiveTasks(Void... voids) {
            List<Task> tasksOrderdByTaskListPriority = TaskTable.getAllTasksOrderdByTaskListPriority();
            // Sized to the full query result, which is an upper bound because filtering only
            // removes tasks; iteration keeps the priority order.
            List<Task> toShow = new ArrayList<>(tasksOrderdByTaskListPriority.size());

            // Keep tasks of active, unarchived businesses offered in the user's city (or everywhere)
            for (Task current : tasksOrderdByTaskListPriority) {
                boolean addToList;
                try {
                    // The conditions short-circuit from left to right, so an inactive business
                    // skips the city and tasklist checks. A task whose city list holds ALL is kept
                    // whatever the user's city code is, provided the other checks pass.
                    addToList = current.getBusiness().isActive() && !current.getBusiness().isArchived() &&
                            (current.getCityList().contains(User.getUserCityCode()) || current.getCityList().contains("ALL")) &&
                            current.isTasklistSupported();
                } catch (Exception e) {
                    // Any exception thrown while checking one task drops only that task, so a bad
                    // record does not stop the rest of the list from loading.
                    addToList = false;
                }

                if (addToList) {
                    toShow.add(current);
                }
            }
            return toShow;
        }

        @Override
        protected void onPostExecute(List<Task> result) {
            super.onPostExecute(result);
            // Runs on the main thread, so showTasks can update views directly.
            showTasks(result);
        }
    }

}
