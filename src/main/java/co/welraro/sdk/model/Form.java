/*
 * Models a form with its fields, built either from constructor values or from a FormsTable cursor
 * row. For a cursor row, the fields are then loaded by form id through FormFieldTable.
 * getContentValues turns the form's own columns back into a row, and sortFormEntries orders the
 * in-memory field list by each field's order value.
 */
package co.welraro.sdk.model;

import android.content.ContentValues;
import android.database.Cursor;

import co.welraro.sdk.database.table.FormFieldTable;
import co.welraro.sdk.database.table.FormsTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Form {

    private boolean active;
    private boolean auto_open;
    private String created_at;
    private List<FormFields> fields;
    private int id;
    private String modified_at;
    private String subtitle;
    private String resource_uri;
    private String short_hand;
    private String title;

    /**
     * Creates the empty field list that setFields and addEntry later append to; any nonzero
     * autoOpen counts as true.
     */
    public Form(int id, String title, String subtitle, int autoOpen) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        fields = new ArrayList<>();
        this.auto_open = autoOpen != 0;
    }

    public Form(int id, String title, String subtitle, List<FormFields> fields) {
        // Delegates with autoOpen 0, so forms built this way do not auto-open, then copies the
        // given fields.
        this(id, title, subtitle, 0);
        setFields(fields);
    }

    public Form(Cursor cursor) {
        this(
                cursor.getInt(cursor.getColumnIndex(FormsTable.FORM_ID)),
                cursor.getString(cursor.getColumnIndex(FormsTable.TITLE)),
                cursor.getString(cursor.getColumnIndex(FormsTable.SUBTITLE)),
                cursor.getInt(cursor.getColumnIndex(FormsTable.AUTO_OPEN))
        );
        // Runs after this(...) so this.id already holds the FORM_ID column value used for the
        // lookup.
        setFields(
                FormFieldTable.getFormFieldsForForm(
                        this.id
                )
        );
    }

    public boolean isAutoOpen() {
        return auto_open;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        // Null or whitespace-only titles come back as null, for example a title of two spaces
        // gives null.
        return title != null && !title.trim().equals("") ? title : null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        // A whitespace-only subtitle is reported as null.
        return subtitle.trim().equals("") ? null : subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<FormFields> getFields() {
        return fields;
    }

    public void setFields(List<FormFields> fields) {
        // Appends to the existing list rather than replacing it, so calling it twice with the same
        // list duplicates entries.
        for (FormFields entry : fields) {
            this.fields.add(entry);
        }
    }

    /**
     * Returns this so additions can be chained.
     */
    public Form addEntry(FormFields field) {
        this.fields.add(field);
        return this;
    }

    // Not persistent
    public void sortFormEntries() {
        Collections.sort(this.fields, new EntriesComparator());
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // active is put as a Boolean, which SQLite stores as 1 or 0; auto_open is converted to 1
        // or 0 explicitly.
        values.put(FormsTable.ACTIVE, this.active);
        values.put(FormsTable.FORM_ID, this.id);
        values.put(FormsTable.TITLE, this.title);
        values.put(FormsTable.SUBTITLE, this.subtitle);
        values.put(FormsTable.MODIFIED_AT, this.modified_at);
        values.put(FormsTable.CREATED_AT, this.created_at);
        values.put(FormsTable.AUTO_OPEN, this.auto_open ? 1 : 0);
        return values;
    }

    class EntriesComparator implements Comparator<FormFields> {
        @Override
        public int compare(FormFields lhs, FormFields rhs) {
            // Ascending by order; Integer.compare avoids the overflow a subtraction could hit.
            // Orders 3, 1, 2 sort to 1, 2, 3, and Collections.sort keeps fields with equal orders
            // in their current sequence.
            return Integer.compare(lhs.getOrder(), rhs.getOrder());
        }
    }
}
