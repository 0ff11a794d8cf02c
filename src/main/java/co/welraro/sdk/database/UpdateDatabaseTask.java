/*
 * Runs the schema migration on an AsyncTask background thread, starting from the version the
 * database had before the upgrade. onPreExecute posts a DbUpgradeEvent with state 1.
 * doInBackground falls through every step from the old version's case to the last one.
 * onPostExecute then clears Helper's updating flag and posts state 2. Most steps act on the
 * database handed over by Helper.onUpgrade. Some drop and recreate tables, and others add columns
 * only after checking a cursor's column names.
 */
package co.welraro.sdk.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.database.table.FormFieldTable;
import co.welraro.sdk.database.table.FormsTable;
import co.welraro.sdk.events.DbUpgradeEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UpdateDatabaseTask extends AsyncTask<Boolean, Integer, Object> {

    private static final String SUPPORTED_TABLE = "SupportedInfo";
	private static final String CATEGORY_TABLE = "CATEGORY_TABLE";

	private int mOldVersion;

    private SQLiteDatabase mDB;

    public UpdateDatabaseTask(SQLiteDatabase db, int oldVersion) {
        mDB = db;
        mOldVersion = oldVersion;
    }

    @Override
    protected void onPreExecute() {
        EventBus.getDefault().post(new DbUpgradeEvent().setState(1));
    }

    @Override
    protected Object doInBackground(Boolean... params) {
        // For old version 26, the steps run are updateToBatman, createIndexedTable,
        // updateFrom28to29 and updateFrom29to30, and the break stops there. Old version 0 runs
        // every step below.
        switch (mOldVersion) {
            // Intentionally putting the case statements in flow style, because we want the flow to correctly upgrade corresponding version.
            // We don't want to break statement whenever we find a case statement that matches. So we don't put a "Break" statement.
            // This way, if the user's DB version is 21, it matches case 21 and executes lines. Does the same for case 22, 23 and then breaks at the end.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Versions 0 to 4 reach updateBusinessData again at cases 8 to 13 and case 25.
                // Each call drops the business table, so its rows are discarded, not migrated.
                updateBusinessData();
            case 5:
            case 6:
                updateChatData();
            case 7:
                addArchiveColumn();
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                updateBusinessData();
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                updateFAQData();
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                addAddressTable();
			case 25:
                updateBusinessData();
                updateFormsTable();
                updateTaskTable();
            case 26:
                updateToBatman();
            case 27:
                createIndexedTable();
            case 28:
                // This step must precede updateFrom29to30, because that copy selects image_url
                // from the business table.
                updateFrom28to29();

            case 29:
                updateFrom29to30();
                break;
        }
        return null;
    }

    /**
     * Failures are only reported, so the remaining steps still run.
     */
    private void createIndexedTable() {
        try {
            mDB.execSQL(ChatTable.CREATE_INDEX);
        } catch (Exception exception) {
            Analytics.onExceptionThrown(exception);
        }
    }

    /**
     * A query with no rows still exposes column names, which is why the cursor can test for
     * image_url before the ALTER.
     */
    private void updateFrom28to29() {
        Cursor cursor = null;
        try {
            cursor = mDB.query(BusinessTable.TABLE, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.getColumnIndex(BusinessTable.IMAGE_URL) == -1) {
                    mDB.execSQL("ALTER TABLE " + BusinessTable.TABLE + " Add Column " + BusinessTable.IMAGE_URL);
                }
            }

        } catch (Exception exception) {
            Analytics.onExceptionThrown(exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the business table with the 13 kept columns, then removes the category table if it
     * is present.
     */
    private void updateFrom29to30() {
        Helper.removeDeprecatedBusinessColumnsDb29(mDB);
        mDB.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE);
    }

    /**
     * Each column is added only if absent, so a table recreated by updateFAQData with the full
     * column list is left unchanged. Defaults are 0, 0 and 999, the same values Task.setTask uses
     * when a column is missing.
     */
    private void updateToBatman() {
        Cursor cursor = null;
        try {
            cursor = mDB.query("FAQ_TABLE", null, null, null, null, null, null);
            if (cursor != null && cursor.getColumnIndex("is_taskbox_supported") == -1) {
                mDB.execSQL("ALTER TABLE FAQ_TABLE Add Column is_taskbox_supported INTEGER default 0");
            }
            if (cursor != null && cursor.getColumnIndex("is_tasklist_supported") == -1) {
                mDB.execSQL("ALTER TABLE FAQ_TABLE Add Column is_tasklist_supported INTEGER default 0");
            }
            if (cursor != null && cursor.getColumnIndex("task_list_priority") == -1) {
                mDB.execSQL("ALTER TABLE FAQ_TABLE Add Column task_list_priority INTEGER default 999");
            }

        } catch (SQLiteException exception) {
            Analytics.onExceptionThrown(exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Adds location_required with default 0 and can_favourite with default 1 only when each is
     * missing. SQLiteException is reported and not rethrown.
     */
    private void updateTaskTable() {
        Cursor cursor = null;
        try {
            cursor = mDB.query("FAQ_TABLE", null, null, null, null, null, null);
            if (cursor != null && cursor.getColumnIndex("location_required") == -1) {
                mDB.execSQL("ALTER TABLE FAQ_TABLE Add Column location_required INTEGER default 0");
            }
            if (cursor != null && cursor.getColumnIndex("can_favourite") == -1) {
                mDB.execSQL("ALTER TABLE FAQ_TABLE Add Column can_favourite INTEGER default 1");
            }

        } catch (SQLiteException exception) {
            Analytics.onExceptionThrown(exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Drops any existing Address table and recreates it with the same columns as Helper.onCreate,
     * so existing address rows are lost.
     */
    private void addAddressTable() {
        mDB.execSQL("DROP TABLE IF EXISTS Address");
        mDB.execSQL("CREATE TABLE Address(_id, id, active"
                + ", area, city, country, created_at, flat_no"
                + ", formatted_address, landmark, lat, lng, modified_at"
                + ", nickname, pincode, state)");
    }

    private void addCityListColumn() {
        Helper.execSQL("Alter table " + BusinessTable.TABLE + " Add Column " + BusinessTable.CITY_LIST);
    }

    /**
     * Runs through Helper.execSQL rather than mDB, with the table and column names written out
     * inline.
     */
    private void addArchiveColumn() {
        Functions.logD(this, "Table name: " + BusinessTable.TABLE);
        Functions.logD(this, "Column name: " + BusinessTable.ARCHIVED);
        Helper.execSQL("ALTER TABLE BusinessesInfo ADD COLUMN archived INTEGER DEFAULT 0");
    }

    /**
     * Drops the business and SupportedInfo tables and recreates only the business table, empty.
     */
    private void updateBusinessData() {
        mDB.execSQL("DROP TABLE IF EXISTS " + BusinessTable.TABLE);
        mDB.execSQL("DROP TABLE IF EXISTS " + SUPPORTED_TABLE);
        mDB.execSQL(BusinessTable.TABLE_CREATE);
    }

	/**
	 * Recreates FAQ_TABLE empty with the full current column list, in the order Task.setTask reads
	 * by position.
	 */
	private void updateFAQData() {
		mDB.execSQL("DROP TABLE IF EXISTS FAQ_TABLE");
		mDB.execSQL("CREATE TABLE FAQ_TABLE(_id, business_id, business_name"
				+ ", active, business, created_at, modified_at, question, relevance"
				+ ", resource_uri, message, keywords, cities, form_id, favorited"
						+ ", is_eligible, short_hand, favourite_order, favourite_icon_name, favourite_icon_url, "
                + "location_required,can_favourite,is_taskbox_supported,"
                + "is_tasklist_supported,task_list_priority)");
    }

    private void createFormsTable() {
        mDB.execSQL("DROP TABLE IF EXISTS " + FormsTable.TABLE);
        mDB.execSQL(FormsTable.TABLE_CREATE);
    }

    /**
     * The chats are read with the legacy reader before the table is dropped, then each one is
     * stored again into the recreated table.
     */
    private void updateChatData() {
        List<Chat> chats = ChatTable.getAllChatsLegacy();
        mDB.execSQL("DROP TABLE IF EXISTS " + ChatTable.TABLE);
        mDB.execSQL(ChatTable.TABLE_CREATE);
        for (int i = 0; i < chats.size(); i++) {
            chats.get(i).store();
        }
    }

	/**
	 * Drops and recreates the forms and form-field tables together, both empty.
	 */
	private void updateFormsTable() {
		mDB.execSQL("DROP TABLE IF EXISTS " + FormsTable.TABLE);
		mDB.execSQL("DROP TABLE IF EXISTS " + FormFieldTable.TABLE);
		mDB.execSQL(FormsTable.TABLE_CREATE);
		mDB.execSQL(FormFieldTable.TABLE_CREATE);
	}

    /**
     * Runs after doInBackground returns, which lets isUpdating report false again before listeners
     * get state 2.
     */
    @Override
    protected void onPostExecute(Object o) {
        Helper.getInstance().setUpdating(false);
        EventBus.getDefault().post(new DbUpgradeEvent().setState(2));
    }
}
