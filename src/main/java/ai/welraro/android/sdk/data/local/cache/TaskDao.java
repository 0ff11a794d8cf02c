package ai.welraro.android.sdk.data.local.cache;

import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.local.db.TaskTable;
import ai.welraro.android.sdk.data.local.models.TaskModel;
import ai.welraro.android.sdk.util.TypedMarker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for tasks
 */
public class TaskDao implements TypedMarker<TaskModel> {

    /**
     * Contains a mapping of businessIds to {@link List}s of
     * {@link TaskModel}
     */
    private final LongSparseArray<List<TaskModel>> taskListCache;
    /**
     * Maps task id to TaskModel and is filled by getTask and getTasksForBusiness. saveTask writes
     * to the database and drops the affected cached entries so they are reloaded.
     */
    private final LongSparseArray<TaskModel> taskCache;
    private static TaskDao instance;

    /*package*/ TaskDao() {
        taskListCache = new LongSparseArray<>();
        taskCache = new LongSparseArray<>();
    }

    public static TaskDao getInstance() {
        if (instance == null) {
            instance = new TaskDao();
        }
        return instance;
    }

    /**
     * @return {@link TaskModel} with the corresponding ID
     */
    public TaskModel getTask(int id) {
        // The int id is widened to the long key.
        TaskModel cachedTask = taskCache.get(id);
        if (cachedTask != null) {
            return cachedTask;
        }

        Cursor cursor = DatabaseHelper.getInstance().getWritableDatabase().query(
                "tasks",
                null,
                "id = " + id,
                null,
                null, null, null
        );

        if (cursor != null) {
            // An empty cursor leaves cachedTask null, so null is returned and nothing is cached.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                TaskModel taskModel = new TaskModel(cursor);
                taskCache.put(taskModel.getId(), taskModel);
                cachedTask = taskModel;
            }

            cursor.close();
        }
        return cachedTask;
    }

    /**
     * @return Sorted {@link List} of {@link TaskModel} for the business with the given businessId,
     * by relevance.<br/><br/>
     * The following fields were used in the SQLQuery
     * <ul>
     * <li>business_id</li>
     * <li>is_taskbox_supported</li>
     * <li>active</li>
     * <li>relevance</li>
     * </ul>
     */
    public List<TaskModel> getTasksForBusiness(int businessId) {
        List<TaskModel> taskModels = taskListCache.get(businessId);
        // An empty cached list counts as a miss, so a business with no tasks queries the database
        // on every call.
        if (taskModels != null && !taskModels.isEmpty()) {
            return taskModels;
        }

        taskModels = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getInstance().getWritableDatabase()
                .query(
                        "tasks",
                        null,
                        "active = 1" +
                                " AND " +
                                "is_taskbox_supported = 1" +
                                " AND " +
                                "business_id = " + businessId,
                        null, null, null,
                        "relevance"
                );

        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                TaskModel taskModel = new TaskModel(cursor);
                taskModels.add(taskModel);

                // Each loaded task also goes into taskCache, so a later getTask needs no query.
                taskCache.put(taskModel.getId(), taskModel);
                cursor.moveToNext();
            }

            cursor.close();
            // The list is stored even when empty, but the check above ignores empty lists.
            taskListCache.put(businessId, taskModels);
        }
        return taskModels;
    }

    /**
     * Persists the given {@link TaskModel} to the local data cache
     */
    public void saveTask(TaskModel taskModel) {
        if (taskModel == null) {
            return;
        }
        // Replaces any row that clashes on a unique constraint. Cached copies from getTask or
        // getTasksForBusiness are dropped below so the next read loads the saved values.
        DatabaseHelper.getInstance()
                .getWritableDatabase()
                .insertWithOnConflict("tasks", null,
                        TaskTable.toContentValues(taskModel),
                        SQLiteDatabase.CONFLICT_REPLACE);
        taskCache.remove(taskModel.getId());
        taskListCache.clear();
    }

    /**
     * Finds the modified_at value for the most recently updated {@link TaskModel} present in the
     * local database
     *
     * @return {@link String} denoting the date of the latest update
     */
    public String getLastModifiedDate() {
        // Fallback used when the table is empty or the newest modified_at is null.
        String modifiedAt = "2010-01-01";
        String[] columns = {"modified_at"};
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.query("tasks", columns, null, null, null, null, "modified_at DESC", "1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                modifiedAt = cursor.getString(0);
                if (modifiedAt == null) {
                    modifiedAt = "2010-01-01";
                }
            }
            cursor.close();
        }

        return modifiedAt;
    }
}
