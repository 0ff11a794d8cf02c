/*
 * Reads and writes rows of the Address table through DatabaseHelper's static helpers, so
 * DatabaseHelper.init must have run first. Saving is an update-then-insert: updateById matches the
 * _id column, and a zero count, including one from a swallowed exception, leads to an insert of
 * the same values. Reads project COLUMNS and build one Address per cursor row.
 */
package ai.welraro.android.sdk.extensions.cache;

import ai.welraro.android.sdk.extensions.data.models.Address;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AddressDao {

  public static int updateById(int id, ContentValues values) {
    try {
      // Any exception is printed and reported as 0 rows, which save treats as the row being
      // absent.
      return DatabaseHelper.update(TABLE_NAME, values, "_id = " + id, null);
    } catch (Exception ex) {
      ex.printStackTrace();
      return 0;
    }
  }

  /**
   * Returns the id column of the first active row whose nickname matches and whose id differs from
   * the given one, or 0 when none does; e.g. nickname "Home" with id "7" finds another active
   * "Home" address but never row 7 itself.
   */
  public static int findIdByNickname(String nickname, String id) {
    Cursor cursor = DatabaseHelper.query(
        TABLE_NAME,
        new String[]{"id"},
        "active = ? AND nickname = ? AND id != ?",
        new String[]{"true", nickname, id},
        null, null, null);

    int addressId = 0;
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      addressId = cursor.getInt(0);
    }
    cursor.close();
    return addressId;
  }

  /**
   * Updates the address, inserting it when no row was updated.
   */
  public static long save(Address address) {
    if (updateById(address.getId(), address.getContentValues()) == 0) {
      DatabaseHelper.insert(TABLE_NAME, address.getContentValues());
    }
    return 0;
  }

  /**
   * Get all active addresses.
   */
  public static List<Address> getActiveAddresses() {
    Cursor cursor = DatabaseHelper.query(
        TABLE_NAME,
        COLUMNS,
        "active = 'true'",
        null,
        null,
        null,
        null);
    return readAddresses(cursor);
  }

  private static List<Address> readAddresses(Cursor cursor) {
    List<Address> addresses = new ArrayList<>();
    if (cursor != null) {
      cursor.moveToFirst();
      // Walks exactly getCount rows from the first, so an empty cursor yields an empty list; the
      // cursor is closed here.
      for (int i = 0; i < cursor.getCount(); i++) {
        addresses.add(new Address(cursor));
        cursor.moveToNext();
      }
      cursor.close();
    }
    return addresses;
  }

  /**
   * Deletes the address with the given id; returns true if a row was removed.
   */
  public static boolean deleteById(int id) {
    // Matches the id column, while updateById matches _id.
    return DatabaseHelper
        .delete(TABLE_NAME, "id = " + id,
            null) >= 1;
  }

  public static final String[] COLUMNS = {
      "_id",
      "id",
      "active",
      "area",
      "city",
      "country",
      "created_at",
      "flat_no",
      "formatted_address",
      "landmark",
      "lat",
      "lng",
      "modified_at",
      "nickname",
      "pincode",
      "state"};

  private static final String TABLE_NAME = "Address";
}
