/*
 * Owns the extensions' SQLite database and exposes static update, delete, insert and query helpers
 * that all go through one shared instance's writable database. init must be called with a Context
 * before any helper, since getInstance hands back the field as is and it is null until then.
 * onCreate builds the banners, inbox, reminders and Address tables at version 4, and onUpgrade
 * carries older files forward. beginTransaction and commitTransaction wrap batches of these
 * writes.
 */
package ai.welraro.android.sdk.extensions.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

  private static String DATABASE_NAME = "WelraroExtensionDB";
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on the next open, so
   * the switch there needs a case for the version being left.
   */
  private static int DATABASE_VERSION = 4;
  private static DatabaseHelper instance = null;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Update rows of a table.
   */
  public static int update(String table, ContentValues values, String whereClause,
      String[] whereArgs) {
    return getInstance().getWritableDatabase().update(table, values, whereClause, whereArgs);
  }

  /**
   * Delete rows of a table.
   */
  public static int delete(String table, String whereClause, String[] whereArgs) {
    return getInstance().getWritableDatabase().delete(table, whereClause, whereArgs);
  }

  /**
   * Insert row in table.
   */
  public static long insert(String table, ContentValues values) {
    // insertOrThrow throws SQLException on failure instead of returning -1, so the DAOs' save
    // methods pass insert errors up.
    return getInstance().getWritableDatabase().insertOrThrow(table, null, values);
  }

  /**
   * Query table.
   */
  public static Cursor query(String table, String[] columns, String selection,
      String[] selectionArgs, String groupBy, String having, String sortOrder) {
    return getInstance().getWritableDatabase()
        .query(table, columns, selection, selectionArgs, groupBy, having, sortOrder);
  }

  public static void init(Context context) {
    if (instance == null) {
      instance = new DatabaseHelper(context);
    }
  }

  public static synchronized DatabaseHelper getInstance() {
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // banner_id is the INTEGER PRIMARY KEY and aliases the rowid, so BannerDao's updates and
    // deletes by it touch at most one row.
    sqLiteDatabase.execSQL(" CREATE TABLE banners ( banner_id INTEGER PRIMARY KEY, banner_name TEXT, "
        + "modified_at TEXT, business_id INTEGER, banner_image TEXT, actionables TEXT, business_name TEXT, "
        + "via_name TEXT, priority INTEGER, banner_type INTEGER  )");

    //for Inbox
    sqLiteDatabase.execSQL(
        "CREATE TABLE inbox ( business_id INTEGER, business_name TEXT,business_via_name TEXT PRIMARY KEY, "
            + "business_preview_text TEXT, business_is_sponsored INTEGER, business_image_url TEXT, "
            + "business_order INTEGER, business_unread_chats INTEGER, "
            + "business_language_code TEXT NOT NULL DEFAULT 'en', last_chat_row_id INTEGER, "
            + "last_chat_text TEXT, last_chat_message_status INTEGER, last_chat_timestamp TEXT, "
            + "last_chat_has_image INTEGER DEFAULT 0, last_chat_image_url TEXT)");

    // Table for reminders
    String createRemindersTable =
        "CREATE TABLE reminders (_id INTEGER PRIMARY KEY,type,active INTEGER DEFAULT 1 , "
            + "cron_pattern,readable_cron_pattern,display_title,display_subtitle,display_image_url,via_name,"
            + "will_receive_call INTEGER DEFAULT 1 , allow_snooze INTEGER DEFAULT 0 , "
            + "allow_cancel INTEGER DEFAULT 0 , allow_repeat INTEGER DEFAULT 0 , "
            + "is_hourly_recurring INTEGER DEFAULT 0 , is_daily_recurring INTEGER DEFAULT 0 , "
            + "snooze_options,call_status TEXT DEFAULT NOT_INITIATED ,next_reminder_time,end_time,"
            + "base_start_time,audio_message_url,call_timeout INTEGER NOT NULL DEFAULT 30)";
    // Columns declared without a type have no affinity and keep whatever type the mapper supplies;
    // the typed ones with defaults are filled only when an insert omits them.
    sqLiteDatabase.execSQL(createRemindersTable);

    // Address Table
    sqLiteDatabase.execSQL("CREATE TABLE Address(_id, id, active, area, city, country, created_at, "
        + "flat_no, formatted_address, landmark, lat, lng, modified_at, nickname, pincode, state)");
  }

  /**
   * Drops and recreates the Address table.
   *
   * @param db - SQLiteDatabase
   */
  private void recreateAddressTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS Address");
    // This column list matches the one in onCreate and AddressDao.COLUMNS and must change with
    // them; any Address rows present are discarded.
    db.execSQL("CREATE TABLE Address(_id, id, active, area, city, country, created_at, "
        + "flat_no, formatted_address, landmark, lat, lng, modified_at, nickname, pincode, state)");
  }

  public static void beginTransaction() {
    // Android binds a transaction to the calling thread, so commitTransaction must follow on that
    // same thread.
    getInstance().getWritableDatabase().beginTransaction();
  }

  public static void commitTransaction() {
    SQLiteDatabase database = getInstance().getWritableDatabase();
    // Without marking success, endTransaction rolls the writes back.
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  public void clearAllTables() {
    SQLiteDatabase db = getInstance().getWritableDatabase();
    // Deletes rows but keeps each table, whereas dropAllTables removes the tables themselves.
    db.delete("inbox", null, null);
    db.delete("banners", null, null);
    db.delete("reminders", null, null);
    db.delete("Address", null, null);
  }

  public void addLastChatRowIdColumn(SQLiteDatabase db) {
    String alterTableSql = "ALTER TABLE inbox ADD COLUMN last_chat_row_id INTEGER default 0";

    db.execSQL(alterTableSql);
  }

  public void dropAllTables() {
    SQLiteDatabase db = getInstance().getWritableDatabase();
    db.execSQL(
        "DROP TABLE IF EXISTS inbox");
    db.execSQL("DROP TABLE IF EXISTS banners");
    db.execSQL(
        "DROP TABLE IF EXISTS reminders");
    db.execSQL("DROP TABLE IF EXISTS Address");
  }

  public void addBusinessLanguageColumn(SQLiteDatabase db) {
    Cursor cursor = db.query("inbox", null, null, null, null, null, null);
    // getColumnIndex gives -1 when the column is absent, so the ALTER runs only on an inbox table
    // that lacks it and a repeat call is harmless.
    int columnCount = cursor.getColumnIndex("business_language_code");
    cursor.close();
    if (columnCount == -1) {
      // SQLite accepts an added NOT NULL column only with a non-null default; existing rows get
      // 'en'.
      String alterTableSql = "ALTER TABLE inbox ADD COLUMN business_language_code TEXT NOT NULL DEFAULT 'en'";
      db.execSQL(alterTableSql);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Each case runs every step from that version up to 4: a version 2 file gains the language
    // column and then last_chat_row_id, and a version 1 file also loses and recreates its Address
    // table. Case 3 falls into default, which adds nothing.
    switch (oldVersion) {
      case 1:
        recreateAddressTable(db);
        addBusinessLanguageColumn(db);
        addLastChatRowIdColumn(db);
        break;
      case 2:
        addBusinessLanguageColumn(db);
        addLastChatRowIdColumn(db);
        break;
      case 3:
        addLastChatRowIdColumn(db);
      default:
        break;
    }
  }
}
