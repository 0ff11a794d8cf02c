/*
 * Holds one form and the list of its fields. The object can be built by Gson from JSON, from a
 * database row plus a separately supplied field list, or from a Parcel. The Parcel path writes the
 * header values first and the fields last, and relies on FormFieldModel.CREATOR to rebuild each
 * field.
 */
package ai.welraro.android.sdk.data.local.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class parses the Forms json and can be read back from a database cursor. It also holds
 * the list of FormFieldModel belonging to the form.
 */
@Keep
public class FormModel implements Parcelable {
    private int id;
    private String title;
    private String subtitle;

    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("modified_at")
    private String modifiedAt;
    private boolean active;
    @SerializedName("auto_open")
    private boolean autoOpen;
    /**
     * In JSON this is the "fields" array. From a cursor, the caller passes the list in, because it
     * is not read from the form's own row.
     */
    private List<FormFieldModel> fields;

    /**
     * Reads the current cursor row. It stores the given list reference as is, so later changes the
     * caller makes to that list show up through getFields.
     */
    public FormModel(Cursor cursor, List<FormFieldModel> fields) {
        // Only exactly 1 counts as true for active and auto_open, unlike FormFieldModel, which
        // accepts any positive value.
        this.active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
        this.autoOpen = cursor.getInt(cursor.getColumnIndex("auto_open")) == 1;
        this.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.modifiedAt = cursor.getString(cursor.getColumnIndex("modified_at"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
        this.fields = fields;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<FormFieldModel> getFields() {
        return fields;
    }

    public int getId() {
        return id;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.createdAt);
        dest.writeString(this.modifiedAt);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoOpen ? (byte) 1 : (byte) 0);
        // A null list is written as length -1, and createTypedArrayList then gives back null
        // rather than an empty list.
        dest.writeTypedList(this.fields);
    }

    /**
     * Reads in the same order as writeToParcel. The bytes are compared with 0, so any nonzero byte
     * reads as true.
     */
    protected FormModel(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.createdAt = in.readString();
        this.modifiedAt = in.readString();
        this.active = in.readByte() != 0;
        this.autoOpen = in.readByte() != 0;
        this.fields = in.createTypedArrayList(FormFieldModel.CREATOR);
    }

    public static final Creator<FormModel> CREATOR = new Creator<FormModel>() {
        @Override
        public FormModel createFromParcel(Parcel source) {
            return new FormModel(source);
        }

        @Override
        public FormModel[] newArray(int size) {
            return new FormModel[size];
        }
    };
}
