/*
 * Writes form field rows to FORMFIELDS_TABLE and reads a form's active fields back in display
 * order; FormDao calls saveField from saveForm and getFieldsForForm from findForm.
 */
package ai.welraro.android.sdk.data.local.cache;

import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.local.db.FormFieldsTable;
import ai.welraro.android.sdk.data.local.models.FormFieldModel;
import ai.welraro.android.sdk.util.TypedMarker;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for {@link FormFieldModel}
 */
final class FormFieldDao implements TypedMarker<FormFieldModel> {

    private static FormFieldDao instance;

    FormFieldDao() {
    }

    static FormFieldDao getInstance() {
        if (instance == null) {
            instance = new FormFieldDao();
        }
        return instance;
    }

    public void saveField(FormFieldModel formFieldModel) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = FormFieldsTable.getContentValues(formFieldModel);
        // Updates the row with this id and inserts a new row only when none was updated.
        int rowsAffected = database.update("FORMFIELDS_TABLE", values, "id = " + formFieldModel.getId(), null);
        if (rowsAffected == 0) {
            database.insertWithOnConflict("FORMFIELDS_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Returns only rows with active = 1 for the form, sorted ascending by order_in_form; when none
     * match, the result is an empty list, never null.
     */
    @SuppressWarnings("WeakerAccess")
    List<FormFieldModel> getFieldsForForm(int formId) {
        // Opens the database before querying it
        DatabaseHelper.getInstance().getWritableDatabase();
        List<FormFieldModel> fieldModels = new ArrayList<>();

        String selection = "form_id = " + formId + " AND active = 1";

        Cursor cursor = DatabaseHelper.query(
                "FORMFIELDS_TABLE",
                null,
                selection,
                null,
                null,
                null,
                "order_in_form"
        );

        if (cursor != null) {
            cursor.moveToFirst();
            // Reads a fixed getCount rows and then closes the cursor, so an empty result skips the
            // loop.
            for (int iterator = 0; iterator < cursor.getCount(); iterator++) {
                fieldModels.add(new FormFieldModel(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return fieldModels;
    }

}
