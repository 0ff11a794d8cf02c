/*
 * Holds one task as sent by the backend, filled by Gson through the SerializedName keys or from a
 * database row by the Cursor constructor. Nothing but getters follows construction, so the values
 * stay as they were loaded. Unlike the form models, it is not Parcelable, so a task cannot be
 * passed in a Bundle or Intent as it stands. formId holds a form id, which is the same kind of
 * value as the id in FormModel.
 */
package ai.welraro.android.sdk.data.local.models;

import android.database.Cursor;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Task model to parse the Task JSON data sent by the backend. It can also be read back from a
 * database cursor.
 */

@Keep
public class TaskModel {
    /**
     * No SerializedName, so Gson fills id, message, question, active and relevance from JSON keys
     * of the same names.
     */
    private int id;

    @SerializedName("business_id")
    private int businessId;

    @SerializedName("business_name")
    private String businessName;

    @SerializedName("business_via_name")
    private String businessViaName;

    private String message;
    private String question;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Filled from the JSON key "android_icon_url", but the database column is "icon_url".
     */
    @SerializedName("android_icon_url")
    private String iconUrl;

    @SerializedName("is_taskbox_supported")
    private boolean isTaskboxSupported;

    @SerializedName("form_id")
    private int formId;

    @SerializedName("location_required")
    private boolean locationRequired;

    @SerializedName("modified_at")
    private String modifiedAt;

    @SerializedName("short_hand")
    private String shortHand;

    @SerializedName("tasklist_priority")
    private int taskListPriority;

    private boolean active;

    @SerializedName("is_tasklist_supported")
    private boolean isTasklistSupported;

    /**
     * Has no getter pair in JSON beyond its plain name, and the Cursor constructor reads it from
     * the "relevance" column.
     */
    private int relevance;

    /**
     * Reads the current row, so the cursor must already be placed on a row. The column names
     * mostly match the JSON keys, with "icon_url" as the exception.
     */
    public TaskModel(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.businessId = cursor.getInt(cursor.getColumnIndex("business_id"));
        this.businessName = cursor.getString(cursor.getColumnIndex("business_name"));
        this.businessViaName = cursor.getString(cursor.getColumnIndex("business_via_name"));
        this.formId = cursor.getInt(cursor.getColumnIndex("form_id"));
        this.taskListPriority = cursor.getInt(cursor.getColumnIndex("tasklist_priority"));
        this.relevance = cursor.getInt(cursor.getColumnIndex("relevance"));
        this.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
        this.modifiedAt = cursor.getString(cursor.getColumnIndex("modified_at"));
        this.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        this.shortHand = cursor.getString(cursor.getColumnIndex("short_hand"));
        this.message = cursor.getString(cursor.getColumnIndex("message"));
        this.question = cursor.getString(cursor.getColumnIndex("question"));
        // The four boolean columns count as true only when they hold exactly 1, so 0, 2 or any
        // other number reads as false.
        this.active = cursor.getInt(cursor.getColumnIndex("active")) == 1;
        this.locationRequired = cursor.getInt(cursor.getColumnIndex("location_required")) == 1;
        this.isTaskboxSupported = cursor.getInt(cursor.getColumnIndex(
                "is_taskbox_supported")) == 1;
        this.isTasklistSupported = cursor.getInt(cursor.getColumnIndex(
                "is_tasklist_supported")) == 1;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLocationRequired() {
        return locationRequired;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessViaName() {
        return businessViaName;
    }

    public String getQuestion() {
        return question;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getFormId() {
        return formId;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public String getShortHand() {
        return shortHand;
    }

    public int getRelevance() {
        return relevance;
    }

    public int getTaskListPriority() {
        return taskListPriority;
    }

    public boolean isTaskboxSupported() {
        return isTaskboxSupported;
    }

    public boolean isTasklistSupported() {
        return isTasklistSupported;
    }

    public boolean isActive() {
        return active;
    }
}
