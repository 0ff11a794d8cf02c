/*
 * Stores form field definitions in one SQLite table and reads the active fields of one form in
 * display order. Writes are upserts: each field first tries an update by id and is inserted only
 * when no row changed.
 */
package co.welraro.sdk.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import co.welraro.sdk.database.Helper;
import co.welraro.sdk.model.FormFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormFieldTable {
    public static String TABLE = "FORMFIELDS_TABLE";

    public static String ID = "id";

    public static String ACTIVE = "active";

    public static String CREATED_AT = "created_at";

    public static String MODIFIED_AT = "modified_at";

    public static String FORM_ID = "form_id";

    public static String HINT = "hint";

    public static String TYPE = "TYPE";

    public static String SEARCH_SOURCE = "SEARCH_SOURCE";

    public static String AUTO_FILL_SOURCE = "auto_fill_source";

    public static String KEYBOARD_TYPE = "keyboard_type";

    public static String OPTIONS = "OPTIONS";

    public static String ICON = "ICON";

    public static String ORDER = "order_in_form";

    public static String AUTO_FILL = "AUTO_FILL";

    public static String KEY = "KEY";

    public static String SEARCH_PLACEHOLDER = "search_placeholder";

    /**
     * Columns are untyped, so values keep the storage class of whatever getContentValues binds.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE + "(" +
                    ID + ", "+
                    FORM_ID + ", " +
                    ACTIVE + ", " +
                    HINT + ", " +
                    TYPE + ", " +
                    SEARCH_SOURCE + ", " +
                    CREATED_AT + ", " +
                    MODIFIED_AT + ", " +

                    AUTO_FILL_SOURCE + ", " +
                    KEYBOARD_TYPE + ", " +
                    OPTIONS + ", " +

                    ICON + ", " +
                    ORDER + ", " +
                    AUTO_FILL + ", " +
                    SEARCH_PLACEHOLDER + ", " +
                    KEY + ")";

    /**
     * The id is concatenated into the where clause. A SQLiteException is printed and yields 0, the
     * same result as no matching row.
     */
    public static int update(FormFields formFields) {
        int _id = 0;
        try {
            _id = Helper.update(TABLE, formFields.getContentValues(), ID + " = " + formFields.getId(), null);

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return _id;
    }

    public static long insert(FormFields formFields) {
        // Inserts only when the update changed nothing; the method returns 0 in every case.
        int id = update(formFields);
        if (id == 0) {
            Helper.insert(TABLE, formFields.getContentValues());
        }
        return 0;
    }

    public static void insert(List<FormFields> formFieldsList) {
        for (FormFields formFields : formFieldsList) {
            insert(formFields);
        }
    }

    public static List<FormFields> getFormFieldsForForm(int form_id) {

        List<FormFields> formFelds = new ArrayList<>();
        // Matches form_id by LIKE against the number's text, for example '7' for form 7, and sorts
        // by order_in_form.
        Cursor cursor = Helper.rawQuery(String.format(Locale.ENGLISH, "select * from %s WHERE %s LIKE '%d' ORDER BY %s", TABLE, FORM_ID, form_id, ORDER),null);
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                FormFields formFields = new FormFields(cursor);
                // Inactive fields are dropped while their order is kept.
                if (formFields.isActive())
                    formFelds.add(formFields);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return formFelds;
    }
}
