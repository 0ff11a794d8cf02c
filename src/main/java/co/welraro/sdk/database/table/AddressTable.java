/*
 * Static helpers for the Address table, all run through Helper. The column names, TABLE_CREATE and
 * ADDRESS_PROJECTION list the columns in the same order, and the INDEX_ constants give each
 * column's position in that order. An address is saved as an upsert: the row is updated by its
 * _id, and a new row is inserted only when no row changed. Lookups count an address as active only
 * when its active column holds the text 'true'.
 */
package co.welraro.sdk.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import co.welraro.sdk.database.Address;
import co.welraro.sdk.database.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle all the operations related to the Addresses in Database
 */
public class AddressTable {
    public static final String TABLE = "Address";

    public static final String ID_DATABASE = "_id";

    public static final String ID = "id";
    public static final String AREA = "area";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String FORMATTED_ADDRESS = "formatted_address";
    public static final String CITY = "city";
    public static final String COUNTRY = "country";
    public static final String LANDMARK = "landmark";
    public static final String STATE = "state";
    public static final String CREATED_AT = "created_at";
    public static final String MODIFIED_AT = "modified_at";
    public static final String PINCODE = "pincode";
    public static final String ACTIVE = "active";
    public static final String FLAT_NO = "flat_no";
    public static final String NICKNAME = "nickname";

    /**
     * These positions match ADDRESS_PROJECTION, so a cursor queried with that projection can be
     * read by index. For example, INDEX_LAT is 10 because lat is the eleventh entry. Adding a
     * column means changing the names, TABLE_CREATE, the projection and these indexes together.
     */
    public static final int INDEX_ID_DATABASE = 0;
    public static final int INDEX_ID = 1;
    public static final int INDEX_ACTIVE = 2;
    public static final int INDEX_AREA = 3;
    public static final int INDEX_CITY = 4;
    public static final int INDEX_COUNTRY = 5;
    public static final int INDEX_CREATED_AT = 6;
    public static final int INDEX_FLAT_NO = 7;
    public static final int INDEX_FORMATTED_ADDRESS = 8;
    public static final int INDEX_LANDMARK = 9;
    public static final int INDEX_LAT = 10;
    public static final int INDEX_LNG = 11;
    public static final int INDEX_MODIFIED_AT = 12;
    public static final int INDEX_NICKNAME = 13;
    public static final int INDEX_PINCODE = 14;
    public static final int INDEX_STATE = 15;

    /**
     * The columns are declared without types or constraints, which SQLite accepts.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE
                    + "("
                    + ID_DATABASE
                    + ", " + ID
                    + ", " + ACTIVE
                    + ", " + AREA
                    + ", " + CITY
                    + ", " + COUNTRY
                    + ", " + CREATED_AT
                    + ", " + FLAT_NO
                    + ", " + FORMATTED_ADDRESS
                    + ", " + LANDMARK
                    + ", " + LAT
                    + ", " + LNG
                    + ", " + MODIFIED_AT
                    + ", " + NICKNAME
                    + ", " + PINCODE
                    + ", " + STATE
                    + ")";

    public static final String[] ADDRESS_PROJECTION = {
            ID_DATABASE, ID, ACTIVE, AREA, CITY, COUNTRY, CREATED_AT, FLAT_NO, FORMATTED_ADDRESS,
            LANDMARK, LAT, LNG, MODIFIED_AT, NICKNAME, PINCODE, STATE
    };

    /**
     * Matches rows on _id. Any exception is caught and gives 0, which callers read as "no row
     * updated".
     */
    public static int update(int id, ContentValues contentValues) {
        int rows = 0;
        try {
            rows = Helper.update(TABLE, contentValues, ID_DATABASE + " = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    public static long insert(Address address) {
        // An update that matches no row, or that fails, both give 0 and lead to an insert.
        if (update(address.mId, address.getContentValues()) == 0) {
            Helper.insert(TABLE, address.getContentValues());
        }
        // Returns 0 whether the row was updated or inserted.
        return 0;
    }

    public static List<Address> getAllSavedAddresses() {
        /*
            Get all the addresses saved in application
         */
        Cursor cursor = Helper.query(TABLE, ADDRESS_PROJECTION, ACTIVE + " = 'true'", null, null, null, null);

        return getSavedAddresses(cursor);

    }

    /**
     * Builds one Address from each row in cursor order and closes the cursor, so callers must not
     * use it afterwards. A null cursor gives an empty list.
     */
    private static List<Address> getSavedAddresses(Cursor cursor) {
        List<Address> addresses = new ArrayList<Address>();

        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Address address = new Address(cursor);
                addresses.add(address);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return addresses;
    }

    public static boolean deleteAddress(int id) {
        /*
             Method to perform the delete operation in database.
             Returns true if at least one row was deleted
         */

        int rows = Helper.delete(TABLE, ID + " = " + id, null);

        return rows >= 1;
    }

    /**
     * Returns the id of another active address that has the same nickname, skipping the row whose
     * id is addressId, or 0 if there is none. For example, if the active address 7 is nicknamed
     * "Home", checking "Home" with addressId "3" returns 7, and with addressId "7" it returns 0.
     */
    public static int isNickNameAlreadyExist(String nickname, String addressId) {
        int id = 0;
        Cursor cursor = Helper.query(TABLE, new String[]{ID}, ACTIVE + " = ? AND " + NICKNAME + " = ? AND " + ID + " != ?", new String[]{"true", nickname, addressId}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Column 0 is id, the only column in this query's projection.
            id = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return id;
    }
}
