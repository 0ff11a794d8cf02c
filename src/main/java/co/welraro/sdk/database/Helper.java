/*
 * Owns the SDK's single SQLite database and offers static wrappers that send inserts, updates,
 * deletes, queries and transactions through one shared helper instance. init must run before any
 * wrapper, because each wrapper dereferences getInstance(). onCreate builds the full current
 * schema. onUpgrade passes the old version to UpdateDatabaseTask on a background thread and sets a
 * volatile flag, which isUpdating reports until that task clears it through setUpdating.
 * removeDeprecatedBusinessColumnsDb29 is the business-table rebuild that the task calls for the
 * step from version 29 to 30.
 */
package co.welraro.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.database.table.FormFieldTable;
import co.welraro.sdk.database.table.FormsTable;
import co.welraro.sdk.database.table.TaskTable;

public class Helper extends SQLiteOpenHelper {

    static final String DB_NAME = "WelraroDB";

    /**
     * Raising this triggers onUpgrade on the next open, and UpdateDatabaseTask's switch needs a
     * case for the previous value. An old version with no case runs no upgrade step.
     */
    private static final int DB_VERSION = 30;

    /**
     * Holds the old business rows while the table is recreated under its real name.
     */
    static final String TEMP_BUSINESS_TABLE = "temp_BusinessesInfo";

    static final String QUERY_BUSINESS_SCHEMA_RENAME_TEMP = "ALTER TABLE " + BusinessTable.TABLE + " RENAME TO " + TEMP_BUSINESS_TABLE;

    /**
     * Inserts by position with no column list, so BusinessTable.TABLE_CREATE must define exactly
     * these 13 columns in this order or the copy fails.
     */
    static final String QUERY_BUSINESS_SCHEMA_V29_INSERT_FROM_TEMP = "INSERT INTO " + BusinessTable.TABLE
            + " SELECT _id, active, created_at, image_name, modified_at, name, via_name, preview_text, archived, sort_order, city_list, task_box_header, image_url FROM "
            + TEMP_BUSINESS_TABLE;

    private static Helper helperInstance;

    /**
     * Volatile because onUpgrade sets it, onPostExecute clears it, and other threads read it.
     */
    private volatile boolean updating = false;

    /**
     * Creates the instance only on the first call, and later calls with another Context are
     * ignored. Until it runs, getInstance returns null and every wrapper below throws
     * NullPointerException.
     */
    public static void init(Context context) {
        if (helperInstance == null) {
            helperInstance = new Helper(context);
        }
    }

    public static synchronized Helper getInstance() {
        return helperInstance;
    }

    Helper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static void deleteAll() {
        BusinessTable.deleteAll();
        ChatTable.deleteAll();
        TaskTable.deleteAll();
        FormsTable.deleteAll();
    }

    /**
     * insertOrThrow raises SQLException on failure instead of returning -1, and returns the new
     * row id on success.
     */
    public static long insert(String table, ContentValues cv) {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        return db.insertOrThrow(table, null, cv);
    }

    public static int update(String table, ContentValues cv, String where, String[] args) {
        return getInstance().getWritableDatabase().update(table, cv, where, args);
    }

    public static int delete(String table, String where, String[] args) {
        return getInstance().getWritableDatabase().delete(table, where, args);
    }

    /**
     * On SQLiteException the error goes to Analytics and null is returned, so callers must check
     * for null before reading.
     */
    public static Cursor rawQuery(String query, String[] selectionArgs) {
        Cursor cursor = null;

        SQLiteDatabase db = getInstance().getWritableDatabase();
        try {
            cursor = db.rawQuery(query, selectionArgs);
        } catch (SQLiteException exception) {
            Analytics.onExceptionThrown(exception);
        }

        return cursor;
    }

    public static void execSQL(String query) {
        getInstance().getWritableDatabase().execSQL(query);
    }

    public static Cursor query(String table, String[] columns, String where, String[] args, String groupBy, String having, String sortOrder) {
        return getInstance().getWritableDatabase().query(table, columns, where, args, groupBy, having, sortOrder);
    }

    public static void beginTransaction() {
        getInstance().getWritableDatabase().beginTransaction();
    }

    /**
     * Always marks the transaction successful before ending it, so every transaction begun through
     * these wrappers commits and none rolls back. It must be paired with beginTransaction on the
     * same thread.
     */
    public static void endTransaction() {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Opening the database here can itself run onUpgrade, which commits the new version number at
     * once while the migration is still running in the background. needUpgrade then returns false,
     * so the updating flag is what keeps this true until the task finishes.
     */
    public boolean isUpdating() {
        // Starts as true so that, if the check throws, callers treat the database as still
        // upgrading.
        boolean mustUpdate = true;

        try {
            mustUpdate = getWritableDatabase().needUpgrade(DB_VERSION);
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }

        return mustUpdate || updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(BusinessTable.TABLE_CREATE);
        db.execSQL(ChatTable.TABLE_CREATE);
	    // Task.setTask reads this column order by position, for example question at index 7,
	    // form_id at 13 and task_list_priority at 24.
	    db.execSQL("CREATE TABLE FAQ_TABLE(_id, business_id, business_name, active, "
		    + "business, created_at, modified_at, question, relevance, "
		    + "resource_uri, message, keywords, cities, "
                            + "form_id, favorited, is_eligible, short_hand, "
		    + "favourite_order, favourite_icon_name, favourite_icon_url, location_required,"
                            + "can_favourite,"
                            + "is_taskbox_supported,"
                            + "is_tasklist_supported,"
                            + "task_list_priority"
                            + ")");
        db.execSQL(FormsTable.TABLE_CREATE);
	    db.execSQL(FormFieldTable.TABLE_CREATE);
	    db.execSQL("CREATE TABLE Address(_id, id, active, area, "
		    + "city, country, created_at, flat_no, formatted_address, "
		    + "landmark, lat, lng, modified_at, nickname, "
		    + "pincode, state)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, final int newVersion) {
        // The flag is set before the task starts and stays true until
        // UpdateDatabaseTask.onPostExecute resets it.
        updating = true;
        new UpdateDatabaseTask(db, oldVersion).execute();
    }

    /**
     * The rename must come first because the fresh table reuses the same name. The copy then keeps
     * only the listed columns, and dropping the temp table discards the rest.
     */
    static void removeDeprecatedBusinessColumnsDb29(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(QUERY_BUSINESS_SCHEMA_RENAME_TEMP);
        sqLiteDatabase.execSQL(BusinessTable.TABLE_CREATE);
        sqLiteDatabase.execSQL(QUERY_BUSINESS_SCHEMA_V29_INSERT_FROM_TEMP);
        sqLiteDatabase.execSQL("DROP TABLE " + TEMP_BUSINESS_TABLE);
    }
}
