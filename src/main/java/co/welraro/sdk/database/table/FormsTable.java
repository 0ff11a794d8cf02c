/*
 * Keeps form rows in one SQLite table through the Helper wrapper, with every method static. insert
 * is an upsert: it first tries update keyed on the form id and inserts only when no row changed,
 * then passes the form's fields to FormFieldTable. update first probes whether the table exists,
 * so a missing table yields 0 instead of an error. Reads build raw SQL with the id concatenated
 * in, and lastModifiedEntry returns the newest modified_at, or a fixed fallback date string when
 * the table is empty, missing or the value is null.
 */
package co.welraro.sdk.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import co.welraro.sdk.database.Helper;
import co.welraro.sdk.model.Form;

public class FormsTable {
    private static String TAG = "FormsTable";

    public static String TABLE = "FORMS_TABLE";

    public static String ACTIVE = "active";
    public static String CREATED_AT = "created_at";
    public static String MODIFIED_AT = "modified_at";
    public static String FORM_ID = "id";
    public static String TITLE = "title";
    public static String SUBTITLE = "subtitle";
    public static String AUTO_OPEN = "auto_open";

    /**
     * Columns are declared without types, so SQLite gives them no type affinity and stores each
     * value as it is given.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE + "(" +
            FORM_ID + ", " +
            ACTIVE + ", " +
            TITLE + ", " +
            SUBTITLE + ", " +
            CREATED_AT + ", " +
            MODIFIED_AT + ", " +
            AUTO_OPEN + ")";

    public static int update(int formId, ContentValues contentValues) {
        if(FormsTable.tableExists(TABLE))
            return Helper.update(TABLE, contentValues, FORM_ID + " = " + formId, null);
        else
            return 0;
    }

    public static long insert(Form task) {
        // Update-then-insert keeps one row per form id; it relies on update returning the number
        // of rows changed, which is 0 when no id matched or the table is absent.
        if (update(task.getId(), task.getContentValues()) == 0) {
            Helper.insert(TABLE, task.getContentValues());
        }
        FormFieldTable.insert(task.getFields());
        return 0;
    }

    static boolean tableExists(String tableName) {
        boolean isTableExists;
        try {
            // Only whether the query succeeds matters: the cursor is closed at once, and any
            // exception, such as a missing table, is read as the table not existing.
            Cursor cursor = Helper.query(tableName, null, null, null, null, null, null);
            if (cursor != null)
                cursor.close();
            isTableExists = true;
        }  catch (Exception e) {
            isTableExists = false;
        }
        return isTableExists;
    }

    public static Form getFormById(int formId, boolean onlyActive) {
        Cursor cursor = null;

        Form form = null;

        if(onlyActive)
            cursor = Helper.rawQuery("select * from " + TABLE + " WHERE " + FORM_ID + " = " + formId + " AND (" + ACTIVE + " = 1)",null);
        else
            cursor = Helper.rawQuery("select * from " + TABLE + " WHERE " + FORM_ID + " = " + formId,null);

        if (cursor != null) {
            // moveToFirst runs before the count check; with zero rows it returns false, and form
            // stays null.
            cursor.moveToFirst();
            if(cursor.getCount() > 0)
                form = new Form(cursor);

            cursor.close();
        }
        return form;
    }

    public static void deleteAll(){
        Helper.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    public static String lastModifiedEntry(){
        String lastModified = "";

        try {
            Cursor cursor =	Helper.rawQuery("select * from " + TABLE + " ORDER BY "+ MODIFIED_AT + " DESC",null);

            if(cursor != null &&  cursor.getCount() > 0){
                cursor.moveToFirst();

                lastModified = cursor.getString(cursor.getColumnIndex(MODIFIED_AT));

                if(lastModified == null)
                    lastModified = "2010-01-01";

                cursor.close();
            }else {
                if (cursor != null)
                    cursor.close();
                lastModified = "2010-01-01";
            }

        } catch (Exception e) {
            lastModified = "2010-01-01";
        }

        return lastModified;
    }
}
