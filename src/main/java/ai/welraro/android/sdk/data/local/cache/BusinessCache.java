/*
 * Keeps Business rows from the businesses table in memory and falls back to SQLite queries when a
 * lookup misses. Every row loaded or saved goes through cacheBusiness, which fills a map from via
 * name to Business and a second map from id to via name, so both stay in step; clearCache empties
 * them together. Prefix queries by via name bypass the maps. The class also reports the newest
 * modified_at value and reloads active rows on a background task through WelraroAsync.
 */
package ai.welraro.android.sdk.data.local.cache;

import ai.welraro.android.sdk.data.local.db.BusinessTable;
import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.util.TypedMarker;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BusinessCache implements TypedMarker<Business> {

    private static BusinessCache instance;
    /**
     * Maps an id to a via name, not to a Business, so a lookup by id passes through
     * businessesByViaName and both keys resolve to the same object.
     */
    private final androidx.collection.LongSparseArray<String> viaNamesById = new androidx.collection.LongSparseArray<>();
    /**
     * A second Business with the same via name replaces the first here, so an older id that still
     * points at that via name now resolves to the newer object.
     */
    private final Map<String, Business> businessesByViaName = new HashMap<>();

    private BusinessCache() {
    }

    /**
     * Both maps are changed under this object's lock, the same monitor the getters hold while
     * reading.
     */
    private synchronized void cacheBusiness(Business business) {
        businessesByViaName.put(business.getViaName(), business);
        viaNamesById.put(business.getId(), business.getViaName());
    }

    /**
     * Creates the single instance on first call and returns it on every later call.
     */
    public static BusinessCache getInstance() {
        if (BusinessCache.instance == null) {
            BusinessCache.instance = new BusinessCache();
        }
        return BusinessCache.instance;
    }

    /**
     * Looks up memory first, id to via name to Business; an unknown id gives a null via name, and
     * HashMap.get(null) then finds nothing unless a business was stored under a null via name.
     */
    public Business getBusinessById(int businessId) {
        Business business = null;
        synchronized (this) {
            String viaName = viaNamesById.get((long) businessId);

            business = businessesByViaName.get(viaName);
        }

        // On a miss, queries the table and caches the first matching row, so the next lookup for
        // this id is served from memory.
        if (business == null) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // The id is matched as text with LIKE, for example 42 becomes id LIKE '42'.
            String selection = "id LIKE '" + businessId + "'";
            Cursor cursor = db.query("businesses", null, selection, null, null, null, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst just returns false, and the count check keeps
                // Business from reading a missing row.
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    business = new Business(cursor);
                    cacheBusiness(business);
                }
                cursor.close();
            }
        }

        return business;
    }

    /**
     * Returns active businesses whose via name is the part before the first underscore or starts
     * with that part plus an underscore; for example "shop_east" matches "shop" and "shop_west".
     * Results are not cached.
     */
    public List<Business> getBusinessesByViaName(String viaName) {
        Cursor cursor = queryByViaName(viaName);
        List<Business> list = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                list.add(new Business(cursor));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Counts rows from the same prefix query without building Business objects.
     */
    public int countBusinessesByViaName(String viaName) {
        Cursor cursor = queryByViaName(viaName);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Rows stay in the database, so later lookups miss memory, reload from SQLite and refill both
     * maps.
     */
    public synchronized void clearCache() {
        businessesByViaName.clear();
        viaNamesById.clear();
    }

    private Cursor queryByViaName(String viaName) {

        String[] splittedVia = buildViaNameParts(viaName);

        // The escaped underscore is matched literally rather than as LIKE's single-character
        // wildcard, so "shop\_%" matches "shop_east" but not "shopXeast".
        String selection = "( via_name = ? OR via_name LIKE ? ESCAPE '\\' )  AND active = 1";
        String[] selectionArgs = {splittedVia[0], splittedVia[1] + "%"};

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        // LIKE query is case-insensitive for sqlite
        return db.query("businesses", null, selection, selectionArgs, null, null, null);
    }

    /**
     * Sorts modified_at descending and reads one row, returning the largest value in text order;
     * an empty table or a null in that row gives the fixed fallback string.
     */
    public String getLastModifiedAt() {
        String[] projection = {"modified_at"};
        String sortOrder = "modified_at DESC";
        String mLimit = "1";

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.query("businesses", projection, null, null, null, null, sortOrder, mLimit);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String mLastModifiedAt = cursor.getString(0);
            if (mLastModifiedAt == null) {
                mLastModifiedAt = "2010-01-01";
            } else {
                cursor.close();
                return mLastModifiedAt;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return "2010-01-01";
    }

    /**
     * Keeps the text before the first underscore and builds its LIKE pattern: "shop_east" gives
     * ["shop", "shop\_"]. A name with no underscore is kept whole, a name made only of underscores
     * splits into an empty array and throws ArrayIndexOutOfBoundsException, and a null name throws
     * NullPointerException.
     */
    public String[] buildViaNameParts(String viaName) {
        String[] splitVia = viaName.split("_");
        String[] buildVia = new String[2];
        buildVia[0] = splitVia[0];
        buildVia[1] = buildVia[0] + "\\_";
        return buildVia;
    }

    /**
     * getActiveBusinesses caches every row it reads, so this refresh fills memory on the
     * background task while the returned list goes unused here.
     */
    public void refreshBusinesses() {
        WelraroAsync.get(new Callable<List<Business>>() {
            @Override
            public List<Business> call() throws Exception {
                return getActiveBusinesses();
            }
        }, null);
    }

    /**
     * An exact-key lookup in memory; on a miss, the row found in the database is cached under its
     * stored via name.
     */
    public Business getBusinessByViaName(String viaName) {
        Business business;
        synchronized (this) {
            business = businessesByViaName.get(viaName);
        }
        if (business == null) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // LIKE without wildcards still treats an underscore in the input as any single
            // character and ignores ASCII case, so the row found may differ from viaName, and a
            // later lookup with the same input misses memory again.
            String selection = "via_name LIKE ?";
            // String.valueOf turns a null via name into the text "null".
            String[] selectionArgs = {String.valueOf(viaName)};
            Cursor cursor = db.query("businesses", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    business = new Business(cursor);
                    cacheBusiness(business);
                }
                cursor.close();
            }
        }
        return business;
    }

    public List<Business> getActiveBusinesses() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // Compares the text form of active with '1'.
        String selection = "active LIKE '1'";
        Cursor cursor = db.query("businesses", null, selection, null, null, null, null);
        List<Business> list = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            Business business;
            // Reads exactly getCount rows from the first one, caching each and replacing any entry
            // with the same via name.
            for (int i = 0; i < cursor.getCount(); i++) {
                business = new Business(cursor);
                list.add(business);
                cacheBusiness(business);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    public void saveBusiness(Business business) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues values = BusinessTable.toContentValues(business);
        // CONFLICT_REPLACE removes any row that clashes on a unique or primary key before
        // inserting, and the maps are updated after the write whatever insertWithOnConflict
        // returns.
        db.insertWithOnConflict("businesses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        cacheBusiness(business);
    }
}
