/*
 * Caches banners in the banners table, keyed by banner_id. save updates by banner_id and inserts
 * only when no row changed, getAllBanners returns every row by ascending priority, and
 * getLastModifiedDate reports the newest modified_at value held in the table.
 */
package ai.welraro.android.sdk.extensions.cache;

import ai.welraro.android.sdk.extensions.data.models.BannerItem;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class BannerDao {

  public static int updateById(long id, ContentValues values) {
    try {
      return DatabaseHelper
          .update(TABLE_NAME, values, "banner_id = " + id, null);
    } catch (SQLiteException ex) {
      ex.printStackTrace();
      return 0;
    }
  }

  public static List<BannerItem> getAllBanners() {

    SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
    String queryString = "SELECT *  FROM banners ORDER BY priority";
    Cursor cursor = database.rawQuery(queryString, null);
    List<BannerItem> bannerItemList = new ArrayList<>();
    if (cursor != null) {
      // A fresh cursor sits before the first row, so moveToNext alone visits every row.
      while (cursor.moveToNext()) {
        BannerItem bannerItem = new BannerItem(cursor);
        bannerItemList.add(bannerItem);
      }
      cursor.close();
    }
    return bannerItemList;
  }

  public static void save(BannerItem banner) {
    ContentValues contentValues = banner.getContentValues();

    int updatedRows = updateById(banner.getBannerId(), contentValues);
    if (updatedRows == 0) {
      DatabaseHelper.insert(TABLE_NAME, contentValues);
    }
  }

  /**
   * Deletes the banner with the given id; returns true if a row was removed.
   */
  public static boolean deleteById(long bannerId) {
    return DatabaseHelper
        .delete(TABLE_NAME, "banner_id = " + bannerId, null) >= 1;
  }

  private static String TABLE_NAME = "banners";

  public static String getLastModifiedDate() {
    Cursor cursor = null;
    try {
      // Sorting modified_at descending puts the newest stored text value first.
      cursor = DatabaseHelper.query(
          TABLE_NAME,
          modifiedAtColumns,
          null,
          null,
          null,
          null,
          "modified_at DESC");

      // A fixed fallback string is returned when the table is empty, the newest value is null, or
      // the query throws; the finally block closes the cursor on every path.
      String lastModifiedDate = "2010-01-01";
      if (cursor != null && (cursor.getCount() > 0)) {
        cursor.moveToFirst();
        lastModifiedDate = cursor.getString(cursor.getColumnIndex("modified_at"));
        if (lastModifiedDate == null) {
          lastModifiedDate = "2010-01-01";
        }
      }

      return lastModifiedDate;
    } catch (Exception ex) {
      return "2010-01-01";
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  static String[] modifiedAtColumns = {"modified_at"};
}
