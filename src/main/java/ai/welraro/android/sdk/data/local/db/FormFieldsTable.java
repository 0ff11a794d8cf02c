/*
 * Holds the CREATE TABLE statement for form fields and turns a FormFieldModel into ContentValues
 * whose keys match those columns. The private constructor blocks instances, and @Keep stops code
 * shrinkers from removing or renaming the class. Some column names are upper-case and others
 * lower-case, and each put key has to match its column name.
 */
package ai.welraro.android.sdk.data.local.db;

import ai.welraro.android.sdk.data.local.models.FormFieldModel;

import android.content.ContentValues;

import androidx.annotation.Keep;

@Keep
public class FormFieldsTable {

    private FormFieldsTable() {
    }

    public static final String TABLE_NAME = "FORMFIELDS_TABLE";
    /**
     * The columns have no declared types and no key constraints, so SQLite stores each value with
     * the type it was given and accepts two rows with the same id.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME
                    + "("
                    + "id"
                    + ", form_id"
                    + ", active"
                    + ", hint"
                    + ", TYPE"
                    + ", SEARCH_SOURCE"
                    + ", created_at"
                    + ", modified_at"
                    + ", auto_fill_source"
                    + ", keyboard_type"
                    + ", OPTIONS"
                    + ", options_shorthands"
                    + ", options_group_mapping"
                    + ", ICON"
                    + ", order_in_form"
                    + ", AUTO_FILL"
                    + ", search_placeholder"
                    + ", KEY"
                    + ")";

    public static ContentValues getContentValues(FormFieldModel formFieldModel) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", formFieldModel.getId());
        contentValues.put("form_id", formFieldModel.getFormId());
        contentValues.put("active", formFieldModel.isActive());
        // These upper-case keys match the upper-case column names in TABLE_CREATE, such as KEY and
        // AUTO_FILL.
        contentValues.put("KEY", formFieldModel.getKey());
        contentValues.put("AUTO_FILL", formFieldModel.getAutoFill());
        contentValues.put("auto_fill_source", formFieldModel.getAutoFillSource());
        contentValues.put("created_at", formFieldModel.getCreatedAt());
        contentValues.put("hint", formFieldModel.getHint());
        contentValues.put("ICON", formFieldModel.getIcon());
        contentValues.put("keyboard_type", formFieldModel.getKeyboardType());
        contentValues.put("modified_at", formFieldModel.getModifiedAt());
        contentValues.put("OPTIONS", formFieldModel.getOptions());
        contentValues.put("options_shorthands", formFieldModel.getOptionsShorthand());
        // The options_group_mapping column is filled from getAllOptionsSelectedValue(), so the
        // column name and the getter name differ here.
        contentValues.put("options_group_mapping", formFieldModel.getAllOptionsSelectedValue());
        // The order_in_form column takes its value from getOrder().
        contentValues.put("order_in_form", formFieldModel.getOrder());
        contentValues.put("TYPE", formFieldModel.getType());
        contentValues.put("SEARCH_SOURCE", formFieldModel.getSearchSource());
        contentValues.put("search_placeholder", formFieldModel.getSearchPlaceholder());

        return contentValues;
    }
}
