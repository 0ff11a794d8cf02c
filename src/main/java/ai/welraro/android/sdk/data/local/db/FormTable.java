/*
 * Turns a FormModel into a ContentValues row with seven columns taken from the model's getters,
 * for insert or update through the Android SQLite API.
 */
package ai.welraro.android.sdk.data.local.db;

import ai.welraro.android.sdk.data.local.models.FormModel;

import android.content.ContentValues;

public class FormTable {

    public static ContentValues toContentValues(FormModel formModel) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("active", formModel.isActive());
        contentValues.put("id", formModel.getId());
        contentValues.put("created_at", formModel.getCreatedAt());
        contentValues.put("subtitle", formModel.getSubtitle());
        contentValues.put("title", formModel.getTitle());
        // The auto_open column stores the boolean from isAutoOpen().
        contentValues.put("auto_open", formModel.isAutoOpen());
        contentValues.put("modified_at", formModel.getModifiedAt());

        return contentValues;
    }
}
