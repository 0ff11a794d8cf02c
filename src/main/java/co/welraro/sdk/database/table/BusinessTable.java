package co.welraro.sdk.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class to handle all the operations related to the Businesses in Database
 */
public class BusinessTable {
    public static final String VIA_NAME_SHOPPING = "shoppingchannel";

    /**
     * Positions in BUSINESS_PROJECTION and TABLE_CREATE. TASK_BOX_HEADER (11) and IMAGE_URL (12)
     * have no index constant.
     */
    public static final int INDEX_ID_DATABASE = 0;
    public static final int INDEX_ACTIVE = 1;
    public static final int INDEX_CREATED_AT = 2;
    public static final int INDEX_IMAGE_NAME = 3;
    public static final int INDEX_MODIFIED_AT = 4;
    public static final int INDEX_NAME = 5;
    public static final int INDEX_VIA_NAME = 6;
    public static final int INDEX_PREVIEW_TEXT = 7;
    public static final int INDEX_ARCHIVED = 8;
    public static final int INDEX_ORDER = 9;
    public static final int INDEX_CITY_LIST = 10;

    public static String TABLE = "BusinessesInfo";
    public static String ACTIVE = "active";
    public static String CREATED_AT = "created_at";
    public static String ID_RECEIVE = "id";
    public static String ID_DATABASE = "_id";
    public static String IMAGE_NAME = "image_name";
    public static String MODIFIED_AT = "modified_at";
    public static String NAME = "name";
    public static String VIA_NAME = "via_name";
    public static String PREVIEW_TEXT = "preview_text";
    public static String ARCHIVED = "archived";
    public static String ORDER = "sort_order";
    public static String CITY_LIST = "city_list";
    public static String TASK_BOX_HEADER = "task_box_header";
    public static String IMAGE_URL = "image_url";

    /* List of columns needed for business model */
    public static final String[] BUSINESS_PROJECTION = {
            ID_DATABASE,
            ACTIVE,
            CREATED_AT,
            IMAGE_NAME,
            MODIFIED_AT,
            NAME,
            VIA_NAME,
            PREVIEW_TEXT,
            ARCHIVED,
            ORDER,
            CITY_LIST,
            TASK_BOX_HEADER,
            IMAGE_URL
    };

    /**
     * Columns are untyped, so stored values keep the type they were written with.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE
                    + "("
                    + ID_DATABASE + ", "
                    + ACTIVE + ", "
                    + CREATED_AT + ", "
                    + IMAGE_NAME + ", "
                    + MODIFIED_AT + ", "
                    + NAME + ", "
                    + VIA_NAME + ", "
                    + PREVIEW_TEXT + ", "
                    + ARCHIVED + ", "
                    + ORDER + ", "
                    + CITY_LIST + ", "
                    + TASK_BOX_HEADER + ", "
                    + IMAGE_URL
                    + ")";

    /*
        Each business is queried in DB has to be retrieved only once.
        Using a cache to store all previously queried businesses so that all further fetches of same business
        can be served from memory cache directly
     */
    private static SparseArray<Business> businessCache = new SparseArray<Business>();
    /**
     * Maps a via name to _id. It is filled together with businessCache so that get(String) can
     * reuse a cached Business.
     */
    private static HashMap<String, Integer> viaNameToIdMap = new HashMap<String, Integer>();

    /**
     * Method to create and return Business object for a specific id
     *
     * @param id The id of Business for which the details are requested
     * @return The Business object with all the parameters stored in DB
     * @throws NullPointerException if the business associated with that id does not exists in the DB
     */
    public static Business get(int id) throws NullPointerException {
        // A cache hit returns the same instance with no database read.
        Business business = businessCache.get(id);
        if (business == null) {
            business = getBusinessFromDb(id);
            businessCache.put(id, business);
            viaNameToIdMap.put(business.getViaName(), id);
        }
        return business;
    }

    /**
     * Method to create and return Business object for a specific id from DB
     *
     * @param id The id of Business for which the details are requested
     * @return The Business object with all the parameters stored in DB
     * @throws NullPointerException if the business associated with that id does not exists in the DB
     */
    static Business getBusinessFromDb(int id) {
        // Zero rows, or any failure while building the Business, surfaces as NullPointerException
        // carrying the original message. Null is returned only when the cursor itself is null.
        Business business = null;
        Cursor cursor = getBusinessData(id);
        if (cursor != null) {
            try {
                /* Create the business Object */
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    business = new Business(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                    throw new NullPointerException("Could not create business object with id: " + id);
                }
            } catch (Exception e) {
                throw new NullPointerException(e.getMessage());
            } finally {
                // Closes the cursor on every path that left it open.
                if (!cursor.isClosed())
                    cursor.close();
            }
        }
        return business;
    }

    /**
     * Method to create and return Business object for a specific viaName
     *
     * @param viaName The viaName of Business for which the details are requested
     * @return The Business object with all the parameters stored in DB
     * @throws NullPointerException if the business associated with that viaName does not exists in the DB
     */
    public static Business get(String viaName) throws NullPointerException {
        Business business;
        // The map key is the exact string passed in. A name that differs only in case misses the
        // map and goes to the database.
        if (viaNameToIdMap.containsKey(viaName)) {
            business = get(viaNameToIdMap.get(viaName));
        } else {
            // The lookup uses LIKE, so it is case-insensitive for ASCII letters, and % or _ inside
            // viaName act as wildcards.
            Cursor cursor = getBusinessByViaName(viaName);

            /* Create the business Object */
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                business = new Business(cursor);
                // The entry is cached under the returned business id, and the via name is stored
                // as passed. Several spellings can therefore map to the same id.
                businessCache.put(business.getId(), business);
                viaNameToIdMap.put(viaName, business.getId());
                cursor.close();
            } else {
                cursor.close();
                throw new NullPointerException("Could not create business object with vianame " + viaName);
            }
        }

        return business;
    }

    /**
     * Method to update an existing entry in DB relating to a specific Business.
     *
     * @param id      the id of the business which needs to be updated
     * @param details Business object with all the values to be stored in the database
     * @return number of rows affected
     */
    public static int update(int id, Business details) {
        int rows = 0;
        try {
            rows = Helper.update(TABLE, details.getContentValues(), ID_DATABASE + " = "
                    + id, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Method to insert details of a new Business into the database
     *
     * @param details Business object with all the values to be stored in the database
     * @return always 0
     */
    public static long insert(Business details) {
        // Update by id first and insert only when no row changed. The cache is refreshed with this
        // instance in either case. The return value is always 0.
        if (update(details.getId(), details) == 0) {
            Helper.insert(TABLE, details.getContentValues());
        }
        businessCache.put(details.getId(), details);
        viaNameToIdMap.put(details.getViaName(), details.getId());
        return 0;
    }

    public static List<Business> getListFromCursor(Cursor cursor) {
        List<Business> businesses = new ArrayList<Business>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Business b = new Business(cursor);
                businesses.add(b);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return businesses;
    }

    public static List<Business> getAllBusinessesForInbox() {
        // TASK_BOX_HEADER is left out, so IMAGE_URL sits at position 11 here instead of 12 as in
        // BUSINESS_PROJECTION.
        final String[] PROJECTION = {ID_DATABASE, ACTIVE, CREATED_AT, IMAGE_NAME, MODIFIED_AT, NAME, VIA_NAME, PREVIEW_TEXT, ARCHIVED, ORDER, CITY_LIST, IMAGE_URL};

        Cursor cursor;
        List<Business> businesses = new ArrayList<Business>();

        try {
            // LIKE '1' matches both integer 1 and text '1'. Archived rows are excluded, and
            // results follow sort_order ascending.
            cursor = Helper.query(TABLE, PROJECTION, ACTIVE + " LIKE '1' AND " + ARCHIVED + " = 0 ", null, null, null, ORDER + " ASC");
            businesses = getListFromCursor(cursor);
        } catch (SQLiteException e) {
            //A missing column makes the query fail, so add it and query again.
            Analytics.onExceptionThrown(e);
            // A failure in the retry is not caught and reaches the caller.
            cursor = fixMissingColumn(TABLE, PROJECTION, ACTIVE + " LIKE '1' AND " + ARCHIVED + " = 0 ", null, null, null, ORDER + " ASC");
            businesses = getListFromCursor(cursor);
        }


        return businesses;
    }

    public static Cursor getBusinessData(int id) {
        Cursor cursor;
        try {
            cursor = Helper.query(TABLE,
                    BUSINESS_PROJECTION,
                    ID_DATABASE + " LIKE '" + id + "'",
                    null,
                    null,
                    null,
                    null);
        } catch (SQLiteException e) {
            //A missing column makes the query fail, so add it and query again.
            cursor = fixMissingColumn(TABLE,
                    BUSINESS_PROJECTION,
                    ID_DATABASE + " LIKE '" + id + "'",
                    null,
                    null,
                    null,
                    null);
        }
        return cursor;
    }

    public static Cursor getBusinessByViaName(String viaName) {
        Cursor cursor;
        try {
            cursor = Helper.query(TABLE, BUSINESS_PROJECTION, "upper(" + VIA_NAME + ") LIKE ?", new String[]{String.valueOf(viaName)}, null, null, null);
        } catch (SQLiteException e) {
            //A missing column makes the query fail, so add it and query again.
            cursor = fixMissingColumn(TABLE,
                    BUSINESS_PROJECTION,
                    "upper(" + VIA_NAME + ") LIKE ?",
                    new String[]{String.valueOf(viaName)},
                    null,
                    null,
                    null);
        }
        return cursor;
    }

    public static void deleteAll() {
        // Drops the table itself, so it must be created again from TABLE_CREATE before the next
        // query.
        Helper.execSQL("DROP TABLE IF EXISTS " + TABLE);
        businessCache.clear();
        viaNameToIdMap.clear();
    }

    public static void setArchive(int businessId, boolean archive) {
        ContentValues contentValues = new ContentValues();
        // Android stores a Boolean ContentValues entry as 1 or 0, which isArchived and the inbox
        // query rely on.
        contentValues.put(ARCHIVED, archive);
        long rows = (long) Helper.update(TABLE, contentValues, ID_DATABASE + " = " + businessId, null);
        Functions.logD(BusinessTable.class, "Updated number of rows : "
                + rows
                + ", for Business ID: "
                + businessId);
    }

    public static boolean isArchived(int businessId) {
        // Stays true only when the cursor is null. A missing row, or any value other than 1,
        // yields false.
        boolean isArchived = true;
        String query = "select " + ARCHIVED + " from " + TABLE + " WHERE " + ID_DATABASE + " LIKE '" + businessId + "'";
        Cursor cursor = Helper.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0
                    && cursor.getInt(cursor.getColumnIndex(ARCHIVED)) == 1) {
                isArchived = true;
                cursor.close();
            } else {
                isArchived = false;
                cursor.close();
            }
        }
        return isArchived;
    }

    /**
     * Method to return the latest modified_at value stored in the table
     *
     * @return last modified value, or "2010-01-01" if none is found
     */
    public static String lastModifiedEntry() {
        // This fallback is returned for an empty table, a null modified_at, or any exception.
        String modifiedAt = "2010-01-01";
        try
        {
            Cursor cursor;
            try {
                // Whole rows are read only to take the first. For text dates, the newest comes
                // first only when all share a sortable form such as the fallback's.
                cursor = Helper.query(TABLE, BUSINESS_PROJECTION, null, null, null, null, MODIFIED_AT + " DESC");
            } catch (SQLiteException e) {
                cursor = fixMissingColumn(TABLE, BUSINESS_PROJECTION, null, null, null, null, MODIFIED_AT + " DESC");
            }
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        modifiedAt = cursor.getString(cursor.getColumnIndex(MODIFIED_AT));
                        if (modifiedAt == null) {
                            modifiedAt = "2010-01-01";
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        catch( Exception e )
        {
            //On any failure fall back to 1st jan 2010.
            modifiedAt = "2010-01-01";
            return modifiedAt;
        }

        return modifiedAt;
    }

    /**
     * Get the active status of business intent by its _ID
     *
     * @param id the _ID of the business
     * @return true if the business is active
     */
    public static boolean isActive(int id) {
        // False when the cursor is null, there is no row, or active is not 1.
        Boolean isAlive = false;
        String query = "select " + ACTIVE + " from " + TABLE + " WHERE " + ID_DATABASE + " LIKE '" + id + "'";
        Cursor cursor = Helper.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0
                    && cursor.getInt(cursor.getColumnIndex(ACTIVE)) == 1) {
                isAlive = true;
                cursor.close();
            } else {
                isAlive = false;
                cursor.close();
            }
        }
        return isAlive;
    }

    /**
     * Reads every real column (null projection) to see what exists. Only IMAGE_URL is added, so
     * any other missing column makes the final query throw again. The repair always targets TABLE,
     * whatever tableName is.
     */
    private static Cursor fixMissingColumn(String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase myDataBase = Helper.getInstance().getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = myDataBase.query(TABLE, null, null, null, null, null, null);
            if (cursor != null) {
                //Add the IMAGE_URL column if it is missing.
                if (cursor.getColumnIndex(IMAGE_URL) == -1) {
                    // The column is added without a type, matching TABLE_CREATE. Existing rows
                    // read it as null.
                    myDataBase.execSQL("ALTER TABLE " + TABLE + " Add Column " + IMAGE_URL);
                }
            }
        } catch (Exception e) {
            Analytics.onExceptionThrown(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // The final query runs outside the try, so its failure goes to the caller.
        return Helper.query(tableName, projection, selection, selectionArgs, groupBy, having, orderBy);
    }
}
