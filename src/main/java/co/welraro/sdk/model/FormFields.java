/*
 * Models one form field: its type, keyboard type, options, hint, icon, value and order. It is
 * persisted through FormFieldTable as ContentValues and read back from a Cursor row. Beyond
 * storage it derives UI details: getValue can default a picker to its first option, and
 * getInputType maps keyboard_type to Android InputType flags. A lazily created GregorianCalendar
 * holds the date and time a user picks, formatted with DATE_FORMAT and TIME_FORMAT.
 */
package co.welraro.sdk.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;

import co.welraro.sdk.database.table.FormFieldTable;
import co.welraro.sdk.widget.form.helper.FormBuilder;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FormFields {

    /**
     * Values compared against the type field to choose how the field behaves.
     */
    public static final String TYPE_TEXTBOX = "text";
    public static final String TYPE_DOB = "dob";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_START_DATE = "startdate";
    public static final String TYPE_END_DATE = "enddate";
    public static final String TYPE_TIME = "time";
    public static final String TYPE_PICKER = "picker";
    public static final String TYPE_CONTACT_PICKER = "contactpicker";
    public static final String TYPE_SEARCH = "search";
    public static final String TYPE_SAVED_ADDRESS = "savedaddress";
    public static final String TYPE_SEARCH_EDITABLE = "searcheditable";
    /**
     * The auto_fill value that makes getValue default a picker to its first option.
     */
    public static final String PICKER_FIRST_OPTION = "first_option";
    /**
     * keyboard_type values that setInputType maps to InputType flags; unknown values fall back to
     * the normal mapping.
     */
    public static final String KEYBOARD_TYPE_NORMAL = "normal";
    public static final String KEYBOARD_TYPE_NAME = "name";
    public static final String KEYBOARD_TYPE_EMAIL = "email";
    public static final String KEYBOARD_TYPE_NUMBER = "number";
    public static final String KEYBOARD_TYPE_PHONE = "phone";
    public static final String KEYBOARD_TYPE_MULTILINE = "multiline";
    /**
     * SimpleDateFormat patterns: full month name, day and four-digit year; then hour, minutes and
     * AM/PM marker, so hour 14 and minute 5 format as 2:05 PM.
     */
    public static final String DATE_FORMAT = "MMMM d, yyyy";
    public static final String TIME_FORMAT = "h:mm a";

    /**
     * -1 means not yet computed; getInputType fills it on the first call for text fields.
     */
    private int inputType = -1;

    /**
     * Each annotation names the JSON key Gson reads into the field.
     */
    @SerializedName("form_id")
    private int form_id;
    @SerializedName("active")
    private boolean active;
    @SerializedName("created_at")
    private String created_at;
    @SerializedName("id")
    private int id;
    @SerializedName("modified_at")
    private String modified_at;
    @SerializedName("keyboard_type")
    private String keyboard_type;
    @SerializedName("key")
    private String key;
    @SerializedName("order")
    private int order;
    @SerializedName("auto_fill")
    private String auto_fill;
    @SerializedName("auto_fill_source")
    private String auto_fill_source;
    @SerializedName("options")
    private String options;
    @SerializedName("icon")
    private String icon;
    @SerializedName("hint")
    private String hint;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;
    @SerializedName("search_source")
    private String search_source;
    @SerializedName("search_placeholder")
    private String search_placeholder;

    // Not persisted
    private GregorianCalendar date;

    /**
     * Looks up each column by name, so column order in the query does not matter; active is true
     * for any stored value above 0.
     */
    public FormFields(Cursor cursor) {
        form_id = cursor.getInt(cursor.getColumnIndex(FormFieldTable.FORM_ID));
        active = cursor.getInt(cursor.getColumnIndex(FormFieldTable.ACTIVE)) > 0;
        keyboard_type = cursor.getString(cursor.getColumnIndex(FormFieldTable.KEYBOARD_TYPE));
        key = cursor.getString(cursor.getColumnIndex(FormFieldTable.KEY));
        order = cursor.getInt(cursor.getColumnIndex(FormFieldTable.ORDER));
        auto_fill = cursor.getString(cursor.getColumnIndex(FormFieldTable.AUTO_FILL));
        auto_fill_source = cursor.getString(cursor.getColumnIndex(FormFieldTable.AUTO_FILL_SOURCE));
        options = cursor.getString(cursor.getColumnIndex(FormFieldTable.OPTIONS));
        icon = cursor.getString(cursor.getColumnIndex(FormFieldTable.ICON));
        hint = cursor.getString(cursor.getColumnIndex(FormFieldTable.HINT));
        type = cursor.getString(cursor.getColumnIndex(FormFieldTable.TYPE));
        search_source = cursor.getString(cursor.getColumnIndex(FormFieldTable.SEARCH_SOURCE));
        search_placeholder = cursor.getString(cursor.getColumnIndex(FormFieldTable.SEARCH_PLACEHOLDER));
    }

    public int getId() {
        return id;
    }

    public String getHint() {
        return hint;
    }

    public String getValue() {
        // When no value is set, a picker whose auto_fill is first_option adopts its first option
        // and stores it in value, so later calls return it even if options change. matches is a
        // whole-string regex test, which for these plain words acts like equals.
        if (value == null)
            if (this.type.matches(TYPE_PICKER) && this.auto_fill != null && this.auto_fill.matches(PICKER_FIRST_OPTION)) {
                String[] strings = getOptions();
                // Empty options text splits to a single empty string, so the picker gets no
                // default and null is returned.
                if (TextUtils.isEmpty(strings[0])) {
                    return null;
                }
                value = strings[0];
            } else return null;
        // Whitespace-only values are reported as null.
        return value.trim().equals("") ? null : value;
    }

    public void setValue(String value) {
        // Blank input is stored as null, so a value of two spaces becomes null, while null itself
        // stays null.
        if (value != null && value.trim().equals(""))
            this.value = null;
        else this.value = value;
    }

    public String getType() {
        return type;
    }

    public Drawable getDrawable(Context context) {
        // Resolves the stored icon name to a Drawable through FormBuilder.
        return FormBuilder.getIcon(context, icon);
    }

    public int getOrder() {
        return order;
    }

    public String getAuto_fill() {
        return auto_fill;
    }

    public String getKey() {
        return key;
    }

    public int getInputType() {
        // Only text fields get an input type; for other types this stays -1. Every branch of
        // setInputType assigns a positive flag set, so the result is computed once and reused.
        if (inputType == -1 && this.type.equals(TYPE_TEXTBOX)) {
            setInputType();
        }
        return inputType;
    }

    private void setInputType() {
        switch (keyboard_type) {
            case KEYBOARD_TYPE_NAME:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                break;
            case KEYBOARD_TYPE_EMAIL:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case KEYBOARD_TYPE_NUMBER:
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case KEYBOARD_TYPE_PHONE:
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case KEYBOARD_TYPE_MULTILINE:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case KEYBOARD_TYPE_NORMAL:
            default:
                // Normal and unknown keyboard types get text input with sentence capitalisation.
                inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT;
                break;
        }

    }

    public String getTimeText() {
        // Formats with TIME_FORMAT in the default locale; a new SimpleDateFormat is created on
        // each call.
        return getDate() == null ? null : (new SimpleDateFormat(TIME_FORMAT)).format(getDate().getTime());
    }

    public GregorianCalendar getDate() {
        // Creates the calendar on first use, set to the current moment, so the getters and setters
        // below always have one to work on.
        if(date==null){
            date = new GregorianCalendar();
        }
        return date;
    }

    public void setDate(GregorianCalendar date) {
        this.date = date;
    }

    /**
     * m is zero-based as in Calendar.MONTH, so 0 means January; the calendar's time-of-day fields
     * keep their current values.
     */
    public void setDate(int y, int m, int d) {
        setYear(y);
        setMonth(m);
        setDateOfMonth(d);
    }

    /**
     * hour runs 0 to 23 because it sets HOUR_OF_DAY, so 14 and 30 mean 2:30 PM.
     */
    public void setTime(int hour, int min) {
        setHour(hour);
        setMinute(min);
    }

    public int getHour() {
        return getDate().get(Calendar.HOUR_OF_DAY);
    }

    public void setHour(int hour) {
        getDate().set(Calendar.HOUR_OF_DAY, hour);
    }

    public int getMinutes() {
        return getDate().get(Calendar.MINUTE);
    }

    public void setMinute(int min) {
        getDate().set(Calendar.MINUTE, min);
    }

    /**
     * Options are one string separated by comma and space: "Red, Green, Blue" gives three entries,
     * while "Red,Green" stays a single entry.
     */
    public String[] getOptions() { return options.split(", "); }

    public String getDateText() {
        // Uses the same lazily created calendar as the time methods, so date and time setters
        // change one shared moment.
        return getDate() == null ? null : (new SimpleDateFormat(DATE_FORMAT)).format(getDate().getTime());
    }

    public int getYear() {
        return getDate().get(Calendar.YEAR);
    }

    public void setYear(int y) {
        getDate().set(Calendar.YEAR, y);
    }

    public int getMonth() {
        return getDate().get(Calendar.MONTH);
    }

    public void setMonth(int m) {
        getDate().set(Calendar.MONTH, m);
    }

    public int getDateOfMonth() {
        // Calendar.DATE is the day of the month, starting at 1.
        return getDate().get(Calendar.DATE);
    }

    public void setDateOfMonth(int d) {
        getDate().set(Calendar.DATE, d);
    }

    public String getSearch_source() {
        return search_source;
    }

    public void setSearch_source(String search_source) {
        this.search_source = search_source;
    }

    public String getSearch_placeholder() {
        return search_placeholder;
    }

    public void setSearch_placeholder(String search_placeholder) {
        this.search_placeholder = search_placeholder;
    }

    public ContentValues getContentValues() {
        // value and the calendar are not written; active goes in as a Boolean, stored by SQLite as
        // 1 or 0, which the Cursor constructor reads back with > 0.
        ContentValues values = new ContentValues();
        values.put(FormFieldTable.ID, this.id);
        values.put(FormFieldTable.FORM_ID, this.form_id);
        values.put(FormFieldTable.ACTIVE, this.active);
        values.put(FormFieldTable.KEY, this.key);
        values.put(FormFieldTable.AUTO_FILL, this.auto_fill);
        values.put(FormFieldTable.AUTO_FILL_SOURCE, this.auto_fill_source);
        values.put(FormFieldTable.CREATED_AT, this.created_at);
        values.put(FormFieldTable.HINT, this.hint);
        values.put(FormFieldTable.ICON, this.icon);
        values.put(FormFieldTable.KEYBOARD_TYPE, this.keyboard_type);
        values.put(FormFieldTable.MODIFIED_AT, this.modified_at);
        values.put(FormFieldTable.OPTIONS, this.options);
        values.put(FormFieldTable.ORDER, this.order);
        values.put(FormFieldTable.TYPE, this.type);
        values.put(FormFieldTable.SEARCH_SOURCE, this.search_source);
        values.put(FormFieldTable.SEARCH_PLACEHOLDER, this.search_placeholder);
        return values;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
