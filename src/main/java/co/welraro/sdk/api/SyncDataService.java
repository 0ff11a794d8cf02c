/*
 * Runs a blocking sync of businesses, forms and tasks on the IntentService worker thread and
 * writes each received object into the local tables. The static starters set syncRunning before
 * starting the service. After the work, onHandleIntent records syncStatus, clears syncRunning,
 * notifies the static dataSyncListener and sends the result broadcast, in that order. An exception
 * in any step ends the whole run as a failure, and steps already finished keep their writes.
 */
package co.welraro.sdk.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import ai.welraro.android.sdk.data.api.ApiResponse;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.FormsTable;
import co.welraro.sdk.database.table.TaskTable;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.retrofitServices.BusinessService;
import co.welraro.sdk.retrofitServices.FormServices;
import co.welraro.sdk.retrofitServices.TaskServices;
import retrofit.RestAdapter;

/**
 * Full data sync of businesses, forms and tasks into the local tables. When a run ends it sends
 * the broadcast {@link #ACTION} with extra "syncResult": 0 on success, 2 on failure.
 */
public class SyncDataService extends IntentService {

    public static final String ACTION = "co.welraro.sdk.syncdataservice";
    public static final String EXTRA_SYNC_RESULT = "syncResult";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 2;

    /** No sync has finished yet in this process. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_FAILED = 2;

    private static final String KEY_TYPE = "type";
    /**
     * Sync modes travel in the intent extra KEY_TYPE; an intent without it runs
     * TYPE_UPDATE_EVERYTHING.
     */
    private static final int TYPE_UPDATE_EVERYTHING = 0;
    private static final int TYPE_ALL_FROM_START = 1;
    private static final int TYPE_TASKS_FROM_START = 2;
    /**
     * Sent as the modified-since date whenever a table is synced from the beginning.
     */
    private static final String START_DATE = "2010-01-01";

    public interface DataSyncListener {
        void onSyncSuccess();

        void onSyncFailure();
    }

    /**
     * Static and kept until replaced; it is called on the worker thread, not the main thread.
     */
    public static DataSyncListener dataSyncListener;

    /**
     * Volatile because the starters write these on the caller's thread while the worker writes
     * them and other threads poll them.
     */
    private static volatile boolean syncRunning = false;
    private static volatile int syncStatus = STATUS_NONE;

    public SyncDataService() {
        super("SyncDataService");
    }

    public static boolean isSyncRunning() {
        return syncRunning;
    }

    public static int getSyncStatus() {
        return syncStatus;
    }

    /** Syncs businesses, forms and tasks changed since the newest stored entry of each table. */
    public static void updateEverything(Context context) {
        start(context, TYPE_UPDATE_EVERYTHING);
    }

    /** Syncs businesses, forms and tasks from the beginning. */
    public static void syncAllFromStart(Context context) {
        start(context, TYPE_ALL_FROM_START);
    }

    /** Syncs the tasks from the beginning. */
    public static void syncTasksFromStart(Context context) {
        start(context, TYPE_TASKS_FROM_START);
    }

    private static void start(Context context, int type) {
        // Set before the service starts, so a check right after this call sees a sync pending
        // while the intent is still queued.
        syncRunning = true;
        Intent intent = new Intent(context, SyncDataService.class);
        intent.putExtra(KEY_TYPE, type);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing extra falls back to an incremental update.
        int type = intent != null ? intent.getIntExtra(KEY_TYPE, TYPE_UPDATE_EVERYTHING) : TYPE_UPDATE_EVERYTHING;
        syncRunning = true;
        boolean success;
        try {
            RestAdapter adapter = Constants.getRestAdapter(SDKValues.getApiBase(), 20, 2);
            // Tasks-only runs skip businesses and forms. TYPE_ALL_FROM_START syncs both from
            // START_DATE, and TYPE_UPDATE_EVERYTHING from each table's newest modified entry.
            if (type != TYPE_TASKS_FROM_START) {
                syncBusinesses(adapter, type == TYPE_ALL_FROM_START ? START_DATE : BusinessTable.lastModifiedEntry());
                syncForms(adapter, type == TYPE_ALL_FROM_START ? START_DATE : FormsTable.lastModifiedEntry());
            }
            // Tasks run last in every mode; only TYPE_UPDATE_EVERYTHING resumes from the newest
            // stored task, and both other modes start at START_DATE.
            syncTasks(adapter, type == TYPE_UPDATE_EVERYTHING ? TaskTable.lastModifiedEntry() : START_DATE);
            if (type != TYPE_TASKS_FROM_START) {
                // Set only after businesses, forms and tasks all succeed, so a tasks-only run
                // never sets it.
                Preferences.setFirstDataSaveComplete(true);
            }
            success = true;
        } catch (Exception e) {
            Analytics.onExceptionThrown(e);
            success = false;
        }
        // The status is recorded before syncRunning clears, so a poll that sees the sync finished
        // also sees its result.
        syncStatus = success ? STATUS_COMPLETE : STATUS_FAILED;
        syncRunning = false;

        // Read once into a local so the listener cannot change between the null check and the
        // call.
        DataSyncListener listener = dataSyncListener;
        if (listener != null) {
            if (success) listener.onSyncSuccess();
            else listener.onSyncFailure();
        }
        Intent result = new Intent(ACTION);
        // Limiting the broadcast to this app's package means other apps don't receive the result.
        result.setPackage(getPackageName());
        result.putExtra(EXTRA_SYNC_RESULT, success ? RESULT_SUCCESS : RESULT_FAILURE);
        sendBroadcast(result);
    }

    private void syncBusinesses(RestAdapter adapter, String modifiedSince) {
        ApiResponse<Business> response = adapter.create(BusinessService.class)
                .getBusinessData(API.AUTHORIZATION, modifiedSince, Preferences.getViaName());
        // A null object list stores nothing, but the sync time below still advances.
        List<Business> businesses = response.getObjects();
        if (businesses != null) {
            for (Business business : businesses) {
                BusinessTable.insert(business);
            }
        }
        Preferences.setLastBusinessDataSyncTime(System.currentTimeMillis());
    }

    private void syncForms(RestAdapter adapter, String modifiedAfter) {
        ApiResponse<Form> response = adapter.create(FormServices.class)
                .getAllForms(API.AUTHORIZATION, modifiedAfter);
        List<Form> forms = response.getObjects();
        if (forms != null) {
            for (Form form : forms) {
                FormsTable.insert(form);
            }
        }
        Preferences.setLastFormsDataSyncTime(System.currentTimeMillis());
    }

    private void syncTasks(RestAdapter adapter, String modifiedAfter) {
        ApiResponse<Task> response = adapter.create(TaskServices.class)
                .getTaskList(API.AUTHORIZATION, modifiedAfter, Preferences.getViaName());
        List<Task> tasks = response.getObjects();
        if (tasks != null) {
            for (Task task : tasks) {
                // Each task stores itself through store(false), unlike businesses and forms, which
                // are written through their table classes.
                task.store(false);
            }
        }
        Preferences.setLastTasksDataSyncTime(System.currentTimeMillis());
    }
}
