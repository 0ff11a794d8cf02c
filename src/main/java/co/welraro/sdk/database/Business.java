/*
 * Models one business entry and converts it between a database row, a JSON object and
 * ContentValues for writing that row. Rows are fetched through BusinessTable by id or by via name,
 * and each fetched cursor is closed afterwards. The JSON form is read with strict getters that
 * throw on a missing key. The via name also selects drawable resources for the home screen and for
 * notifications, with placeholders for unknown names; the logo bitmap is set only through setLogo
 * and is not written to ContentValues.
 */
package co.welraro.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;

import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.utils.AndroidUtils;
import co.welraro.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Business {
    /**
     * Timestamps and the city list are kept as raw strings; city_list is matched by substring in
     * validInUserCity.
     */
    String created_at, modified_at, preview_text, image_name, name, via_name, city_list, task_box_header;
    boolean active, archived;
    int id, order;
    /**
     * Held in memory only: never read from a cursor or JSON and not included in getContentValues.
     */
    Bitmap logo;
    String image_url;

    /**
     * Expects the cursor already positioned on a row and reads it as is, without the empty check
     * the other cursor-based constructors make.
     */
    @SuppressWarnings("unused")
    public Business(Cursor cursor) {
        setCompany(cursor);
    }

    /**
     * Throws NullPointerException when the lookup gives no cursor or no rows; the finally block
     * closes the cursor on that path too. With several rows only the first is used.
     */
    public Business(int id) throws NullPointerException {
        Cursor business = null;
        try {
            business = BusinessTable.getBusinessData(id);
            if (business == null || business.getCount() == 0) {
                throw new NullPointerException("Could not create Business object even with id:" + id);
            }
            business.moveToFirst();
            setCompany(business);
        } finally {
            if (business != null)
                business.close();
        }
    }

    /**
     * Same flow as the id constructor, but looked up by via name and logged first.
     */
    public Business(String viaName) throws NullPointerException {
        Functions.logD(this, "Building Business Object for viaName:" + viaName);
        Cursor business = null;
        try {
            business = BusinessTable.getBusinessByViaName(viaName);
            if (business == null || business.getCount() == 0) {
                throw new NullPointerException("Could not create Business object with Via Name:" + viaName);
            }
            business.moveToFirst();
            setCompany(business);
        } finally {
            if (business != null)
                business.close();
        }
    }

    public Business(JSONObject business) throws JSONException {
        createObjectFromJson(business);
    }

    /**
     * Each getter throws JSONException when its key is missing or has the wrong type, so one
     * absent field fails the whole object, including task_box_header and image_url, which the
     * cursor path treats as optional. The id comes from the ID_RECEIVE key, while getContentValues
     * writes ID_DATABASE.
     */
    private void createObjectFromJson(JSONObject business) throws JSONException {
        active = business.getBoolean(BusinessTable.ACTIVE);
        created_at = business.getString(BusinessTable.CREATED_AT);
        modified_at = business.getString(BusinessTable.MODIFIED_AT);
        id = business.getInt(BusinessTable.ID_RECEIVE);
        preview_text = business.getString(BusinessTable.PREVIEW_TEXT);
        image_name = business.getString(BusinessTable.IMAGE_NAME);
        name = business.getString(BusinessTable.NAME);
        via_name = business.getString(BusinessTable.VIA_NAME);
        archived = business.getBoolean(BusinessTable.ARCHIVED);
        // Read with a literal key while the table side uses BusinessTable.ORDER.
        order = business.getInt("order");
        city_list = business.getString(BusinessTable.CITY_LIST);
        task_box_header = business.getString(BusinessTable.TASK_BOX_HEADER);
        image_url = business.getString(BusinessTable.IMAGE_URL);
    }

    /**
     * active and archived are put as booleans, which setCompany reads back as integers.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(BusinessTable.ID_DATABASE, id);
        values.put(BusinessTable.ACTIVE, active);
        values.put(BusinessTable.IMAGE_NAME, image_name);
        values.put(BusinessTable.NAME, name);
        values.put(BusinessTable.VIA_NAME, via_name);
        values.put(BusinessTable.CREATED_AT, created_at);
        values.put(BusinessTable.MODIFIED_AT, modified_at);
        values.put(BusinessTable.PREVIEW_TEXT, preview_text);
        values.put(BusinessTable.ARCHIVED, archived);
        values.put(BusinessTable.ORDER, order);
        values.put(BusinessTable.CITY_LIST, city_list);
        values.put(BusinessTable.TASK_BOX_HEADER, task_box_header);
        values.put(BusinessTable.IMAGE_URL, image_url);
        return values;
    }

    /**
     * Reads columns 0 to 10 by fixed position, so the query must return them in that order;
     * task_box_header and image_url are found by name and become "" when the cursor lacks them.
     * Only CursorIndexOutOfBoundsException is caught and reported to Analytics, and fields already
     * read keep their values.
     */
    private void setCompany(Cursor business) {
        try {
            id = business.getInt(0);
            name = business.getString(5);
            image_name = business.getString(3);
            via_name = business.getString(6);
            preview_text = business.getString(7);
            // active accepts any positive value while archived needs exactly 1, so a stored 2
            // reads as active but not archived.
            active = business.getInt(1) > 0;
            created_at = business.getString(2);
            modified_at = business.getString(4);
            city_list = business.getString(10);
            archived = business.getInt(8) == 1;
            order = business.getInt(9);
            int taskboxIndex = business.getColumnIndex(BusinessTable.TASK_BOX_HEADER);
            if (taskboxIndex != -1) {
                task_box_header = business.getString(taskboxIndex);
            } else {
                task_box_header = "";
            }
            int imageUrlColumnIndex = business.getColumnIndex(BusinessTable.IMAGE_URL);
            if (imageUrlColumnIndex != -1) {
                image_url = business.getString(imageUrlColumnIndex);
            } else {
                image_url = "";
            }

        } catch (CursorIndexOutOfBoundsException ie) {
            Analytics.onExceptionThrown(ie);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only this object; the stored row keeps the old name until these values are written
     * back through getContentValues.
     */
    public void setName(String newName) {
        name = newName;
    }

    /**
     * False when there is no city list; true for "ALL" in any letter case whatever the user city;
     * otherwise a case-sensitive substring test, so "Pune,New Delhi" matches "Delhi" but not
     * "delhi", and a null user city gives false.
     */
    public boolean validInUserCity(String userCity) {
        return (getCityList() != null)
                && (getCityList().equalsIgnoreCase("ALL") || userCity != null && getCityList().contains(userCity));
    }

    public boolean isActive() {
        return active;
    }

    public int getId() {
        return id;
    }

    public String getViaName() {
        return via_name;
    }

    public String getImageName() { return image_name; }

    public String getPreviewText() {
        return preview_text;
    }

    public boolean isArchived() {
        return archived;
    }

    public int getOrder() {
        return order;
    }

    public String getCityList() {
        return city_list;
    }

    @SuppressWarnings("unused")
    public String getTaskboxHeader() {
        return task_box_header;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public String getImageUrl() {
        return image_url;
    }

    /**
     * Uses this object's via name; the overload below takes any name and ignores the fields.
     */
    public int getBusinessIconResource() {
        return getBusinessIconResource(via_name);
    }

    /**
     * Null or empty names return the placeholder before the switch, since switching on a null
     * String throws NullPointerException; unknown names also fall to the placeholder.
     */
    public int getBusinessIconResource(String via_name) {
        int resourceId = R.drawable.ic_home_placeholder;
        if (StringUtils.isEmpty(via_name)) {
            return resourceId;
        }
        switch (via_name) {
            case "shoppingchannel":
                resourceId = R.drawable.ic_home_shopping;
                break;
            case "foodchannel":
                resourceId = R.drawable.ic_home_food;
                break;
            case "travelchannel":
                resourceId = R.drawable.ic_home_travel;
                break;
            case "supportchannel":
                resourceId = R.drawable.ic_home_service;
                break;
            case "utilitieschannel":
                resourceId = R.drawable.ic_home_utilities;
                break;
            case "nearbychannel":
                resourceId = R.drawable.ic_home_nearby;
                break;
            case "wellnesschannel":
                resourceId = R.drawable.ic_home_wellness;
                break;
            case "movieschannel":
                resourceId = R.drawable.ic_home_movies;
                break;
            case "reminderschannel":
                resourceId = R.drawable.ic_home_reminders;
                break;
            case "mumbaicityfc":
                resourceId = R.drawable.ic_home_mcfc;
                break;
            case "stockschannel":
                resourceId = R.drawable.ic_home_stocks;
                break;
            case "cricketchannel":
                resourceId = R.drawable.ic_home_cricket;
                break;
            case "restaurantchannel":
                resourceId = R.drawable.ic_home_restaurant;
                break;
            case "cabschannel":
                resourceId = R.drawable.ic_home_cabs;
                break;
            case "rechargechannel":
                resourceId = R.drawable.ic_home_recharge;
                break;
            default:
                resourceId = R.drawable.ic_home_placeholder;
                break;
        }
        return resourceId;
    }

    /**
     * Below Lollipop every name returns the app icon. From Lollipop on there is no empty check, so
     * a null name throws NullPointerException at the switch; several names reuse the home-screen
     * drawables, and unknown names get the notification placeholder.
     */
    public static int getBusinessNotificationIconResource(String via_name) {
        int resourceId;
        if (!AndroidUtils.isLollipopOrHigher()) {
            resourceId = R.mipmap.welraro_icon;
            return resourceId;
        }

        switch (via_name) {
            case "shoppingchannel":
                resourceId = R.drawable.ic_notification_shopping;
                break;
            case "foodchannel":
                resourceId = R.drawable.ic_notification_food;
                break;
            case "travelchannel":
                resourceId = R.drawable.ic_notification_travel;
                break;
            case "supportchannel":
                resourceId = R.drawable.ic_notification_service;
                break;
            case "utilitieschannel":
                resourceId = R.drawable.ic_home_utilities;
                break;
            case "nearbychannel":
                resourceId = R.drawable.ic_notification_nearby;
                break;
            case "wellnesschannel":
                resourceId = R.drawable.ic_home_wellness;
                break;
            case "movieschannel":
                resourceId = R.drawable.ic_notification_movies;
                break;
            case "reminderschannel":
                resourceId = R.drawable.ic_notification_reminders;
                break;
            case "mumbaicityfc":
                resourceId = R.drawable.ic_home_mcfc;
                break;
            case "stockschannel":
                resourceId = R.drawable.ic_home_stocks;
                break;
            case "cricketchannel":
                resourceId = R.drawable.ic_home_cricket;
                break;
            case "restaurantchannel":
                resourceId = R.drawable.ic_notification_restaurant;
                break;
            case "cabschannel":
                resourceId = R.drawable.ic_notification_cabs;
                break;
            case "rechargechannel":
                resourceId = R.drawable.ic_notification_recharge;
                break;
            default:
                resourceId = R.drawable.ic_notification_placeholder;
                break;
        }
        return resourceId;
    }

    /**
     * Delegates with this object's via name, so the null case above applies when via_name was
     * never set.
     */
    public int getBusinessNotificationIconResource() {
        return getBusinessNotificationIconResource(via_name);
    }
}
