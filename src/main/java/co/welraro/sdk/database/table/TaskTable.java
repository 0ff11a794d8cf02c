/*
 * Static data access for tasks stored in one SQLite table, all of it going through Helper. Writes
 * are upserts keyed on _id. When an update throws, fixMissingColumns adds any of the three newer
 * columns with ALTER TABLE and the update is retried; the short_hand-ordered query uses the same
 * repair on SQLiteException. Read methods concatenate ids into selections, pass search text as
 * LIKE arguments, and turn each cursor row into a Task. Favourites carry a favourite_order: the
 * first listing made while the sorted preference is false numbers them 1..n and sets the
 * preference, and later listings sort by that stored order.
 */
package co.welraro.sdk.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.database.Helper;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.StringUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class TaskTable {

    /**
     * getMaxFavouriteOrder and getAllFavouritesID spell this name literally in their SQL, so
     * renaming the table means changing those too.
     */
    public static final String TABLE = "FAQ_TABLE";

    public static final String BUSINESS = "business";
    public static final String CREATED_AT = "created_at";
    public static final String MODIFIED_AT = "modified_at";
    public static final String ACTIVE = "active";
    public static final String QUESTION = "question";
    public static final String CITIES = "cities";
    public static final String ID_RECEIVED = "id";
    public static final String BUSINESS_ID = "business_id";
    public static final String BUSINESS_NAME = "business_name";
    /**
     * Key used by every update, lookup and swap here; the table definition has only _id, not the
     * id column named by ID_RECEIVED.
     */
    public static final String ID_DATABASE = "_id";
    public static final String RELEVANCE = "relevance";
    public static final String KEYWORDS = "keywords";
    public static final String RESOURCE_URI = "resource_uri";
    public static final String MESSAGE = "message";
    public static final String FORM_ID = "form_id";
    public static final String FAVORITED = "favorited";
    public static final String IS_ELIGIBLE = "is_eligible";
    public static final String SHORT_HAND = "short_hand";
    public static final String FAVOURITE_ORDER = "favourite_order";
    public static final String FAVOURITE_ICON_NAME = "favourite_icon_name";
    public static final String FAVOURITE_ICON_URL = "favourite_icon_url";
    public static final String LOCATION_REQUIRED = "location_required";
    public static final String CAN_FAVOURITE = "can_favourite";
    public static final String IS_TASKBOX_SUPPORTED = "is_taskbox_supported";
    public static final String IS_TASKLIST_SUPPORTED = "is_tasklist_supported";
    public static final String TASK_LIST_PRIORITY = "task_list_priority";

    /**
     * Preference key: the first lastModifiedEntry call made while it is unset sets it and returns
     * the fallback value without reading the table.
     */
    private static final String TASKS_UPDATE_440 = "tasks_update_440";

    /**
     * Zero-based positions of the columns in TABLE_CREATE order, from 0 for _id to 24 for
     * task_list_priority.
     */
    public static final int INDEX_ID_DATABASE = 0;
    public static final int INDEX_BUSINESS_ID = 1;
    public static final int INDEX_BUSINESS_NAME = 2;
    public static final int INDEX_ACTIVE = 3;
    public static final int INDEX_BUSINESS = 4;
    public static final int INDEX_CREATED_AT = 5;
    public static final int INDEX_MODIFIED_AT = 6;
    public static final int INDEX_QUESTION = 7;
    public static final int INDEX_RELEVANCE = 8;
    public static final int INDEX_RESOURCE_URI = 9;
    public static final int INDEX_MESSAGE = 10;
    public static final int INDEX_KEYWORDS = 11;
    public static final int INDEX_CITIES = 12;
    public static final int INDEX_FORM_ID = 13;
    public static final int INDEX_FAVOURITED = 14;
    public static final int INDEX_IS_ELIGIBLE = 15;
    public static final int INDEX_SHORT_HAND = 16;
    public static final int INDEX_FAVOURITE_ORDER = 17;
    public static final int INDEX_FAVOURITE_ICON_NAME = 18;
    public static final int INDEX_FAVOURITE_ICON_URL = 19;
    public static final int INDEX_LOCATION_REQUIRED = 20;
    public static final int INDEX_CAN_FAVOURITE = 21;
    public static final int INDEX_IS_TASKBOX_SUPPORTED = 22;
    public static final int INDEX_IS_TASKLIST_SUPPORTED = 23;
    public static final int INDEX_TASK_LIST_PRIORITY = 24;

    /**
     * Projection used by most queries here, listed in the same order as the INDEX_ constants.
     */
    public static final String[] TASK_EVENT_PROJECTION = new String[]{ID_DATABASE,
            BUSINESS_ID,
            BUSINESS_NAME,
            ACTIVE,
            BUSINESS,
            CREATED_AT,
            MODIFIED_AT,
            QUESTION,
            RELEVANCE,
            RESOURCE_URI,
            MESSAGE,
            KEYWORDS,
            CITIES,
            FORM_ID,
            FAVORITED,
            IS_ELIGIBLE,
            SHORT_HAND,
            FAVOURITE_ORDER,
            FAVOURITE_ICON_NAME,
            FAVOURITE_ICON_URL,
            LOCATION_REQUIRED,
            CAN_FAVOURITE,
    };

    /**
     * Columns are untyped; fixMissingColumns adds the last three to tables created without them,
     * as INTEGER columns with defaults.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE + "(" +
            ID_DATABASE + ", " +
            BUSINESS_ID + ", " +
            BUSINESS_NAME + ", " +
            ACTIVE + ", " +
            BUSINESS + ", " +
            CREATED_AT + ", " +
            MODIFIED_AT + ", " +
            QUESTION + ", " +
            RELEVANCE + ", " +
            RESOURCE_URI + ", " +
            MESSAGE + ", " +
            KEYWORDS + ", " +
            CITIES + ", " +
            FORM_ID + ", " +
            FAVORITED + ", " +
            IS_ELIGIBLE + ", " +
            SHORT_HAND + ", " +
            FAVOURITE_ORDER + ", " +
            FAVOURITE_ICON_NAME + ", " +
            FAVOURITE_ICON_URL + ", " +
            LOCATION_REQUIRED + "," +
            CAN_FAVOURITE + "," +
            IS_TASKBOX_SUPPORTED + "," +
            IS_TASKLIST_SUPPORTED + "," +
            TASK_LIST_PRIORITY + ")";

    /**
     * Returns the number of rows changed. On any exception the error goes to Analytics and
     * fixMissingColumns repairs the schema. It is called with an empty table name, so it runs no
     * follow-up query, and any cursor is still closed defensively. The update then runs once more,
     * and a second failure propagates to the caller.
     */
    public static int update(int taskId, ContentValues contentValues) {
        int retval = 0;
        try {
            retval = Helper.update(TABLE, contentValues, ID_DATABASE + " = " + taskId, null);
        } catch (Exception e) {
            Analytics.onExceptionThrown(e);
            Cursor cursor = fixMissingColumns("", null, null, null, null, null, null);
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            retval = Helper.update(TABLE, contentValues, ID_DATABASE + " = " + taskId, null);
        }
        return retval;
    }

    /**
     * Inserts only when the update touched no rows, e.g. an unseen task id; the return value is 0
     * on both paths.
     */
    public static long insert(int taskId, ContentValues contentValues) {
        if (update(taskId, contentValues) == 0) {
            Helper.insert(TABLE, contentValues);
        }
        return 0;
    }

    /**
     * Reads the row whose _id equals taskId using the default projection. Any exception while
     * moving the cursor or building the Task is rethrown as NullPointerException carrying the
     * original message, and finally closes the cursor if the try did not.
     */
    public static Task getTaskByTaskId(int taskId) {
        Task task = null;
        String where = ID_DATABASE + " = " + taskId;
        Cursor cursor = Helper.query(TABLE, TASK_EVENT_PROJECTION, where, null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                task = new Task(cursor);
                cursor.close();
            } catch (Exception e) {
                throw new NullPointerException(e.getMessage());
            } finally {
                if (!cursor.isClosed())
                    cursor.close();
            }
        }
        return task;
    }

    public static List<Task> getAllTasksForTaskBox(int businessId) {
        // Active rows flagged for the task box that belong to the business, lowest relevance
        // first.
        String where = ACTIVE + " = 1" + " AND " + IS_TASKBOX_SUPPORTED + " = 1" + " AND " + BUSINESS_ID + " = " + businessId;
        Cursor cursor = Helper.query(TABLE,
                TASK_EVENT_PROJECTION,
                where,
                null,
                null,
                null,
                RELEVANCE + " ASC");

        List<Task> resultTasks = new ArrayList<Task>();
        if (cursor != null) {
            cursor.moveToFirst();
            // The loop is bounded by getCount rather than by moveToNext's result; for zero rows
            // the body never runs.
            for (int i = 0; i < cursor.getCount(); i++) {
                resultTasks.add(new Task(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return resultTasks;
    }

    public static List<Task> getAllTasksForBusiness(int businessId, boolean onlyActive, String query){
        Cursor cursor;
        String where;
        // query must be non-null because its length is read below. For query "pay" the bound
        // argument is "pay%", so only questions starting with "pay" match; the text is passed as a
        // parameter, not concatenated into the SQL.
        String[] selectionArgs = new String[]{query + "%"};

        if(onlyActive){ // only active tasks to be shown.
            if(query.length() > 0){ // some text sent in query
                where = QUESTION + " LIKE ?" + " AND " +"(" + ACTIVE + " = 1)"  + " AND " + BUSINESS_ID + " = " +businessId;
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        where,
                        selectionArgs,
                        null,
                        null,
                        RELEVANCE + " ASC");
            }
            else{
                where = ACTIVE + " = 1" + " AND " + BUSINESS_ID + " = " +businessId;
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        where,
                        null,
                        null,
                        null,
                        RELEVANCE + " ASC");

            }
        } else {	// All tasks should be shown. No need to put active check.
            if(query.length() > 0){ // some text sent in query
                where = QUESTION + " LIKE ?" + " AND " +"(" + BUSINESS_ID + " = " + businessId + ")";
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        where,
                        selectionArgs,
                        null,
                        null,
                        RELEVANCE + " ASC");
            }
            else{
                where = BUSINESS_ID + " = " +businessId;
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        where,
                        null,
                        null,
                        null,
                        RELEVANCE + " ASC");

            }
        }
        List<Task> resultTasks = new ArrayList<Task>();
        if (cursor != null) {
            cursor.moveToFirst();
            for(int i =0; i < cursor.getCount(); i++){
                resultTasks.add(new Task(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return resultTasks;
    }

    /*
     * Favourites shown only from active tasks, with active, non-archived business
     * Active Task + Active Business = Favourite
     */
    public static List<Task> getAllFavouriteTasks() {
        return getAllFavouriteTasks(TASK_EVENT_PROJECTION);
    }

    /**
     * Selects active, favourited tasks. They are ordered by business and then relevance until
     * favourites have been numbered once, and by the stored favourite_order after that. Business
     * status is checked row by row through BusinessTable, not in SQL, so tasks of inactive or
     * archived businesses are dropped here in Java.
     */
    private static List<Task> getAllFavouriteTasks(String[] columns) {

        Cursor cursor;
        if (!Preferences.isFavouriteSorted()) {
            cursor = Helper.query(TABLE,
                    columns,
                    ACTIVE + " = 1 AND " + FAVORITED + " = 1 ",
                    null,
                    null,
                    null,
                    BUSINESS_ID + "," + RELEVANCE);
        } else {
            cursor = Helper.query(TABLE,
                    columns,
                    ACTIVE + " = 1 AND " + FAVORITED + " = 1 ",
                    null,
                    null,
                    null,
                    FAVOURITE_ORDER);
        }
        List<Task> resultTasks = new ArrayList<Task>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Columns are found by name because the caller's projection decides their
                // positions.
                if (BusinessTable.isActive(cursor.getInt(cursor.getColumnIndex(BUSINESS_ID))) && !BusinessTable.isArchived(cursor.getInt(cursor.getColumnIndex(BUSINESS_ID))))
                    resultTasks.add(new Task(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        // One-time numbering: each kept task gets position i + 1 both in the table and on its Task
        // object, e.g. three kept tasks get 1, 2 and 3. The flag is then set so later calls order
        // by favourite_order. Favourites that were filtered out keep their previous order value.
        if (!Preferences.isFavouriteSorted()) {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < resultTasks.size(); ++i) {
                contentValues.clear();
                contentValues.put(FAVOURITE_ORDER, i + 1);
                Helper.update(TABLE, contentValues, ID_DATABASE + " = " + resultTasks.get(i).getId(), null);
                resultTasks.get(i).setFavouriteOrder(i + 1);
            }
            Preferences.setFavouriteSorted(true);
        }
        return resultTasks;
    }

    public static List<Task> getAllFavouriteTasksForInbox() {

        final String[] TASK_EVENT_PROJECTION_FOR_INBOX = new String[]{
                ID_DATABASE,
                BUSINESS_ID,
                BUSINESS_NAME,
                ACTIVE,
                BUSINESS,
                CREATED_AT,
                MODIFIED_AT,
                QUESTION,
                RELEVANCE,
                RESOURCE_URI,
                MESSAGE,
                KEYWORDS,
                CITIES,
                FORM_ID,
                FAVORITED,
                IS_ELIGIBLE,
                SHORT_HAND,
                FAVOURITE_ORDER,
                FAVOURITE_ICON_NAME,
                FAVOURITE_ICON_URL,
        };

        List<Task> resultTasks = new ArrayList<Task>();

        return resultTasks;
    }

    /**
     * Same selection and ordering as the favourite listing, but only _id and business_id are read
     * and no renumbering happens. The ids of tasks whose business is active and not archived come
     * back as JSON from StringUtils, or null when none remain.
     */
    public static String getAllFavouriteTasksIds() {

        List<String> projectionList = new ArrayList<String>();
        projectionList.add(ID_DATABASE);
        projectionList.add(BUSINESS_ID);
        String[] projectionArray = projectionList.toArray(new String[projectionList.size()]);

        Cursor cursor;
        if (!Preferences.isFavouriteSorted()) {
            cursor = Helper.query(TABLE,
                    projectionArray,
                    ACTIVE + " = 1 AND " + FAVORITED + " = 1 ",
                    null,
                    null,
                    null,
                    BUSINESS_ID + "," + RELEVANCE);
        } else {
            cursor = Helper.query(TABLE,
                    projectionArray,
                    ACTIVE + " = 1 AND " + FAVORITED + " = 1 ",
                    null,
                    null,
                    null,
                    FAVOURITE_ORDER);
        }
        List<Integer> resultTasks = new ArrayList<Integer>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Positions come from the projection list's order, so business_id is read at 1
                    // and _id at 0.
                    int business_id_column_index = projectionList.indexOf(BUSINESS_ID);
                    int business_id = cursor.getInt(business_id_column_index);
                    if (BusinessTable.isActive(business_id) && !BusinessTable.isArchived(business_id))
                        resultTasks.add(cursor.getInt(projectionList.indexOf(ID_DATABASE)));
                    cursor.moveToNext();
                }
            }
        } finally {
            // Runs even if a BusinessTable call throws, so the cursor is closed on every path.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        String idsList = null;
        if (!resultTasks.isEmpty()) {
            idsList = StringUtils.getIntegerListAsJson(resultTasks);
        }
        return idsList;
    }

    /**
     * Zero-based index of the task among the current favourites, or -1 if it is not one. Because
     * it goes through getAllFavouriteTasks, the first call can also trigger the one-time
     * renumbering.
     */
    public static int getTaskFavouritePosition(int taskId) {
        List<Task> favoriteTasks = getAllFavouriteTasks();
        int i = 0;
        for (Task task : favoriteTasks) {
            if (task.getId() == taskId)
                return i;
            ++i;
        }
        return -1;
    }

    public static List<Task> getTopTasks() {

        // Active task-list tasks with priority below 9, lowest first. Existing rows that received
        // task_list_priority from fixMissingColumns default to 999 and so are excluded.
        String selection = ACTIVE + " = 1 AND " + TASK_LIST_PRIORITY + " < 9 AND " + IS_TASKLIST_SUPPORTED + " = 1";
        Cursor cursor = Helper.query(TABLE,
                TASK_EVENT_PROJECTION,
                selection,
                null,
                null,
                null,
                TASK_LIST_PRIORITY + " ASC");
        return getTaskFromCursor(cursor);
    }

    public static List<Task> getAllTasksOrderdByTaskListPriority() {

        // Covers every column in TABLE_CREATE order, including the three newer ones, so a missing
        // column makes the query throw SQLiteException.
        final String[] TASK_EVENT_PROJECTION_WITH_FAV = new String[]{ID_DATABASE,
                BUSINESS_ID,
                BUSINESS_NAME,
                ACTIVE,
                BUSINESS,
                CREATED_AT,
                MODIFIED_AT,
                QUESTION,
                RELEVANCE,
                RESOURCE_URI,
                MESSAGE,
                KEYWORDS,
                CITIES,
                FORM_ID,
                FAVORITED,
                IS_ELIGIBLE,
                SHORT_HAND,
                FAVOURITE_ORDER,
                FAVOURITE_ICON_NAME,
                FAVOURITE_ICON_URL,
                LOCATION_REQUIRED,
                CAN_FAVOURITE,
                IS_TASKBOX_SUPPORTED,
                IS_TASKLIST_SUPPORTED,
                TASK_LIST_PRIORITY
        };

        String where = ACTIVE + " = 1";
        Cursor cursor = null;
        try {
            cursor = Helper.query(TABLE,
                    TASK_EVENT_PROJECTION_WITH_FAV,
                    where,
                    null,
                    null,
                    null,
                    SHORT_HAND + " COLLATE NOCASE");
        } catch (SQLiteException e) {
            // fixMissingColumns adds the missing columns and reissues the same query itself. Its
            // final query runs outside its own try, so if that query fails too the exception
            // reaches the caller.
            cursor = fixMissingColumns(TABLE,
                    TASK_EVENT_PROJECTION_WITH_FAV,
                    where,
                    null,
                    null,
                    null,
                    SHORT_HAND + " COLLATE NOCASE");
        }

        List<Task> tasks = getTaskFromCursor(cursor);

        return tasks;

    }

    /**
     * Substring search on question or keywords; for query "tax" both arguments are "%tax%". An
     * empty query drops the LIKE filter, and query must be non-null.
     */
    public static List<Task> getAllTasksWithConstraint(boolean onlyActive, String query) {
        Cursor cursor;
        if(query.length() > 0){
            String pattern = "%" + query + "%";
            String[] selectionArgs = new String[]{pattern, pattern};
            if(onlyActive){ // only active tasks to be shown.
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        "(" + QUESTION + " LIKE ? OR " + KEYWORDS + " LIKE ?) "  + " AND " + ACTIVE + " = 1 ",
                        selectionArgs,
                        null,
                        null,
                        RELEVANCE + " ASC");
            }
            else{
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        QUESTION + " LIKE ? OR " + KEYWORDS + " LIKE ? ",
                        selectionArgs,
                        null,
                        null,
                        RELEVANCE + " ASC");
            }
        }
        else{
            if(onlyActive){
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        ACTIVE + " = 1",
                        null,
                        null,
                        null,
                        RELEVANCE + " ASC");
            }else{
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        RELEVANCE + " ASC");
            }
        }

        List<Task> tasks = getTaskFromCursor(cursor);
        return tasks;
    }

    /**
     * GROUP BY business_id returns one row per matching business, ordered by business id. SQLite
     * fills each group's other columns from one of the group's rows. With an empty query the
     * concatenated pattern is '%%', which matches every non-null question.
     */
    public static List<Task> getMatchingChannels(boolean onlyActive, String query) {
        Cursor cursor;
        if(query.length() > 0){
            String pattern = "%" + query + "%";
            String[] selectionArgs = new String[]{pattern, pattern};
            if(onlyActive){
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        "(" + QUESTION + " LIKE ? OR " + KEYWORDS + " LIKE ?)"  + " AND " + ACTIVE + " = 1 ",
                        selectionArgs,
                        BUSINESS_ID,
                        null,
                        BUSINESS_ID + " ASC");
            }
            else{
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        QUESTION + " LIKE ? OR " + KEYWORDS + " LIKE ?"  + " AND " + ACTIVE + " = 0 ",
                        selectionArgs,
                        BUSINESS_ID,
                        null,
                        BUSINESS_ID + " ASC");
            }
        }
        else{
            if(onlyActive){
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        QUESTION + " LIKE '%" + query + "%'"  + " AND " + ACTIVE + " = 1 ",
                        null,
                        BUSINESS_ID,
                        null,
                        BUSINESS_ID + " ASC");
            }else{
                cursor = Helper.query(TABLE,
                        TASK_EVENT_PROJECTION,
                        QUESTION + " LIKE '%" + query + "%'"  + " AND " + ACTIVE + " = 0 ",
                        null,
                        BUSINESS_ID,
                        null,
                        BUSINESS_ID + " ASC");
            }
        }

        List<Task> tasks = getTaskFromCursor(cursor);
        return tasks;
    }

    /**
     * Drops the table itself rather than its rows, so later queries fail until the table is
     * created again.
     */
    public static void deleteAll() {
        Helper.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    /**
     * Returns the newest modified_at as stored. While TASKS_UPDATE_440 is unset, the call sets it
     * and returns the fallback date without reading. Later calls read the first row ordered by
     * modified_at descending and use the fallback when the table is empty or the query throws; a
     * null modified_at comes back as null.
     */
    public static String lastModifiedEntry() {
        String lastModified = "";
        if (!Preferences.getPrefs().getBoolean(TASKS_UPDATE_440, false)) {
            Preferences.getPrefsEditor().putBoolean(TASKS_UPDATE_440, true).apply();
            lastModified = "2010-01-01";
        } else {
            Cursor cursor = null;
            try {
                cursor = Helper.query(TABLE, TASK_EVENT_PROJECTION, null, null, null, null, MODIFIED_AT + " DESC");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    lastModified = cursor.getString(cursor.getColumnIndex(MODIFIED_AT));
                    cursor.close();
                } else {
                    lastModified = "2010-01-01";
                }
            } catch (Exception e) {
                lastModified = "2010-01-01";
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return lastModified;
    }

    /**
     * Marking appends the task after the current maximum order, e.g. a maximum of 4 gives 5;
     * unmarking resets both the flag and the order to 0. Returns the number of rows changed.
     */
    public static int setFavouriteTask(int taskId, boolean favourite) {
        ContentValues contentValues = new ContentValues();
        if (favourite) {
            contentValues.put(FAVORITED, 1);
            contentValues.put(FAVOURITE_ORDER, 1 + getMaxFavouriteOrder());
        } else {
            contentValues.put(FAVORITED, 0);
            contentValues.put(FAVOURITE_ORDER, 0);
        }

        return Helper.update(TABLE, contentValues, ID_DATABASE + " = " + taskId, null);
    }

    /**
     * Turns each row into a Task by walking the cursor from the first row, then closes it; a null
     * cursor gives an empty list.
     */
    public static List<Task> getTaskFromCursor(Cursor cursor) {
        List<Task> resultTasks = new ArrayList<Task>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                resultTasks.add(new Task(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return resultTasks;
    }

    public static int getMaxFavouriteOrder() {
        // MAX is taken over all rows, favourited or not, so the new order always sorts after every
        // stored order.
        String sql = "SELECT MAX(" + FAVOURITE_ORDER + ") FROM FAQ_TABLE";
        int favouriteOrder = 0;
        Cursor cursor = Helper.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            favouriteOrder = cursor.getInt(0);
            cursor.close();
        }
        return favouriteOrder;
    }

    /**
     * Exchanges favourite_order between two tasks: firstId gets secondOrder and secondId gets
     * firstOrder, e.g. orders 2 and 5 become 5 and 2. The values come from the caller, not from
     * the table.
     */
    public static void swapOrder(int firstId, int firstOrder, int secondId, int secondOrder) {
        ContentValues contentValue = new ContentValues();
        contentValue.put(FAVOURITE_ORDER, secondOrder);
        Helper.update(TABLE, contentValue, TaskTable.ID_DATABASE + " = " + firstId, null);
        // Cleared so the second update writes only the other order value.
        contentValue.clear();
        contentValue.put(FAVOURITE_ORDER, firstOrder);
        Helper.update(TABLE, contentValue, TaskTable.ID_DATABASE + " = " + secondId, null);

    }

    /**
     * Builds a payload with the ids of active, favourited tasks whose business BusinessTable
     * reports active, plus their questions joined with ", ". Unlike the favourite listings,
     * archived status is not checked here.
     */
    public static JsonObject getAllFavouritesID() {
        JsonObject payload = new JsonObject();
        JsonArray taskids = new JsonArray();
        String sql = "SELECT " + ID_DATABASE + ", " + BUSINESS_ID + ", " + QUESTION + " FROM FAQ_TABLE WHERE " + ACTIVE + " = 1 AND " + FAVORITED + " = 1";
        Cursor cursor = Helper.rawQuery(sql, null);
        String faqQuestions = "";
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int businessId = cursor.getInt(cursor.getColumnIndex(BUSINESS_ID));
                if (BusinessTable.isActive(businessId)) {
                    taskids.add(new JsonPrimitive(cursor.getInt(cursor.getColumnIndex(ID_DATABASE))));
                    // The separator is left off only after the cursor's last row.
                    if (i == cursor.getCount() - 1) {
                        faqQuestions += cursor.getString(cursor.getColumnIndex(QUESTION));
                    } else {
                        faqQuestions += cursor.getString(cursor.getColumnIndex(QUESTION)) + ", ";
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        payload.add("taskIDs", taskids);
        payload.add("questions", new JsonPrimitive(faqQuestions));
        return payload;
    }

    /**
     * Reads an unfiltered cursor over TABLE to see its columns, then adds whichever of
     * is_taskbox_supported, is_tasklist_supported and task_list_priority is absent, as INTEGER
     * columns defaulting to 0, 0 and 999. SQLite errors are sent to Analytics and swallowed. The
     * ALTERs always target TABLE, whatever table is passed in. Afterwards the caller's query runs
     * unless table is empty, in which case null is returned.
     */
    private static Cursor fixMissingColumns(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        SQLiteDatabase db = Helper.getInstance().getWritableDatabase();
        try {
            cursor = db.query(TABLE, null, null, null, null, null, null);
			/* Add is_taskbox_supported column */
            if (cursor != null && cursor.getColumnIndex(IS_TASKBOX_SUPPORTED) == -1)
                db.execSQL("ALTER TABLE " + TABLE + " Add Column " + IS_TASKBOX_SUPPORTED + " INTEGER default 0");
			/* Add is_tasklist_supported column */
            if (cursor != null && cursor.getColumnIndex(IS_TASKLIST_SUPPORTED) == -1)
                db.execSQL("ALTER TABLE " + TABLE + " Add Column " + IS_TASKLIST_SUPPORTED + " INTEGER default 0");
			/* Add task_list_priority column */
            if (cursor != null && cursor.getColumnIndex(TASK_LIST_PRIORITY) == -1)
                db.execSQL("ALTER TABLE " + TABLE + " Add Column " + TASK_LIST_PRIORITY + " INTEGER default " + 999);

        } catch (SQLiteException e) {
            Analytics.onExceptionThrown(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return (StringUtils.isEmpty(table)) ? null : Helper.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

    }
}
