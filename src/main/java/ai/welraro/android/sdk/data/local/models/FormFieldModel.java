/*
 * Holds one field of a form, filled from JSON by Gson through the SerializedName keys, from a
 * database row by the Cursor constructor, or from a Parcel by CREATOR. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, because a Parcel keeps no field
 * names. getInputType turns the type and keyboardType values into Android InputType flags for a
 * text box. Apart from package-level setAutoFill, the fields can only be read once the object is
 * built.
 */
package ai.welraro.android.sdk.data.local.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Form Field Model with all the properties that are required to parse and display a field of a
 * form, eg. {Form Label, Input Type}.
 */

@Keep
public class FormFieldModel implements Parcelable {

    /**
     * Values that keyboardType may hold. getInputType matches all of them except
     * KEYBOARD_TYPE_NORMAL, which has no case of its own and gets the default input type.
     */
    public static final String KEYBOARD_TYPE_NORMAL = "normal";
    public static final String KEYBOARD_TYPE_EMAIL = "email";
    public static final String KEYBOARD_TYPE_PHONE = "phone";
    public static final String KEYBOARD_TYPE_NUMBER = "number";
    public static final String KEYBOARD_TYPE_NAME = "name";
    public static final String KEYBOARD_TYPE_MULTILINE = "multiline";

    /**
     * Values that type may hold; TYPE_SELECT_PICKER holds "multiselectpicker". Only TYPE_TEXTBOX
     * gets a real input type from getInputType.
     */
    public static final String TYPE_TEXTBOX = "text";
    public static final String TYPE_TIME = "time";
    public static final String TYPE_PICKER = "picker";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_DOB = "dob";
    public static final String TYPE_START_DATE = "startdate";
    public static final String TYPE_END_DATE = "enddate";
    public static final String TYPE_CONTACT_PICKER = "contactpicker";
    public static final String TYPE_SEARCH = "search";
    public static final String TYPE_SAVED_ADDRESS = "savedaddress";
    public static final String TYPE_MULTIDAY_PICKER = "multidaypicker";
    public static final String TYPE_SEARCH_EDITABLE = "searcheditable";
    public static final String TYPE_SELECT_PICKER = "multiselectpicker";

    public static final String PICKER_FIRST_OPTION = "first_option";

    /**
     * Patterns in java.text.SimpleDateFormat style: a full month name, day and four-digit year,
     * and a 12-hour clock with minutes and an AM/PM marker.
     */
    public static final String DATE_FORMAT = "MMMM d, yyyy";
    public static final String TIME_FORMAT = "h:mm a";
    /**
     * Required for all Input {@link android.view.inputmethod.EditorInfo.inputType}
     */
    private String type;

    /**
     * Only read by getInputType when type is TYPE_TEXTBOX, where it should be one of the
     * KEYBOARD_TYPE_ values.
     */
    @SerializedName("keyboard_type")
    private String keyboardType;
    private String icon;
    @SerializedName("auto_fill")
    private String autoFill;
    @SerializedName("search_source")
    private String searchSource;


    @SerializedName("search_placeholder")
    private String searchPlaceholder;

    @SerializedName("auto_fill_source")
    private String autoFillSource;
    private String options;
    private String key;
    private int order;
    private String hint;

    @SerializedName("form_id")
    private int formId;

    /**
     * The JSON key is "group_mapping" but the database column is "options_group_mapping", so the
     * field name matches neither.
     */
    @SerializedName("group_mapping")
    private String allOptionsSelectedValue;


    @SerializedName("options_short_hand")
    private String optionsShorthand;

    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("modified_at")
    private String modifiedAt;
    /**
     * No SerializedName, so Gson reads the JSON key "active".
     */
    private boolean active;
    private int id;

    /**
     * Reads values in the exact order writeToParcel writes them: two ints, keyboardType, order,
     * then the strings, and active last. Moving or adding a field on one side only shifts every
     * later read onto the wrong value.
     */
    public FormFieldModel(Parcel parcel) {
        this.id = parcel.readInt();
        this.formId = parcel.readInt();
        this.keyboardType = parcel.readString();
        this.order = parcel.readInt();
        this.createdAt = parcel.readString();
        this.modifiedAt = parcel.readString();
        this.hint = parcel.readString();
        this.type = parcel.readString();
        this.icon = parcel.readString();
        this.autoFill = parcel.readString();
        this.autoFillSource = parcel.readString();
        this.searchSource = parcel.readString();
        this.searchPlaceholder = parcel.readString();
        this.options = parcel.readString();
        this.optionsShorthand = parcel.readString();
        this.allOptionsSelectedValue = parcel.readString();
        this.key = parcel.readString();
        // active travels as an int, so 1 reads as true and any other value as false.
        this.active = parcel.readInt() == 1;
    }

    /**
     * Used by Parcel readers such as FormModel's createTypedArrayList to rebuild fields, and it
     * passes the Parcel straight to the public Parcel constructor.
     */
    public static final Creator<FormFieldModel> CREATOR = new Creator<FormFieldModel>() {
        @Override
        public FormFieldModel createFromParcel(Parcel in) {
            return new FormFieldModel(in);
        }

        @Override
        public FormFieldModel[] newArray(int size) {
            return new FormFieldModel[size];
        }
    };

    public String getKeyboardType() {
        return keyboardType;
    }

    public String getIcon() {
        return icon;
    }

    public String getAutoFill() {
        return autoFill;
    }

    public String getHint() {
        return hint;
    }

    public String getAutoFillSource() {
        return autoFillSource;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getOptions() {
        return options;
    }

    public int getOrder() {
        return order;
    }

    public int getFormId() {
        return formId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public boolean isActive() {
        return active;
    }

    public String getSearchSource() {
        return searchSource;
    }

    public int getId() {
        return id;
    }

    public String getSearchPlaceholder() {
        return searchPlaceholder;
    }

    public String getOptionsShorthand() {
        return optionsShorthand;
    }

    public String getAllOptionsSelectedValue() {
        return allOptionsSelectedValue;
    }

    /**
     * Package-private, so only classes in this package can replace autoFill after construction.
     */
    void setAutoFill(String autofill) {
        this.autoFill = autofill;
    }

    /**
     * Reads the current row of the cursor, so the caller must move the cursor to a row first. Some
     * column names differ from the JSON keys, for example "order_in_form", "options_shorthands"
     * and "options_group_mapping", so a change to the table must be matched here.
     */
    public FormFieldModel(Cursor cursor) {
        this.formId = cursor.getInt(cursor.getColumnIndex("form_id"));
        // Any positive value counts as active, so a stored 2 reads as true. FormModel and
        // TaskModel accept only exactly 1.
        this.active = cursor.getInt(cursor.getColumnIndex("active")) > 0;
        this.keyboardType = cursor.getString(cursor.getColumnIndex("keyboard_type"));
        this.key = cursor.getString(cursor.getColumnIndex("KEY"));
        this.order = cursor.getInt(cursor.getColumnIndex("order_in_form"));
        this.autoFill = cursor.getString(cursor.getColumnIndex("AUTO_FILL"));
        this.autoFillSource = cursor.getString(cursor.getColumnIndex("auto_fill_source"));
        this.options = cursor.getString(cursor.getColumnIndex("OPTIONS"));
        this.optionsShorthand = cursor.getString(cursor.getColumnIndex("options_shorthands"));
        this.allOptionsSelectedValue = cursor.getString(cursor.getColumnIndex(
                "options_group_mapping"));
        this.icon = cursor.getString(cursor.getColumnIndex("ICON"));
        this.hint = cursor.getString(cursor.getColumnIndex("hint"));
        this.type = cursor.getString(cursor.getColumnIndex("TYPE"));
        this.searchSource = cursor.getString(cursor.getColumnIndex("SEARCH_SOURCE"));
        this.searchPlaceholder = cursor.getString(cursor.getColumnIndex(
                "search_placeholder"));
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
        this.modifiedAt = cursor.getString(cursor.getColumnIndex("modified_at"));
    }

    /**
     * Returns the InputType flags for a text-box field. Any other field type gets -1, so a caller
     * must check for -1 before passing the value to an EditText.
     */
    public int getInputType() {
        // type must not be null. When type is "text", keyboardType must not be null either,
        // because a switch on a null String throws NullPointerException.
        if (type.equals(FormFieldModel.TYPE_TEXTBOX)) {
            switch (keyboardType) {
                case FormFieldModel.KEYBOARD_TYPE_MULTILINE:
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                case FormFieldModel.KEYBOARD_TYPE_EMAIL:
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                case FormFieldModel.KEYBOARD_TYPE_NAME:
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                case FormFieldModel.KEYBOARD_TYPE_NUMBER:
                    return InputType.TYPE_CLASS_NUMBER;
                case FormFieldModel.KEYBOARD_TYPE_PHONE:
                    return InputType.TYPE_CLASS_PHONE;
                // Reached for "normal" and for any unknown value. For example, "url" gives a plain
                // text class with the first letter of each sentence capitalised.
                default:
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }
        } else {
            // -1 is not a valid InputType and only marks a field that is not a text box, such as
            // "picker" or "date".
            return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.formId);
        parcel.writeString(this.keyboardType);
        parcel.writeInt(this.order);
        parcel.writeString(this.createdAt);
        parcel.writeString(this.modifiedAt);
        parcel.writeString(this.hint);
        parcel.writeString(this.type);
        parcel.writeString(this.icon);
        parcel.writeString(this.autoFill);
        parcel.writeString(this.autoFillSource);
        parcel.writeString(this.searchSource);
        parcel.writeString(this.searchPlaceholder);
        parcel.writeString(this.options);
        parcel.writeString(this.optionsShorthand);
        parcel.writeString(this.allOptionsSelectedValue);
        parcel.writeString(this.key);
        parcel.writeInt(this.active ? 1 : 0);
    }
}
