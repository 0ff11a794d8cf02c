/*
 * Stores forms and their fields in SQLite and returns them as Form objects, keeping recently built
 * FormModels in a SparseArray keyed by form id. saveForm writes the form row, then each field
 * through FormFieldDao, and then evicts that id, so the next findForm rebuilds the form from the
 * rows just written. findForm stores the model it builds in the cache through buildForm on both a
 * cache hit and a miss. Auto-fill values come from preferences as JSON and stay in memory until
 * clearCache runs.
 */
package ai.welraro.android.sdk.data.local.cache;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.local.db.FormTable;
import ai.welraro.android.sdk.data.local.models.Form;
import ai.welraro.android.sdk.data.local.models.FormField;
import ai.welraro.android.sdk.data.local.models.FormFieldModel;
import ai.welraro.android.sdk.data.local.models.FormModel;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.TypedMarker;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access object for FormModel
 */
@SuppressWarnings("WeakerAccess")
public class FormDao implements TypedMarker<FormModel> {

    /* package */ final SparseArray<FormModel> formCache;
    private static FormDao instance;
    /**
     * An empty map means the values have not been loaded yet, so getAutoFillData reads preferences
     * again.
     */
    private Map<String, String> autoFillData;

    private FormDao() {
        formCache = new SparseArray<>();
        autoFillData = new HashMap<>();
    }

    /**
     * Wraps each field model in a FormField and caches form.getModel() under the form id; on a
     * cache hit this puts an entry back under the same key.
     */
    private Form buildForm(FormModel formModel) {
        List<FormField> formFields = new ArrayList<>();

        for (FormFieldModel formFieldModel : formModel.getFields()) {
            formFields.add(new FormField(formFieldModel));
        }

        Form form = new Form(formModel, formFields);
        formCache.put(formModel.getId(), form.getModel());
        return form;
    }

    public static FormDao getInstance() {
        if (instance == null) {
            instance = new FormDao();
        }
        return instance;
    }

    /**
     * Persists the given {@link FormModel} to the Local Cache
     */
    public void saveForm(FormModel formModel) {
        if (formModel == null) {
            return;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = FormTable.toContentValues(formModel);

        // Update first and insert only when no row has this id; fields are saved after the form
        // row, and the cache entry is removed last.
        int rowsAffected = database.update("FORMS_TABLE", values, "id = " + formModel.getId(), null);
        if (rowsAffected == 0) {
            database.insertWithOnConflict("FORMS_TABLE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        FormFieldDao formFieldDao = FormFieldDao.getInstance();
        for (FormFieldModel field : formModel.getFields()) {
            formFieldDao.saveField(field);
        }
        // Removing the entry rather than storing the new model makes findForm rebuild the form
        // from the database, and only active fields come back through getFieldsForForm.
        formCache.remove(formModel.getId());
    }

    public void clearCache() {
        formCache.clear();
        // Clearing the map also empties any unmodifiable view returned earlier, because those
        // views wrap this same map object.
        autoFillData.clear();
    }

    public Map<String, String> getAutoFillData() {
        if (!autoFillData.isEmpty()) {
            return Collections.unmodifiableMap(autoFillData);
        }

        String json = PrefUtils.getFormAutoFillDataJSON(WelraroLib.getAppContext());
        // Missing or empty JSON leaves the map empty, so the next call checks preferences again.
        if (!ValidationUtils.notNullNonEmpty(json)) {
            return Collections.unmodifiableMap(autoFillData);
        }

        // The anonymous TypeToken subclass keeps the HashMap<String, String> generic type so Gson
        // can parse the JSON into it; the parsed map replaces the field.
        autoFillData = AppConfig.getInstance()
                .getGson()
                .fromJson(
                        json,
                        new TypeToken<HashMap<String, String>>() {
                        }.getType()
                );
        return Collections.unmodifiableMap(autoFillData);
    }

    public void fetchForm(int formId, boolean activeFormFields, AsyncListener<Form> formAsyncListener) {
        Form form = findForm(formId, activeFormFields);
        if (form != null) {
            // Calls the listener right away on the calling thread, with an error when findForm
            // returns null.
            formAsyncListener.onResponse(form);
        } else {
            formAsyncListener.onError(new WelraroException("Form not found"));
        }
    }

    /**
     * @return {@link Form} matching {@code formId}
     */
    public Form findForm(int formId, boolean activeFormFields) {
        FormModel formModel = formCache.get(formId);
        if (formModel == null) {
            SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
            String selectForm = "select * from FORMS_TABLE WHERE id = " + formId;
            // When the flag is set, the form row itself must be active; a cache hit returns before
            // this check runs.
            if (activeFormFields) {
                selectForm += " AND (active = 1)";
            }
            Cursor cursor = database.rawQuery(selectForm, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();
            // The id read from the row loads the fields, and the Form is built from this first row
            // before the cursor is closed.
            int rowId = cursor.getInt(cursor.getColumnIndex("id"));
            List<FormFieldModel> modelList =
                    FormFieldDao.getInstance().getFieldsForForm(rowId);
            Form form = buildForm(new FormModel(cursor, modelList));
            cursor.close();
            return form;
        }
        return buildForm(formModel);
    }

    /**
     * @return The string corresponding to the most recent {@link FormModel#getModifiedAt()} from the local cache
     */
    public String getLastModifiedDate() {
        // Fallback returned when the table is empty or the latest modified_at is null.
        String modifiedAt = "2010-01-01";
        String[] columns = {"modified_at"};
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.query("FORMS_TABLE", columns, null, null, null, null, "modified_at DESC", "1");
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
