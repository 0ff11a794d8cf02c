/*
 * Holds one task record, filled either by Gson from JSON through the SerializedName keys or from a
 * database cursor row. It writes itself back through TaskTable.insert. setTask reads most columns
 * at fixed positions that match Helper's FAQ_TABLE column order. It looks up the newer columns by
 * name, so rows from older schemas still load with defaults. store maps the fields to column names
 * and, when asked, also records a favorited task as preselected in Preferences.
 */
package co.welraro.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.TaskTable;
import co.welraro.sdk.preferences.Preferences;

import com.google.gson.annotations.SerializedName;

public class Task {

    private String question;

    private int id;

    private boolean active;

    @SerializedName("business_id")
    private int businessId;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("modifiedAt")
    private String modifiedAt;

    private int relevance;

    @SerializedName("resource_uri")
    private String resourceUri;

    private String message;

    private String keywords;

    @SerializedName("city_list")
    private String cityList;

    @SerializedName("business_name")
    private String businessName;

    @SerializedName("form_id")
    private String formId;

    private boolean favorited;

    @SerializedName("is_eligible")
    private boolean isEligible;

    @SerializedName("short_hand")
    private String shortHand;

    @SerializedName("favourite_order")
    private int favouriteOrder;

    @SerializedName("android_icon_name")
    private String androidIconName;

    @SerializedName("android_icon_url")
    private String androidIconUrl;

    @SerializedName("location_required")
    private boolean locationRequired;

    /**
     * Set only by Gson: the cursor path leaves it false and store never writes it.
     */
    @SerializedName("default_selected")
    private boolean defaultSelected;

    @SerializedName("can_favourite")
    private boolean canFavourite;

    @SerializedName("is_taskbox_supported")
    private boolean isTaskboxSupported;

    @SerializedName("is_tasklist_supported")
    private boolean isTasklistSupported;

    /**
     * Falls back to 999 when the column is absent, the same default that UpdateDatabaseTask gives
     * the added column.
     */
    @SerializedName("tasklist_priority")
    private int taskListPriority;

    Task() {
    }

    public Task(Cursor cursor) {
        setTask(cursor);
    }

    /**
     * Parses the stored string on each call. "12" gives 12, while null or "abc" throws
     * NumberFormatException inside and yields 0.
     */
    public int getFormId() {
        int id = 0;
        try {
            id = Integer.parseInt(formId);
        } catch (NumberFormatException exception) {

        }
        return id;
    }

    /**
     * Booleans are read back as integer columns with > 0, since store writes them as 1 or 0.
     */
    private void setTask(Cursor cursor) {
        try {
            // Question is read first so that the message fallback below can use it.
            question = cursor.getString(7).trim();
            Functions.logD(Task.this, "Question:" + getQuestion());
            id = cursor.getInt(0);
            active = cursor.getInt(3) > 0;
            businessId = cursor.getInt(1);
            businessName = cursor.getString(2);
            createdAt = cursor.getString(5);
            modifiedAt = cursor.getString(6);
            relevance = cursor.getInt(8);
            resourceUri = cursor.getString(9);
            try {
                // If this column can't be read, the failure is reported and message takes the
                // question text instead.
                message = cursor.getString(10);
            } catch (Exception e) {
                Analytics.onExceptionThrown(e, "Failed at getting column value of message column of Task Table, defaulting to question");
                message = getQuestion();
            }
            keywords = cursor.getString(11);
            cityList = cursor.getString(12);
            formId = cursor.getString(13);
            favorited = cursor.getInt(14) > 0;
            isEligible = cursor.getInt(15) > 0;
            shortHand = cursor.getString(16);
            favouriteOrder = cursor.getInt(17);
            androidIconName = cursor.getString(18);
            androidIconUrl = cursor.getString(19);
            // Presence is checked by name, but the value is read at fixed index 20, which holds
            // only when the cursor follows FAQ_TABLE's full column order.
            if (cursor.getColumnIndex("location_required") != -1){
                locationRequired = cursor.getInt(20) > 0;
            } else {
                locationRequired = false;
            }
            // Defaults to true when the column is missing, matching the default of 1 the upgrade
            // gives can_favourite.
            if (cursor.getColumnIndex("can_favourite") != -1){
                canFavourite = cursor.getInt(21) > 0;
            } else {
                canFavourite = true;
            }
            // These three newer columns are read at the index looked up by name. When a column is
            // missing, the default matches the one used in UpdateDatabaseTask.updateToBatman.
            int taskboxSupportedIndex = cursor.getColumnIndex("is_taskbox_supported");
            if (taskboxSupportedIndex != -1) {
                isTaskboxSupported = cursor.getInt(taskboxSupportedIndex) > 0;
            } else {
                isTaskboxSupported = false;
            }

            int tasklistSupportedIndex = cursor.getColumnIndex("is_tasklist_supported");
            if (tasklistSupportedIndex != -1) {
                isTasklistSupported = cursor.getInt(tasklistSupportedIndex) > 0;
            } else {
                isTasklistSupported = false;
            }

            int taskListPriorityIndex = cursor.getColumnIndex("task_list_priority");
            if (taskListPriorityIndex != -1) {
                taskListPriority = cursor.getInt(taskListPriorityIndex);
            } else {
                taskListPriority = 999;
            }

        } catch (CursorIndexOutOfBoundsException e) {
            // An out-of-range read, for example a cursor not positioned on a row, stops here. The
            // object keeps the fields assigned so far and Java defaults for the rest.
            e.printStackTrace();
        }
    }

    /**
     * Builds a ContentValues keyed by FAQ_TABLE column names and hands it to TaskTable.insert
     * under this task's id. favourite_order and default_selected are not written.
     */
    public void store(boolean includeFavorited) throws NullPointerException {
        ContentValues values = new ContentValues();
        values.put("active", active);
        values.put("business_id", businessId);
        values.put("business_name", businessName);
        values.put("created_at", createdAt);
        values.put("_id", id);
        values.put("modified_at", modifiedAt);
        values.put("question", question);
        values.put("relevance", relevance);
        values.put("resource_uri", resourceUri);
        values.put("message", message);
        values.put("keywords", keywords);
        values.put("cities", cityList);
        values.put("form_id", formId);

        // When false, favorited is left out of the values, and Preferences is not touched.
        if (includeFavorited) {
            values.put("favorited", favorited);
            if (isFavorited()) {
                // A favorited task is also marked preselected in Preferences under its id as a
                // string, for example id 42 under "42".
                Preferences.setTaskPreselected(String.valueOf(getId()), true);
            }
        }
        values.put("is_eligible", isEligible);
        values.put("short_hand", shortHand);
        values.put("favourite_icon_name", androidIconName);
        values.put("favourite_icon_url", androidIconUrl);
        values.put("location_required", locationRequired);
        values.put("can_favourite", canFavourite);
        values.put("is_taskbox_supported", isTaskboxSupported);
        values.put("is_tasklist_supported", isTasklistSupported);
        values.put("task_list_priority", taskListPriority);
        TaskTable.insert(getId(), values);
    }

    public int getRelevance() {
        return relevance;
    }

    /**
     * "ALL" in any case matches every city, including a null one. Otherwise a plain substring test
     * is used: list "Pune,Mumbai" with city "Pune" gives true, and a null list always gives false.
     */
    public boolean validInUserCity(String city) {
        return (getCityList() != null) && ((getCityList().equalsIgnoreCase("ALL")) || (city != null && getCityList().contains(city)));
    }

    public Business getBusiness() {
        return BusinessTable.get(getBusinessId());
    }

    /**
     * Returns null when BusinessTable has no business for this task's business id.
     */
    public String getBusinessViaName() {
        Business business = getBusiness();
        if (business != null) {
            return business.getViaName();
        }
        return null;
    }

    public String getQuestion() {
        return question;
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getMessage() {
        return message;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getCityList() {
        return cityList;
    }

    public String getBusinessName() {
        return businessName;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.favorited = isFavorited;
    }

    public boolean isEligible() {
        return isEligible;
    }

    public String getShortHand() {
        return shortHand;
    }

    public int getFavouriteOrder() {
        return favouriteOrder;
    }

    public void setFavouriteOrder(int favouriteOrder){
        this.favouriteOrder = favouriteOrder;
    }

    public String getAndroidIconName() {
        return androidIconName;
    }

    public String getAndroidIconUrl() {
        return androidIconUrl;
    }

    public boolean isLocationRequired() {
        return locationRequired;
    }

    public boolean canBeFavourited(){
        return canFavourite;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public boolean isTaskboxSupported() {
        return isTaskboxSupported;
    }

    public boolean isTasklistSupported() {
        return isTasklistSupported;
    }

    public int getTaskListPriority() {
        return taskListPriority;
    }
}
