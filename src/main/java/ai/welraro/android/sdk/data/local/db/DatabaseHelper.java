/*
 * Creates and upgrades the SDK's SQLite database through SQLiteOpenHelper, and exposes one shared
 * helper with static wrappers for transactions, queries and updates. A fresh database gets its
 * final tables straight from onCreate, while an existing one runs onUpgrade. The switch there
 * enters at the stored version and falls through every later case, so each step builds on the
 * layout the step before it left. The forcedVersion field carries state between steps, so some of
 * them skip work when an earlier step already rebuilt a table. Step 37 copies the legacy
 * BusinessesInfo, inbox_table, CHAT_TABLE and FAQ_TABLE data into the businesses, inbox, chats and
 * tasks tables, and later steps patch those new tables.
 */
package ai.welraro.android.sdk.data.local.db;

import ai.welraro.android.sdk.ExtensionApi;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.SmartActionUtils;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;
import ai.welraro.android.sdk.sync.SyncManager;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import java.util.List;
import java.util.Locale;

/**
 * Upgrade steps work on the SQLiteDatabase handed to onUpgrade, not on getInstance, because the
 * helper is still opening the database at that point and SQLiteOpenHelper refuses a recursive
 * open. Only the public static wrappers and the clear and drop methods go through the singleton.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file to choose between
     * onCreate, onUpgrade and no work. A new step belongs as a case after 44, with the break moved
     * below it, since the cases fall through in order.
     */
    private static final int DATABASE_VERSION = 45;

    /**
     * File name given to SQLiteOpenHelper; a different name would open a different database, which
     * would start empty and go through onCreate.
     */
    private static final String DATABASE_NAME = "WelraroDB";

    /**
     * Used for the preference writes made during upgrade steps: the previous version, the v38
     * retry counter and the sync times.
     */
    private Context context;

    /**
     * Set once by init and never replaced. It stays null until init runs, so getInstance returns
     * null before that and every static wrapper that dereferences it throws a
     * NullPointerException.
     */
    private static DatabaseHelper mInstance;

    /**
     * Null unless this helper ran an upgrade that started at version 25 or lower. Any start at 19
     * or lower passes case 14 first and gets 14, and starts from 20 to 25 reach case 25 first and
     * get 25. Several steps read it to skip work an earlier step made unneeded. Example:
     * oldVersion 3 sets 14, so rebuildFaqTable, addFaqLocationAndFavouriteColumns and
     * addFormFieldColumns return early.
     */
    Integer forcedVersion;

    /**
     * Private so the only instance comes from init; the null factory means SQLite's default
     * cursors.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Only the first call creates the helper; later calls, even with another Context, keep the
     * first instance.
     */
    public static void init(Context context) {
        if (null == mInstance) {
            mInstance = new DatabaseHelper(context);
        }
    }

    /**
     * Returns whatever init stored, or null before init; it never creates the helper itself.
     */
    public static synchronized DatabaseHelper getInstance() {
        return mInstance;
    }

    /**
     * Opens the database through the singleton, running onCreate or onUpgrade first if needed,
     * then starts a transaction. SQLiteDatabase binds a transaction to the calling thread, so
     * endTransaction must follow on the same thread.
     */
    public static void beginTransaction() {
        getInstance().getWritableDatabase().beginTransaction();
    }

    /**
     * Pairs with beginTransaction on the same thread. There is no rollback path here, so a caller
     * that needs one must drive the SQLiteDatabase directly.
     */
    public static void endTransaction() {
        // Always marks the transaction successful, so everything since beginTransaction is
        // committed.
        SQLiteDatabase db = getInstance().getWritableDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Runs only for a database with no stored version and builds the end layout at once. The
     * businesses, form, chats and tasks tables match what migrateBusinesses, createFormTables,
     * migrateChats and migrateTasks create on the upgrade path, so a column added on one side
     * needs the same change on the other.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE businesses (id INTEGER NOT NULL, active INTEGER DEFAULT 0, created_at, image_url,  modified_at, name NOT NULL, sort_order INTEGER , hide_branding INTEGER , preview_text, task_box_header, branding_url TEXT, is_sponsored_business INTEGER, use_offline_model INTEGER, via_name TEXT PRIMARY KEY,language_code TEXT,language_name TEXT,config TEXT DEFAULT '{}',language_native_name TEXT)");
        db.execSQL("CREATE TABLE FORMS_TABLE(id, active, title, subtitle, created_at, modified_at, auto_open)");
        db.execSQL("CREATE TABLE FORMFIELDS_TABLE(id, form_id, active, hint, TYPE, SEARCH_SOURCE, created_at, modified_at, auto_fill_source, keyboard_type, OPTIONS, options_shorthands, options_group_mapping, ICON, order_in_form, AUTO_FILL, search_placeholder, KEY)");
        db.execSQL("CREATE TABLE chats (id INTEGER,active INTEGER DEFAULT 1,agent_name TEXT,body TEXT,business_id INTEGER,business_via_name TEXT,business_name TEXT,created_at TEXT,direction INTEGER,gogo_message_type INTEGER DEFAULT -1,form_id INTEGER,modified_at TEXT,sort_id INTEGER,type INTEGER DEFAULT 0,has_read INTEGER,message_status INTEGER,show_notification INTEGER DEFAULT 1,is_hsl INTEGER DEFAULT 0,payment_completed INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY, active INTEGER DEFAULT 0, business_id INTEGER DEFAULT 0, business_via_name TEXT , business_name TEXT , icon_url TEXT , created_at TEXT, form_id INTEGER, is_taskbox_supported INTEGER, is_tasklist_supported INTEGER, modified_at TEXT , location_required INTEGER, message TEXT, question TEXT, relevance INTEGER, short_hand TEXT, tasklist_priority INTEGER)");
    }

    /**
     * No case breaks before 44, so an upgrade from version N runs case N and every case after it,
     * in order. Example: oldVersion 36 runs upgradeToVersion36, migrateV38, addBrandingColumns,
     * migrateExtensionData, dropAddressTable, addLanguageColumns, deleteTaskboxChats,
     * addOfflineModelColumn and addConfigColumn. Because this runs inside SQLiteOpenHelper's
     * upgrade transaction, an exception from any step also undoes the earlier steps of the same
     * run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion){
           // Starts at 0 to 4 replace BusinessesInfo with its early column layout, which wipes its
           // rows.
           case 0:
           case 1:
           case 2:
           case 3:
           case 4:
                 recreateBusinessesInfoTable(db);
           // Recreates the legacy chat table empty, so chat rows from these versions are lost.
           case 5:
           case 6:
                db.execSQL("DROP TABLE IF EXISTS CHAT_TABLE");
                db.execSQL("CREATE TABLE CHAT_TABLE(_id, read, business, message, timestamp, agent_name, agent_id, logged, fromto, sort_id, is_inactive INTEGER DEFAULT 0)");
           case 7:
                String addArchivedColumnQuery = "ALTER TABLE BusinessesInfo ADD COLUMN archived INTEGER DEFAULT 0";
                db.execSQL(addArchivedColumnQuery);
           // Starts at 13 or lower rebuild BusinessesInfo again in the early layout; for starts at
           // 7 or lower this also removes the archived column just added.
           case 8:
           case 9:
           case 10:
           case 11:
           case 12:
           case 13:
                 recreateBusinessesInfoTable(db);
           case 14:
           case 15:
           case 16:
           case 17:
           case 18:
           case 19:
                // Every upgrade from 19 or lower passes here, so forcedVersion becomes 14 and the
                // check at case 25 leaves it alone.
                if (forcedVersion == null) {
                    forcedVersion = 14;
                }
                // FAQ_TABLE comes out empty in its final layout, which the forcedVersion 14 checks
                // in the later FAQ steps rely on.
                createFaqTable(db);
           case 20:
           case 21:
           case 22:
           case 23:
           case 24:
                // Address is recreated empty here; step 40 drops it for good.
                db.execSQL("DROP TABLE IF EXISTS Address");
                String createAddressTableQuery = "CREATE TABLE Address ( _id, id, active, area, city, country, created_at, flat_no, formatted_address, landmark, lat, lng, modified_at, nickname, pincode, state)";
                db.execSQL(createAddressTableQuery);
           case 25:
                // Reached first only by upgrades that start from 20 to 25; older starts already
                // hold 14.
                if (forcedVersion == null) {
                    forcedVersion = 25;
                }
                // Step 25 wipes BusinessesInfo and recreates the form tables empty in their final
                // layout. For that reason addFormFieldColumns and the copy in
                // rebuildBusinessesInfoWithoutSponsored are skipped for forcedVersion 14 or 25.
                recreateBusinessesInfoTable(db);
                createFormTables(db);
                addFaqLocationAndFavouriteColumns(db);
           case 26:
                addFaqTaskColumns(db);
           case 27:
                createBusinessIndex(db);
           case 28:
                addImageUrlColumn(db);
           case 29:
                dropCategoryTable(db);
           case 30:
                rebuildInboxTable(db);
           case 31:
                rebuildFaqTable(db);
           case 32:
                // Add form field columns options_shorthands and options_group_mapping
                addFormFieldColumns(db);
           case 33:
                createRemindersTable(db);
           case 34:
                addInactiveColumnToChat(db);
           case 35:
                addVerificationColumns(db);
           case 36:
                upgradeToVersion36(db);
           case 37:
                 // Step 37 moves the data from the legacy tables to the new ones and drops the
                 // legacy ones. The steps from 38 on touch businesses, chats, reminders, banners,
                 // inbox and Address.
                 migrateV38(db);
           case 38:
                 addBrandingColumns(db);
           case 39:
                 migrateExtensionData(db);
           case 40:
                 dropAddressTable(db);
           case 41:
                 addLanguageColumns(db);
           case 42:
                 deleteTaskboxChats(db);
           case 43:
                 addOfflineModelColumn(db);
           case 44:
                 addConfigColumn(db);
                 break;
           // SQLiteOpenHelper calls onUpgrade only with an oldVersion below DATABASE_VERSION,
           // which cases 0 to 44 already cover.
           default:
                 break;
        }
        // Runs after every upgrade and records the target version 45, not oldVersion.
        PrefUtils.setPreviousDbVersion(context , DATABASE_VERSION);
    }

    /**
     * Reports 45 unless this helper ran an upgrade that started at 25 or lower, in which case it
     * reports 14 or 25. forcedVersion lives only in this object, so a newly constructed helper
     * reports 45 again until it upgrades.
     */
    public int getDbVersion() {
        return forcedVersion == null ? DATABASE_VERSION : forcedVersion;
    }

    /**
     * Only upgrades that start from 26 to 32 add the columns. For starts at 25 or lower,
     * createFormTables at step 25 already gave FORMFIELDS_TABLE both columns, and a second ALTER
     * would fail as a duplicate column.
     */
    void addFormFieldColumns(SQLiteDatabase db) {
        if (forcedVersion != null && forcedVersion <= 25) {
            return;
        }
        String createOptionsShorthandColumnQuery = "ALTER TABLE FORMFIELDS_TABLE Add Column options_shorthands";
        db.execSQL(createOptionsShorthandColumnQuery);

        String addOptionsGroupMappingColumnQuery = "ALTER TABLE FORMFIELDS_TABLE Add Column options_group_mapping";
        db.execSQL(addOptionsGroupMappingColumnQuery);

        // Reset modified_at of all forms
        ContentValues formContentValues = new ContentValues();
        // The fixed old date goes onto every form row, since no WHERE clause is given;
        // resetModifiedAt writes the same date for other tables.
        formContentValues.put("modified_at", "2010-01-01");
        db.update("FORMS_TABLE", formContentValues, null, null);
    }

    /**
     * Step 31 rebuilds FAQ_TABLE by rename, create and copy. The INSERT ... SELECT maps columns by
     * position: favourite_icon_name and favourite_icon_url land in icon_name and icon_url, so both
     * lists must stay in the same order. Columns not named in the SELECT, such as can_favourite,
     * are dropped with temp_FAQ_TABLE. The step-14 table has no favourite_ columns and is already
     * in this layout, hence the early return for 14.
     */
    void rebuildFaqTable(SQLiteDatabase db) {
        if (forcedVersion != null && forcedVersion == 14) {
            return;
        }
        String alterFaqTableQuery = "ALTER TABLE FAQ_TABLE RENAME TO temp_FAQ_TABLE";
        db.execSQL(alterFaqTableQuery);
        //The FAQ_TABLE has been renamed. Here we create an empty FAQ_TABLE with "latest" schema
        db.execSQL("CREATE TABLE FAQ_TABLE(_id, business_id, business_name, active, created_at, modified_at, " +
                "question, relevance, resource_uri, message, cities, form_id, " +
                "is_eligible, short_hand, icon_name, icon_url, location_required," +
                "is_taskbox_supported,is_tasklist_supported,task_list_priority)");
        //Copy data from older table to this table
        String insertQuery = "INSERT INTO FAQ_TABLE SELECT _id, business_id, business_name, active, created_at, modified_at, " +
                "question, relevance, resource_uri, message, cities, form_id, " +
                "is_eligible, short_hand, favourite_icon_name, favourite_icon_url, location_required, " +
                "is_taskbox_supported, is_tasklist_supported, task_list_priority FROM temp_FAQ_TABLE";
        db.execSQL(insertQuery);
        //Delete temporary table used
        db.execSQL("DROP TABLE temp_FAQ_TABLE");
    }

    /**
     * Step 40; IF EXISTS keeps it from failing when Address was never created.
     */
    void dropAddressTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Address");
    }

    /**
     * Step 35 adds two untyped columns without probing first, so it relies on BusinessesInfo
     * lacking them. upgradeToVersion36 then copies both into the rebuilt table.
     */
    void addVerificationColumns(SQLiteDatabase db) {
        String addIsVerifiedBusinessColumnQuery = "ALTER TABLE BusinessesInfo Add Column is_verified_user_required";
        db.execSQL(addIsVerifiedBusinessColumnQuery);

        String addverificationScreenMessageColumnQuery = "ALTER TABLE BusinessesInfo Add Column verification_screen_message";
        db.execSQL(addverificationScreenMessageColumnQuery);
    }

    /**
     * Step 30 builds inbox_table with one row per active business, holding its details, its newest
     * chat and an unread count; from step 36 the triggers keep it current. The join picks each
     * business's newest chat through MAX(CHAT_TABLE.rowid). With a single such aggregate, SQLite
     * takes the other bare CHAT_TABLE columns from the row that holds the maximum. The task-id
     * filter sits in the ON clause, so a business whose chats are all filtered out still gets a
     * row, with null chat columns.
     */
    private void rebuildInboxTable(SQLiteDatabase db) {
        //Create the new empty table
        db.execSQL("CREATE TABLE inbox_table ( business_id PRIMARY KEY  , name , via_name , preview_text , image_name , image_url , archived , city_list , sort_order , last_chat_id , message , logged , timestamp , unread_chats_count ) ");

        //Obtain current data
        String sqlJoinQuery = " SELECT BusinessesInfo._id , name , via_name , preview_text , image_name , image_url , archived , city_list , sort_order , "
                + "CHAT_TABLE._id , CHAT_TABLE.message , CHAT_TABLE.logged , CHAT_TABLE.timestamp , MAX( CHAT_TABLE.rowid )  , CHAT_TABLE.read , CHAT_TABLE.fromto "
                + "FROM BusinessesInfo LEFT OUTER JOIN CHAT_TABLE ON BusinessesInfo._id = CHAT_TABLE.business AND CHAT_TABLE._id NOT LIKE ? "
                + "WHERE active = 1  GROUP BY BusinessesInfo._id ORDER BY CHAT_TABLE.timestamp DESC, sort_order ASC, BusinessesInfo._id ASC";
        // UnreadChatQuery.TASK_PATTERNS supplies the value for the single placeholder in the ON
        // clause.
        Cursor businessesCursor = db.rawQuery(sqlJoinQuery, UnreadChatQuery.TASK_PATTERNS);

        //Iterate and create the table
        if (businessesCursor != null) {
            // This transaction nests inside the one SQLiteOpenHelper opened for onUpgrade, so the
            // inserts commit only with the whole upgrade.
            db.beginTransaction();
            while (businessesCursor.moveToNext()) {
                int businessId = businessesCursor.getInt(0);
                String name = businessesCursor.getString(1);
                String viaName = businessesCursor.getString(2);
                String previewText = businessesCursor.getString(3);
                String imageName = businessesCursor.getString(4);
                String imageUrl = businessesCursor.getString(5);
                int archived = businessesCursor.getInt(6);
                String cityList = businessesCursor.getString(7);
                int sortOrder = businessesCursor.getInt(8);
                String lastChatId = businessesCursor.getString(9);
                String message = businessesCursor.getString(10);
                int logged = businessesCursor.getInt(11);
                long timestamp = businessesCursor.getLong(12);
                int unreadChatsCount;
                // 13 index is taken by max rowid. Not used in this migration
                int read = businessesCursor.getInt(14);
                int fromTo = businessesCursor.getInt(15);

                ContentValues inboxTupleValues = new ContentValues();
                inboxTupleValues.put("business_id", businessId);
                inboxTupleValues.put("name", name);
                inboxTupleValues.put("via_name", viaName);
                inboxTupleValues.put("preview_text", previewText);
                inboxTupleValues.put("image_name", imageName);
                inboxTupleValues.put("image_url", imageUrl);
                inboxTupleValues.put("archived", archived);
                inboxTupleValues.put("sort_order", sortOrder);
                inboxTupleValues.put("city_list", cityList);

                // With no matching chat the outer join yields a null chat id, and the row keeps
                // only the business details and an unread count of 0.
                if (ValidationUtils.notNullNonEmpty(lastChatId)) {
                    inboxTupleValues.put("last_chat_id", lastChatId);
                    inboxTupleValues.put("message", message);
                    inboxTupleValues.put("timestamp", timestamp);

                    // Rows whose fromto is 0 get logged 3 whatever their own value.
                    // toMessageStatus later maps 3 to SENT, and populateInboxValues treats 3 as
                    // having no last chat.
                    if (fromTo == 0) {
                        inboxTupleValues.put("logged", 3);
                    } else {
                        inboxTupleValues.put("logged", logged);
                    }
                    if (read == 0) {
                        // A full count through UnreadChatQuery runs only for businesses whose
                        // newest chat is unread, one query per such business.
                        unreadChatsCount = UnreadChatQuery.countUnreadChats(businessId, db);
                        inboxTupleValues.put("unread_chats_count", unreadChatsCount);
                    } else {
                        //If last chat is read, then unread count will be 0
                        inboxTupleValues.put("unread_chats_count", 0);
                    }
                } else {
                    inboxTupleValues.put("unread_chats_count", 0);
                }
                // Unlike insert, insertOrThrow raises on a failed row, such as a repeated
                // business_id primary key, so a bad row aborts the upgrade instead of being
                // skipped.
                db.insertOrThrow("inbox_table", null, inboxTupleValues);
            }
            //Close the cursor
            businessesCursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Step 26 probes FAQ_TABLE's columns with an unfiltered query and adds each task column only
     * when getColumnIndex returns -1. The step therefore also works on a table that already has
     * these columns, like the one createFaqTable builds. A SQLiteException, for instance from a
     * missing FAQ_TABLE, is logged and the upgrade continues.
     */
    private void addFaqTaskColumns(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("FAQ_TABLE",
                    null,
                    null,
                    null,
                    null, null,
                    null);
            // Every check reads the same cursor, opened before any ALTER, so it sees the columns
            // as they were on entry. Existing rows get 0 for the two flags and 999 for the
            // priority.
            if (cursor != null && cursor.getColumnIndex("is_taskbox_supported") == -1) {
                String addIsTaskboxSupportedQuery = "ALTER TABLE FAQ_TABLE Add Column is_taskbox_supported INTEGER default 0";
                db.execSQL(addIsTaskboxSupportedQuery);
            }

            if (cursor != null && cursor.getColumnIndex("is_tasklist_supported") == -1) {
                String addIsTaskListSupportedQuery = "ALTER TABLE FAQ_TABLE Add Column is_tasklist_supported INTEGER default 0";
                db.execSQL(addIsTaskListSupportedQuery);
            }

            if (cursor != null && cursor.getColumnIndex("task_list_priority") == -1) {
                String addTaskListPriortyQuery = "ALTER TABLE FAQ_TABLE Add Column task_list_priority INTEGER default 999";
                db.execSQL(addTaskListPriortyQuery);
            }
        } catch (SQLiteException e) {
            AnalyticUtils.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Runs after migrateV38 has copied the four legacy tables; SQLite drops their indexes and
     * triggers with them.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS CHAT_TABLE");
        db.execSQL("DROP TABLE IF EXISTS BusinessesInfo");
        db.execSQL("DROP TABLE IF EXISTS FAQ_TABLE");
        db.execSQL("DROP TABLE IF EXISTS inbox_table");
    }

    /**
     * Step 25; returns at once for forcedVersion 14, when FAQ_TABLE is the fresh one from
     * createFaqTable. Otherwise each column is added only if the probe cursor lacks it. A
     * SQLiteException is swallowed without logging, unlike in addFaqTaskColumns.
     */
    private void addFaqLocationAndFavouriteColumns(SQLiteDatabase db) {
        if (forcedVersion != null && forcedVersion == 14) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("FAQ_TABLE",
                    null,
                    null,
                    null,
                    null, null,
                    null);
            if (cursor != null && cursor.getColumnIndex("location_required") == -1) {
                String addLocationRequiredColumnQuery = "ALTER TABLE FAQ_TABLE Add Column location_required INTEGER default 0";
                db.execSQL(addLocationRequiredColumnQuery);
            }
            if (cursor != null && cursor.getColumnIndex("can_favourite") == -1) {
                String addCanFavouriteColumnQuery = "ALTER TABLE FAQ_TABLE Add Column can_favourite INTEGER default 1";
                db.execSQL(addCanFavouriteColumnQuery);
            }
        } catch (SQLiteException e) {
            // Ignored
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Called from dropCategoryTable at step 29. A column of temp_BusinessesInfo not named in the
     * SELECT is lost when the temporary table is dropped.
     */
    void rebuildBusinessesInfoWithoutSponsored(SQLiteDatabase db) {
        //Rename BusinessInfo to some temporary name
        String alterBusinessInfoTableQuery = "ALTER TABLE BusinessesInfo RENAME TO temp_BusinessesInfo";
        db.execSQL(alterBusinessInfoTableQuery);
        //Create a new BusinessInfo Table with the latest schema
        db.execSQL("CREATE TABLE BusinessesInfo(_id, active, created_at, image_name, modified_at, " +
                "name, via_name, preview_text, archived, sort_order, city_list, task_box_header, image_url)");
        //Insert the contents of temp_BusinessInfo to new BusinessInfo Table, without the
        //'is_sponsored_business' column. For forcedVersion 14 or 25 step 25 recreated the old
        //table empty in a layout without these columns, so there is nothing to copy.
        if (forcedVersion == null) {
            db.execSQL("INSERT INTO BusinessesInfo SELECT _id, active, created_at, image_name, " +
                    "modified_at, name, via_name, preview_text, archived, sort_order, " +
                    "city_list, task_box_header, image_url FROM temp_BusinessesInfo");
        }
        //Drop the temporary table
        db.execSQL("DROP TABLE temp_BusinessesInfo");
    }

    /**
     * Step 37. migrateBusinesses must run before migrateChats and migrateTasks, because it fills
     * the two id-to-name maps they look up. The payment-completed ids are read from preferences
     * before any table changes. dropTables comes last, since every migrate method reads the legacy
     * tables.
     */
    void migrateV38(SQLiteDatabase db) {
        try {
            SparseArray<String> businessViaNameSparseArray = new SparseArray<String>();
            SparseArray<String> businessNameSparseArray = new SparseArray<String>();
            List<String> paymentCompletedChatIds = PrefUtils.getPaymentCompletedChatIds(context);
            migrateBusinesses(db, businessViaNameSparseArray, businessNameSparseArray);
            migrateInbox(db, context);
            migrateChats(db, businessViaNameSparseArray, businessNameSparseArray, paymentCompletedChatIds);
            migrateTasks(db, businessViaNameSparseArray);
            dropTables(db);
        } catch (SQLException e) {
            String errorMessage = "v38_Migration_Exception " + e.getMessage();
            WelraroException exception = new WelraroException(errorMessage);
            // The WelraroException is unchecked, and SQLiteOpenHelper runs onUpgrade in one
            // transaction, so rethrowing rolls the upgrade back and the next open tries again. The
            // counter goes 0→1, 1→2 and 2→3 over three rethrows. The fourth failure, with the
            // counter at 3, falls to the else and starts over with empty tables.
            int attempts = PrefUtils.getV38DbMigrationAttempt(context);
            if (attempts <= 2) {
                attempts++;
                PrefUtils.setV38DbMigrationAttempt(context, attempts);
                throw exception;
            } else {
                // The catch stops the exception before the upgrade transaction can roll back, so a
                // failed attempt may have left some new tables half-filled. recreateAllTables
                // drops them with IF EXISTS and rebuilds them empty, then the legacy tables are
                // dropped and onUpgrade carries on to step 38.
                recreateAllTables(db, context);
                dropTables(db);
            }
        }
    }

    /**
     * Creates chats and copies each CHAT_TABLE row, translating the legacy columns. read becomes
     * has_read, is_inactive 0 becomes active, fromto 1 becomes direction, and logged goes through
     * toMessageStatus. Business names come from the maps migrateBusinesses filled. SparseArray.get
     * returns null for an absent key, so a chat of an unknown business keeps a null via name and
     * name. Column indexes are looked up by name, so the order of CHAT_TABLE's columns does not
     * matter.
     */
    public static void migrateChats(SQLiteDatabase db, SparseArray<String> businessViaNameSparseArray, SparseArray<String> businessNameSparseArray, List<String> paymentCompletedChatIds) {
        //Create a new chats table
        db.execSQL("CREATE TABLE chats (id INTEGER,active INTEGER DEFAULT 1,agent_name TEXT,body TEXT,business_id INTEGER,business_via_name TEXT,business_name TEXT,created_at TEXT,direction INTEGER,gogo_message_type INTEGER DEFAULT -1,form_id INTEGER,modified_at TEXT,sort_id INTEGER,type INTEGER DEFAULT 0,has_read INTEGER,message_status INTEGER,show_notification INTEGER DEFAULT 1,is_hsl INTEGER DEFAULT 0,payment_completed INTEGER DEFAULT 0)");

        Cursor chatCursor = queryTable(db, "CHAT_TABLE");
        if (chatCursor != null) {
            int chatIdIndex = chatCursor.getColumnIndex("_id");
            int readIndex = chatCursor.getColumnIndex("read");
            int businessIdIndex = chatCursor.getColumnIndex("business");
            int messageIndex = chatCursor.getColumnIndex("message");
            int timeIndex = chatCursor.getColumnIndex("timestamp");
            int agentNameIndex = chatCursor.getColumnIndex("agent_name");
            int loggedStatusIndex = chatCursor.getColumnIndex("logged");
            int fromToIndex = chatCursor.getColumnIndex("fromto");
            int sortIdIndex = chatCursor.getColumnIndex("sort_id");
            int isInactiveIndex = chatCursor.getColumnIndex("is_inactive");

            if (chatCursor.getCount() > 0) {
                while (chatCursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    String message = chatCursor.getString(messageIndex);
                    String chatIdString = null;
                    // A numeric id is stored as an integer and checked against the
                    // payment-completed list in its text form. A non-numeric id starting with
                    // temp_ skips the row; any other non-numeric id keeps the row with no id
                    // value, leaving id null.
                    try {
                        chatIdString = chatCursor.getString(chatIdIndex);
                        int chatId = Integer.valueOf(chatIdString);
                        contentValues.put("id", chatId);
                        if (paymentCompletedChatIds.contains(chatIdString)) {
                            contentValues.put("payment_completed", true);
                        }
                    } catch (NumberFormatException ex) {
                        if (chatIdString.startsWith("temp_")) {
                            continue;
                        }
                    }
                    int businessId = chatCursor.getInt(businessIdIndex);
                    contentValues.put("has_read", chatCursor.getInt(readIndex));
                    contentValues.put("body", message);
                    contentValues.put("business_id", businessId);
                    contentValues.put("business_via_name", businessViaNameSparseArray.get(businessId));
                    contentValues.put("business_name", businessNameSparseArray.get(businessId));
                    contentValues.put("sort_id", chatCursor.getInt(sortIdIndex));
                    contentValues.put("created_at", chatCursor.getString(timeIndex));
                    contentValues.put("agent_name", chatCursor.getString(agentNameIndex));
                    // Both flags are put as Booleans, which SQLite receives as 1 or 0: is_inactive
                    // 0 gives active 1, and fromto 1 gives direction 1.
                    contentValues.put("active", chatCursor.getInt(isInactiveIndex) == 0);
                    contentValues.put("direction", chatCursor.getInt(fromToIndex) == 1);
                    contentValues.put("message_status", toMessageStatus(chatCursor.getInt(loggedStatusIndex)));

                    // Fills type, is_hsl, form_id, gogo_message_type and show_notification from
                    // the body; a body matching no case keeps the schema defaults.
                    setChatType(contentValues, message, chatIdString);

                    // Unlike insertOrThrow, insert reports a failed row by returning -1, so one
                    // bad chat is skipped rather than ending the migration.
                    db.insert("chats", null, contentValues);
                }
            }
            chatCursor.close();
        }
    }

    /**
     * Drops any existing businesses table, then copies every BusinessesInfo row into the new
     * layout and records each id's via name and name for the chat and task copies. via_name is now
     * the primary key and name is NOT NULL, so a row that repeats a via name or lacks a name fails
     * its insert with -1, though its map entries are still set. Columns only the new layout has,
     * such as hide_branding or config, take their defaults or null.
     */
    public static void migrateBusinesses(SQLiteDatabase db, SparseArray<String> businessViaNameSparseArray, SparseArray<String> businessNameSparseArray) {
        db.execSQL("DROP TABLE IF EXISTS businesses");
        db.execSQL("CREATE TABLE businesses (id INTEGER NOT NULL, active INTEGER DEFAULT 0, created_at, image_url,  modified_at, name NOT NULL, sort_order INTEGER , hide_branding INTEGER , preview_text, task_box_header, branding_url TEXT, is_sponsored_business INTEGER, use_offline_model INTEGER, via_name TEXT PRIMARY KEY,language_code TEXT,language_name TEXT,config TEXT DEFAULT '{}',language_native_name TEXT)");

        Cursor cursor = DatabaseHelper.queryTable(db, "BusinessesInfo");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int activeIndex = cursor.getColumnIndex("active");
                int businessIdIndex = cursor.getColumnIndex("_id");
                int createdAtIndex = cursor.getColumnIndex("created_at");
                int imageNameIndex = cursor.getColumnIndex("image_url");
                int modifiedAtIndex = cursor.getColumnIndex("modified_at");
                int nameIndex = cursor.getColumnIndex("name");
                int sortOrderIndex = cursor.getColumnIndex("sort_order");
                int previewTextIndex = cursor.getColumnIndex("preview_text");
                int viaNameIndex = cursor.getColumnIndex("via_name");
                int taskboxHeaderIndex = cursor.getColumnIndex("task_box_header");
                int isSponsoredBusinessIndex = cursor.getColumnIndex("is_sponsored_business");

                while (cursor.moveToNext()) {
                    int businessId = cursor.getInt(businessIdIndex);
                    String viaName = cursor.getString(viaNameIndex);
                    String businessName = cursor.getString(nameIndex);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("active", cursor.getInt(activeIndex));
                    contentValues.put("id", businessId);
                    contentValues.put("created_at", cursor.getString(createdAtIndex));
                    contentValues.put("image_url", cursor.getString(imageNameIndex));
                    contentValues.put("modified_at", cursor.getString(modifiedAtIndex));
                    contentValues.put("name", businessName);
                    contentValues.put("sort_order", cursor.getInt(sortOrderIndex));
                    contentValues.put("preview_text", cursor.getString(previewTextIndex));
                    contentValues.put("via_name", viaName);
                    contentValues.put("task_box_header", cursor.getString(taskboxHeaderIndex));
                    contentValues.put("is_sponsored_business", cursor.getString(isSponsoredBusinessIndex));

                    businessViaNameSparseArray.put(businessId, viaName);
                    businessNameSparseArray.put(businessId, businessName);

                    db.insert("businesses", null, contentValues);
                }
            }
            cursor.close();
        }
    }

    /**
     * Creates inbox and copies each inbox_table row under business_ and last_chat_ column names.
     * When the last chat is silent or a quick reply, per IOUtils, the code looks for an older chat
     * to show instead. It takes the first of up to ten earlier, active chats of that business,
     * newest first, whose id does not start with TSK. That chat's id, text, timestamp and status
     * replace the originals. If no chat qualifies, the original values stay.
     */
    public static void migrateInbox(SQLiteDatabase db, Context context) {
        db.execSQL("CREATE TABLE inbox ( business_id INTEGER, business_name TEXT,business_via_name TEXT PRIMARY KEY, business_preview_text TEXT, business_is_sponsored INTEGER, business_image_url TEXT, business_order INTEGER, business_unread_chats INTEGER, last_chat_id INTEGER, last_chat_text TEXT, last_chat_message_status INTEGER, last_chat_timestamp TEXT, last_chat_has_image INTEGER DEFAULT 0, last_chat_image_url TEXT)");

        Cursor oldInboxCursor = queryTable(db, "inbox_table");
        if (oldInboxCursor != null) {
            if (oldInboxCursor.getCount() > 0) {
                int businessIdIndex = oldInboxCursor.getColumnIndex("business_id");
                int businessNameIndex = oldInboxCursor.getColumnIndex("name");
                int businessViaNameIndex = oldInboxCursor.getColumnIndex("via_name");
                int previewTextIndex = oldInboxCursor.getColumnIndex("preview_text");
                int businessImageUrlIndex = oldInboxCursor.getColumnIndex("image_url");
                int sortOrderIndex = oldInboxCursor.getColumnIndex("sort_order");
                int lastChatIdIndex = oldInboxCursor.getColumnIndex("last_chat_id");
                int lastChatTextIndex = oldInboxCursor.getColumnIndex("message");
                int lastChatMessageStatusIndex = oldInboxCursor.getColumnIndex("logged");
                int lastChatTimestamp = oldInboxCursor.getColumnIndex("timestamp");
                int unreadChatCountIndex = oldInboxCursor.getColumnIndex("unread_chats_count");
                int isSponsoredIndex = oldInboxCursor.getColumnIndex("is_sponsored_business");

                while (oldInboxCursor.moveToNext()) {
                    String lastChatId = oldInboxCursor.getString(lastChatIdIndex);
                    String lastChatText = oldInboxCursor.getString(lastChatTextIndex);
                    int unreadChatCount = oldInboxCursor.getInt(unreadChatCountIndex);
                    long timestamp = oldInboxCursor.getLong(lastChatTimestamp);
                    int businessId = oldInboxCursor.getInt(businessIdIndex);
                    int oldMessageStatus = oldInboxCursor.getInt(lastChatMessageStatusIndex);

                    String businessPreviewText = oldInboxCursor.getString(previewTextIndex);

                    ContentValues inboxTupleValues = new ContentValues();
                    inboxTupleValues.put("business_id", oldInboxCursor.getInt(businessIdIndex));
                    inboxTupleValues.put("business_name", oldInboxCursor.getString(businessNameIndex));
                    inboxTupleValues.put("business_via_name", oldInboxCursor.getString(businessViaNameIndex));
                    inboxTupleValues.put("business_preview_text", businessPreviewText);
                    inboxTupleValues.put("business_image_url", oldInboxCursor.getString(businessImageUrlIndex));
                    inboxTupleValues.put("business_is_sponsored", oldInboxCursor.getInt(isSponsoredIndex));
                    inboxTupleValues.put("business_order", oldInboxCursor.getInt(sortOrderIndex));

                    if (ValidationUtils.notNullNonEmpty(lastChatId) && IOUtils.isMessageSilentOrQuickReply(lastChatId, lastChatText)) {
                        Cursor unreadChatCursor = queryUnreadChats(db, businessId, timestamp);
                        if (unreadChatCursor != null && unreadChatCursor.getCount() > 0) {
                            int lastChatIdIdx = unreadChatCursor.getColumnIndex("_id");
                            int lastChatTimestampIdx = unreadChatCursor.getColumnIndex("timestamp");
                            int lastChatTextIdx = unreadChatCursor.getColumnIndex("message");
                            int lastChatLoggedIdx = unreadChatCursor.getColumnIndex("logged");

                            while (unreadChatCursor.moveToNext()) {
                                String id = unreadChatCursor.getString(lastChatIdIdx);
                                if (id.startsWith("TSK")) {
                                    continue;
                                }
                                timestamp = unreadChatCursor.getLong(lastChatTimestampIdx);
                                // A read replacement sets the unread count to 0; an unread one
                                // takes one off it, so a stored count of 3 becomes 2.
                                if (unreadChatCursor.getInt(unreadChatCursor.getColumnIndex("read")) == 1) {
                                    unreadChatCount = 0;
                                } else {
                                    unreadChatCount--;
                                }
                                lastChatId = unreadChatCursor.getString(lastChatIdIdx);
                                lastChatText = unreadChatCursor.getString(lastChatTextIdx);
                                oldMessageStatus = unreadChatCursor.getInt(lastChatLoggedIdx);
                                break;
                            }
                        }
                        if (unreadChatCursor != null) {
                            unreadChatCursor.close();
                        }
                    }

                    // These values must be put before populateInboxValues, which reads
                    // business_unread_chats, last_chat_id and last_chat_text back out of the same
                    // ContentValues.
                    inboxTupleValues.put("business_unread_chats", unreadChatCount);
                    inboxTupleValues.put("last_chat_id", lastChatId);
                    inboxTupleValues.put("last_chat_text", lastChatText);
                    inboxTupleValues.put("last_chat_timestamp", timestamp);
                    inboxTupleValues.put("last_chat_message_status", toMessageStatus(oldMessageStatus));

                    // Gets the legacy status, not the converted one, because populateInboxValues
                    // compares it with the legacy code 3.
                    populateInboxValues(inboxTupleValues, context, oldMessageStatus);

                    db.insert("inbox", null, inboxTupleValues);
                }
            }
            oldInboxCursor.close();
        }
    }

    /**
     * Creates tasks and copies each FAQ_TABLE row, renaming task_list_priority to
     * tasklist_priority. business_via_name comes from the map migrateBusinesses filled and is null
     * for an absent business id. FAQ columns such as cities, is_eligible and icon_name are not
     * carried over. id is the INTEGER PRIMARY KEY, and insert returns -1 rather than throwing on a
     * repeated id, so such a row is left out.
     */
    public static void migrateTasks(SQLiteDatabase db, SparseArray<String> businessViaNameSparseArray) {
        db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY, active INTEGER DEFAULT 0, business_id INTEGER DEFAULT 0, business_via_name TEXT , business_name TEXT , icon_url TEXT , created_at TEXT, form_id INTEGER, is_taskbox_supported INTEGER, is_tasklist_supported INTEGER, modified_at TEXT , location_required INTEGER, message TEXT, question TEXT, relevance INTEGER, short_hand TEXT, tasklist_priority INTEGER)");

        Cursor oldTasksCursor = queryTable(db, "FAQ_TABLE");
        if (oldTasksCursor != null) {
            if (oldTasksCursor.getCount() > 0) {
                int idIndex = oldTasksCursor.getColumnIndex("_id");
                int activeIndex = oldTasksCursor.getColumnIndex("active");
                int businessIdIndex = oldTasksCursor.getColumnIndex("business_id");
                int businessNameIndex = oldTasksCursor.getColumnIndex("business_name");
                int createdAtIndex = oldTasksCursor.getColumnIndex("created_at");
                int formIdIndex = oldTasksCursor.getColumnIndex("form_id");
                int iconUrlIndex = oldTasksCursor.getColumnIndex("icon_url");
                int isTaskBoxSupportIndex = oldTasksCursor.getColumnIndex("is_taskbox_supported");
                int isTasklistSupportIndex = oldTasksCursor.getColumnIndex("is_tasklist_supported");
                int isLocationRequiredIndex = oldTasksCursor.getColumnIndex("location_required");
                int modifiedAtIndex = oldTasksCursor.getColumnIndex("modified_at");
                int messageIndex = oldTasksCursor.getColumnIndex("message");
                int questionIndex = oldTasksCursor.getColumnIndex("question");
                int relevanceIndex = oldTasksCursor.getColumnIndex("relevance");
                int shortHandIndex = oldTasksCursor.getColumnIndex("short_hand");
                int taskListPriorityIndex = oldTasksCursor.getColumnIndex("task_list_priority");

                while (oldTasksCursor.moveToNext()) {
                    ContentValues taskTupleValues = new ContentValues();
                    int businessId = oldTasksCursor.getInt(businessIdIndex);
                    taskTupleValues.put("id", oldTasksCursor.getInt(idIndex));
                    taskTupleValues.put("active", oldTasksCursor.getInt(activeIndex));
                    taskTupleValues.put("business_id", businessId);
                    taskTupleValues.put("business_via_name", businessViaNameSparseArray.get(businessId));
                    taskTupleValues.put("business_name", oldTasksCursor.getString(businessNameIndex));
                    taskTupleValues.put("created_at", oldTasksCursor.getString(createdAtIndex));
                    taskTupleValues.put("form_id", oldTasksCursor.getLong(formIdIndex));
                    taskTupleValues.put("icon_url", oldTasksCursor.getString(iconUrlIndex));
                    taskTupleValues.put("is_taskbox_supported", oldTasksCursor.getInt(isTaskBoxSupportIndex));
                    taskTupleValues.put("is_tasklist_supported", oldTasksCursor.getInt(isTasklistSupportIndex));
                    taskTupleValues.put("location_required", oldTasksCursor.getInt(isLocationRequiredIndex));
                    taskTupleValues.put("modified_at", oldTasksCursor.getString(modifiedAtIndex));
                    taskTupleValues.put("message", oldTasksCursor.getString(messageIndex));
                    taskTupleValues.put("question", oldTasksCursor.getString(questionIndex));
                    taskTupleValues.put("relevance", oldTasksCursor.getInt(relevanceIndex));
                    taskTupleValues.put("short_hand", oldTasksCursor.getString(shortHandIndex));
                    taskTupleValues.put("tasklist_priority", oldTasksCursor.getInt(taskListPriorityIndex));

                    db.insert("tasks", null, taskTupleValues);
                }
            }
            oldTasksCursor.close();
        }
    }

    /**
     * Selects every row and column of the named table, unordered. Callers use it to read whole
     * legacy tables and, through getColumnIndex, to learn their columns. A table that does not
     * exist makes the query throw SQLiteException.
     */
    public static Cursor queryTable(SQLiteDatabase db, String tableName) {
        String where = null;
        String[] whereArgs = null;
        String[] columns = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        return db.query(tableName, columns, where, whereArgs, groupBy, having, orderBy);
    }

    /**
     * Runs on the singleton's writable database, opening or upgrading it on first use, and returns
     * the number of rows changed.
     */
    public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getInstance().getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Uses getWritableDatabase even for reads, so the first call may trigger onCreate or
     * onUpgrade; the caller owns the returned cursor and must close it.
     */
    public static Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return getInstance().getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Step 43 first marks every chat whose type is 17 or 10 as inactive; String.format only
     * inlines the column name twice, giving type = 17 or type = 10. use_offline_model is then
     * added only if missing. Tables built by migrateBusinesses or recreateAllTables already have
     * it, and an unconditional ALTER would fail as a duplicate column.
     */
    public void addOfflineModelColumn(SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("active", 0);
        db.update("chats", contentValues, String.format(Locale.ENGLISH, "%s = 17 or %s = 10", "type", "type"), null);

        Cursor cursor = db.query("businesses", null, null, null, null, null, null);
        int colIndex = cursor.getColumnIndex("use_offline_model");
        cursor.close();
        if (colIndex == -1) {
            // Changing schema for businesses table
            String alterTempInstallationModelQuery = "ALTER TABLE businesses ADD COLUMN use_offline_model INTEGER default 0";
            db.execSQL(alterTempInstallationModelQuery);
        }
    }

    /**
     * Step 38 probes only hide_branding and adds it together with branding_url, so it assumes both
     * columns are present or both absent. A table built by migrateBusinesses has both, so the step
     * changes nothing there.
     */
    public void addBrandingColumns(SQLiteDatabase db) {
        Cursor cursor = db.query("businesses", null, null, null, null, null, null);
        int colIndex = cursor.getColumnIndex("hide_branding");
        cursor.close();
        if (colIndex == -1) {
            // Changing schema for businesses table
            String addIsHideBrandingQuery = "ALTER TABLE businesses ADD COLUMN hide_branding INTEGER default 0";
            db.execSQL(addIsHideBrandingQuery);
            String addBrandingURLQuery = "ALTER TABLE businesses ADD COLUMN branding_url TEXT";
            db.execSQL(addBrandingURLQuery);
        }
    }

    /**
     * Writes the fixed date 2010-01-01 into the given column of every row; an empty table is left
     * as it is.
     */
    private void resetModifiedAt(SQLiteDatabase db, String modifiedAtColumnName, String tableName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(modifiedAtColumnName, "2010-01-01");
        db.update(tableName, contentValues, null, null);
    }

    /**
     * Step 41 checks each of the three columns against one probe cursor taken before any ALTER, so
     * a table with only some of them gains just the missing ones. Existing rows get language_code
     * en and both names English, and then modified_at is reset on every business.
     */
    public void addLanguageColumns(SQLiteDatabase db) {
        Cursor cursor = db.query("businesses", null, null, null, null, null, null);
        if (cursor.getColumnIndex("language_code") == -1) {
            String addLanguageCodeColumn = "ALTER TABLE businesses ADD COLUMN language_code TEXT default 'en'";
            db.execSQL(addLanguageCodeColumn);
        }
        if (cursor.getColumnIndex("language_name") == -1) {
            String addLanguageNameColumn = "ALTER TABLE businesses ADD COLUMN language_name TEXT default 'English'";
            db.execSQL(addLanguageNameColumn);
        }
        if (cursor.getColumnIndex("language_native_name") == -1) {
            String addLanguageNativeNameColumn = "ALTER TABLE businesses ADD COLUMN language_native_name TEXT default 'English'";
            db.execSQL(addLanguageNativeNameColumn);
        }
        cursor.close();
        resetModifiedAt(db,
                "modified_at",
                "businesses");
    }

    /**
     * Step 42 deletes the chats whose body is exactly {taskbox}; a body with any extra characters
     * is kept.
     */
    public void deleteTaskboxChats(SQLiteDatabase db) {
        String selection = "body = '{taskbox}'";
        db.delete("chats",
                selection,
                null);
    }

    /**
     * Empties the five tables onCreate builds but keeps their schemas. It goes through the
     * singleton, so init must have run. The deletes run as separate statements unless the caller
     * wraps them with beginTransaction and endTransaction.
     */
    public void clearFormsAndBusinesses() {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        db.delete("FORMS_TABLE", null, null);
        db.delete("FORMFIELDS_TABLE", null, null);
        db.delete("businesses", null, null);
        db.delete("chats", null, null);
        db.delete("tasks", null, null);
    }

    /**
     * Drops the five tables onCreate builds. The stored version stays as it is, and
     * SQLiteOpenHelper runs onCreate only for version 0, so reopening the database does not
     * recreate them.
     */
    public void dropLegacyTables() {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS FORMS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS FORMFIELDS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS businesses");
        db.execSQL("DROP TABLE IF EXISTS chats");
        db.execSQL("DROP TABLE IF EXISTS tasks");
    }

    /**
     * Step 39. When the extension API reports it is present, it gets a cursor of active
     * businesses, only if there is at least one, and a cursor over the whole reminders table.
     * inbox, banners and reminders are then dropped whether or not an extension was there. active
     * LIKE '1' matches both the integer 1 and the text '1', since LIKE compares text.
     */
    public void migrateExtensionData(SQLiteDatabase db) {
        ExtensionApi extensionApi = WelraroSingleton.INSTANCE.getExtensionApi();
        if (!extensionApi.isNull()) {
            String selection = "active LIKE '1'";
            Cursor cursor = db.query("businesses", null, selection, null, null, null, null);
            int count = cursor.getCount();
            if ( count > 0) {
                extensionApi.insertOrUpdateInbox(cursor);
            }
            cursor.close();
            extensionApi.insertOrUpdateReminder(queryTable(db,"reminders"));
        }
        db.execSQL("DROP TABLE IF EXISTS inbox");
        db.execSQL("DROP TABLE IF EXISTS banners");
        db.execSQL("DROP TABLE IF EXISTS reminders");
    }

    /**
     * Maps legacy logged codes: 2 to SENDING, 0 to FAILED, and 1 or 3 to SENT. Any other code,
     * such as 5 or -1, maps to UNKNOWN.
     */
    private static int toMessageStatus(int oldMessageStatus) {
        int newMessageStatus = ChatModel.MessageStatus.UNKNOWN.getStatus();
        if (oldMessageStatus == 2) {
            newMessageStatus = ChatModel.MessageStatus.SENDING.getStatus();
        } else if (oldMessageStatus == 0) {
            newMessageStatus = ChatModel.MessageStatus.FAILED.getStatus();
        } else if (oldMessageStatus == 1 || oldMessageStatus == 3) {
            newMessageStatus = ChatModel.MessageStatus.SENT.getStatus();
        }
        return newMessageStatus;
    }

    /**
     * Builds the filter with String.format from two numbers; for business 7 and timestamp 1500 it
     * gives business = 7 AND is_inactive = 0 AND timestamp < 1500. Rows come ordered by sort_id
     * and then timestamp, newest first, capped at ten by the limit argument. The read flag is not
     * part of the filter; migrateInbox checks it on the row it picks.
     */
    private static Cursor queryUnreadChats(SQLiteDatabase db, int businessId, Long timestamp) {
        String unreadChatSelection = String.format(Locale.ENGLISH, "%s = %d AND %s = 0 AND timestamp < %d",
                "business",
                businessId,
                "is_inactive",
                timestamp);

        String[] unreadChatColumns = null;

        String unreadChatSelectionArgs[] = null;
        String unreadChatGroupBy = null;
        String unreadChatHaving = null;
        String unreadChatOrderBy = "sort_id DESC, timestamp DESC";
        String maxUnreadChats = "10";

        return db.query("CHAT_TABLE",
                unreadChatColumns,
                unreadChatSelection,
                unreadChatSelectionArgs,
                unreadChatGroupBy,
                unreadChatHaving,
                unreadChatOrderBy,
                maxUnreadChats);
    }

    /**
     * Fills the remaining inbox columns through ChatHelper from values migrateInbox has already
     * put. business_unread_chats must be present, or getAsInteger returns null and unboxing it
     * throws. A body IOUtils accepts as HSL JSON is deserialized into a smart action model, and
     * other text is parsed into actions first. hasLastChat is false only for legacy status 3, and
     * unreadMessages is true for any count above 0.
     */
    private static void populateInboxValues(ContentValues inboxTupleValues, Context context, int oldMessageStatus) {
        int unreadChatCount = inboxTupleValues.getAsInteger("business_unread_chats");
        String lastChatId = inboxTupleValues.getAsString("last_chat_id");
        String lastChatText = inboxTupleValues.getAsString("last_chat_text");

        boolean unreadMessages = unreadChatCount > 0;
        boolean hasLastChat = oldMessageStatus != 3;

        if (IOUtils.isJsonHslSupported(lastChatText)) {
            BaseSmartActionModel baseSmartActionModel = SmartActionUtils.deserializeSmartAction(AppConfig.getInstance().getGson(), lastChatText);
            ChatHelper.putHslLastChat(inboxTupleValues, baseSmartActionModel, unreadMessages);
        } else {
            List<String> actions = SmartActionsHelper.parseActions(lastChatText);
            ChatHelper.putLastChatValues(actions, inboxTupleValues, lastChatText, unreadMessages, context, hasLastChat);
        }
    }

    /**
     * For an HSL JSON body, the code sets is_hsl, picks the type from the model's type and stores
     * the inverse of its notification-disabled flag in show_notification. A TEXT model with at
     * least one quick reply becomes HSL_TEXT_QR, and a CAROUSEL without items gets no type. Any
     * other body is parsed into actions. A recognised action key wins; otherwise the first action
     * is matched against FORM, IMAGE, CARD, EMOTICON and FEEDBACKGIVEN, in that order. An
     * unmatched body keeps the default type 0.
     */
    private static void setChatType(ContentValues contentValues, String message, String chatId) {
        if (IOUtils.isJsonHslSupported(message)) {
            contentValues.put("is_hsl", true);
            BaseSmartActionModel baseSmartActionModel = SmartActionUtils.deserializeSmartAction(AppConfig.getInstance().getGson(), message);
            switch (baseSmartActionModel.getType()) {
                case TEXT:
                    List<Actionable> quickReplies = SmartActionUtils.getQuickReplies(baseSmartActionModel);
                    if (quickReplies != null && quickReplies.size() > 0) {
                        contentValues.put("type", ChatModel.ChatType.HSL_TEXT_QR.getType());
                    } else {
                        contentValues.put("type", ChatModel.ChatType.HSL_TEXT.getType());
                    }
                    break;
                case RECEIPT:
                    contentValues.put("type", ChatModel.ChatType.HSL_RECEIPT.getType());
                    break;
                case BUTTON:
                    contentValues.put("type", ChatModel.ChatType.HSL_SMART_ACTION_BUTTON.getType());
                    break;
                case TAB_LIST:
                    contentValues.put("type", ChatModel.ChatType.HSL_TAB_LIST.getType());
                    break;
                case CAROUSEL:
                    List<CarouselItem> carouselItems = SmartActionUtils.getCarouselItems(baseSmartActionModel);
                    if (carouselItems != null && carouselItems.size() > 0) {
                        contentValues.put("type", ChatModel.ChatType.HSL_CAROUSEL.getType());
                        contentValues.put("gogo_message_type", Constants.CAROUSEL_MESSAGE_TYPE);
                    }
                    break;
                case SILENT:
                    contentValues.put("type", ChatModel.ChatType.HSL_SILENT.getType());
                    break;
                default:
                    break;
            }
            contentValues.put("show_notification", !baseSmartActionModel.isNotificationDisabled());
        } else {
            List<String> actions = SmartActionsHelper.parseActions(message);
            if (actions != null && actions.size() > 0) {
                String firstAction = actions.get(0);
                String actionKey = SmartActionsHelper.findActionKey(message);
                if (actionKey != null) {
                    if (actionKey.equals(SmartActionsHelper.Actions.PAYMENT.key)) {
                        contentValues.put("type", ChatModel.ChatType.SMART_ACTION_PAYMENT.getType());
                    } else {
                        contentValues.put("type", ChatModel.ChatType.SMART_ACTION.getType());
                    }
                } else if (SmartActionsHelper.Actions.FORM.match(firstAction)) {
                    // A form action stores its second element as form_id, so parseActions must
                    // return at least two entries for a form.
                    contentValues.put("form_id", actions.get(1));
                    contentValues.put("gogo_message_type", Constants.FORM_MESSAGE_TYPE);
                    contentValues.put("type", ChatModel.ChatType.FORM.getType());
                } else if (SmartActionsHelper.Actions.IMAGE.match(firstAction)) {
                    contentValues.put("type", ChatModel.ChatType.IMAGE.getType());
                } else if (SmartActionsHelper.Actions.CARD.match(firstAction)) {
                    contentValues.put("type", ChatModel.ChatType.CARD.getType());
                } else if (SmartActionsHelper.Actions.EMOTICON.match(firstAction)) {
                    contentValues.put("type", ChatModel.ChatType.EMOTICON.getType());
                } else if (SmartActionsHelper.Actions.FEEDBACKGIVEN.match(firstAction)) {
                    contentValues.put("type", ChatModel.ChatType.FEEDBACK_GIVEN.getType());
                }
            }
        }
    }

    /**
     * Step 36, where order matters: is_sponsored_business must exist on BusinessesInfo before
     * recreateBusinessesInfo selects it. The old triggers are dropped first because createTriggers
     * mostly uses plain CREATE TRIGGER, which fails when a trigger of that name exists. The fresh
     * triggers then attach to the two rebuilt tables, and banners is created last, on its own.
     */
    void upgradeToVersion36(SQLiteDatabase db) {
        resetModifiedAt(db, "modified_at", "BusinessesInfo");
        addSponsoredBusinessColumn(db);
        dropTriggers(db);
        recreateBusinessesInfo(db);
        recreateInboxTable(db);
        createTriggers(db);
        createBannersTable(db);
    }


    /**
     * Drops by name the ten triggers createTriggers makes; IF EXISTS lets it run when some or none
     * of them exist.
     */
    private void dropTriggers(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS " + "unread_chat_insert_chat_trigger");
        db.execSQL("DROP TRIGGER IF EXISTS " + "read_chat_insert_chat_trigger");
        db.execSQL("DROP TRIGGER IF EXISTS " + "chat_deleted_trigger");
        db.execSQL("DROP TRIGGER IF EXISTS " + "chat_status_updated_trigger");
        db.execSQL("DROP TRIGGER IF EXISTS " + "chat_read_trigger");
        db.execSQL("DROP TRIGGER IF EXISTS " + "active_business_inserted_trigger_name");
        db.execSQL("DROP TRIGGER IF EXISTS " + "business_delete_trigger");
        db.execSQL("DROP TRIGGER IF EXISTS " + "business_made_inactive_trigger");
        db.execSQL("DROP TRIGGER IF EXISTS " + "business_made_active_trigger");
        db.execSQL("DROP TRIGGER IF EXISTS " + "business_other_details_trigger");
    }

    /**
     * Copies BusinessesInfo with CREATE TABLE AS SELECT, leaving out the archived column. SQLite
     * gives such a table only the selected columns and rows, with no constraints or column
     * defaults. The select needs the columns added at step 35 and by addSponsoredBusinessColumn.
     */
    private void recreateBusinessesInfo(SQLiteDatabase db) {
        String renameBusinessTableQuery = "ALTER TABLE BusinessesInfo RENAME TO " + "BusinessInfoTemp";
        db.execSQL(renameBusinessTableQuery);

        String createBusinessTableQuery = "CREATE TABLE BusinessesInfo AS SELECT _id, active, created_at, image_name, modified_at, " +
                "name, via_name, preview_text, sort_order, city_list, task_box_header, image_url, is_verified_user_required, verification_screen_message, is_sponsored_business from " +
                "BusinessInfoTemp";
        db.execSQL(createBusinessTableQuery);

        String dropTempTableQuery = "DROP TABLE IF EXISTS " + "BusinessInfoTemp";
        db.execSQL(dropTempTableQuery);
    }

    /**
     * Copies inbox_table the same way, which leaves out archived and loses the business_id primary
     * key. is_sponsored_business is then added with default 0 on every copied row, because the old
     * table lacked it and the triggers write it.
     */
    private void recreateInboxTable(SQLiteDatabase db) {
        String renameInboxTableQuery = "ALTER TABLE inbox_table RENAME TO " + "InboxTemp";
        db.execSQL(renameInboxTableQuery);

        String createInboxTableQuery = "CREATE TABLE inbox_table AS SELECT business_id, name, via_name, preview_text, image_name, image_url, " +
                "city_list, sort_order, last_chat_id, message, logged, timestamp, unread_chats_count from " + "InboxTemp";
        db.execSQL(createInboxTableQuery);

        String addSponsoredBusinessColumnQuery = "ALTER TABLE inbox_table Add Column is_sponsored_business INTEGER DEFAULT 0;";
        db.execSQL(addSponsoredBusinessColumnQuery);

        String dropTempTableQuery = "DROP TABLE IF EXISTS " + "InboxTemp";
        db.execSQL(dropTempTableQuery);
    }

    /**
     * Keeps inbox_table in step with CHAT_TABLE and BusinessesInfo inside SQLite. Inserting a chat
     * sets the business's last chat; an unread chat adds one to unread_chats_count, while a read
     * chat resets it to 0. Marking a chat read takes one off, and deleting the current last chat
     * clears it. Example: count 2, an unread insert gives 3, marking that chat read gives 2, and a
     * read insert gives 0. Business activation adds an inbox row, deactivation or deletion removes
     * it, and detail changes are copied over. The insert and delete triggers skip chat ids
     * containing TSK.
     */
    private void createTriggers(SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER IF NOT EXISTS read_chat_insert_chat_trigger AFTER INSERT ON CHAT_TABLE FOR EACH ROW WHEN  new._id NOT LIKE '%TSK%' AND new.read = 1  BEGIN  UPDATE inbox_table SET last_chat_id = new._id , message = new.message , timestamp = new.timestamp , logged = new.logged , unread_chats_count = 0  WHERE business_id = new.business ; END ");
        db.execSQL("CREATE TRIGGER unread_chat_insert_chat_trigger AFTER INSERT ON CHAT_TABLE FOR EACH ROW WHEN  new._id NOT LIKE '%TSK%'  AND new.read = 0  BEGIN  UPDATE inbox_table SET last_chat_id = new._id , message = new.message , timestamp = new.timestamp , logged = new.logged , unread_chats_count = unread_chats_count + 1  WHERE business_id = new.business ; END ");
        db.execSQL("CREATE TRIGGER chat_deleted_trigger AFTER DELETE ON CHAT_TABLE WHEN old._id NOT LIKE '%TSK%' BEGIN UPDATE inbox_table SET last_chat_id = NULL  , message = NULL  , timestamp = 0  , logged = NULL  , unread_chats_count = 0  WHERE business_id = old.business AND last_chat_id = old._id ; END ");
        db.execSQL(" CREATE TRIGGER chat_status_updated_trigger AFTER UPDATE OF _id, logged ON CHAT_TABLE BEGIN UPDATE inbox_table SET last_chat_id = new._id , logged = new.logged WHERE business_id = old.business AND last_chat_id = old._id ; END ");
        db.execSQL(" CREATE TRIGGER chat_read_trigger AFTER UPDATE OF read ON CHAT_TABLE WHEN new.read =  1 AND old.read = 0  BEGIN UPDATE inbox_table SET unread_chats_count = unread_chats_count - 1  WHERE business_id = old.business ; END ");
        db.execSQL("CREATE TRIGGER active_business_inserted_trigger_name AFTER INSERT ON BusinessesInfo WHEN new.active =  1 BEGIN INSERT INTO inbox_table ( business_id , name , via_name , preview_text , image_name , image_url , city_list , sort_order , is_sponsored_business , unread_chats_count )  VALUES (  new._id ,  new.name ,  new.via_name ,  new.preview_text ,  new.image_name ,  new.image_url ,  new.city_list ,  new.sort_order ,  new.is_sponsored_business , 0 )  ; END ");
        db.execSQL("CREATE TRIGGER business_delete_trigger AFTER DELETE ON BusinessesInfo BEGIN DELETE FROM inbox_table WHERE business_id = old._id ; END ");
        db.execSQL("CREATE TRIGGER business_made_active_trigger AFTER UPDATE OF active ON BusinessesInfo WHEN new.active = 1 AND old.active = 0 BEGIN INSERT INTO inbox_table ( business_id , name , via_name , preview_text , image_name , image_url , city_list , sort_order , is_sponsored_business , unread_chats_count )  VALUES (  new._id ,  new.name ,  new.via_name ,  new.preview_text ,  new.image_name ,  new.image_url ,  new.city_list ,  new.sort_order ,  new.is_sponsored_business , 0 )  ; END ");
        db.execSQL("CREATE TRIGGER business_made_inactive_trigger AFTER UPDATE OF active ON BusinessesInfo WHEN new.active = 0 AND old.active = 1  BEGIN DELETE FROM inbox_table WHERE business_id = old._id ; END");
        db.execSQL(" CREATE TRIGGER business_other_details_trigger AFTER UPDATE OF name , via_name , preview_text , image_name, image_url , city_list , sort_order , is_sponsored_business ON BusinessesInfo BEGIN UPDATE inbox_table SET business_id = new._id , name = new.name , via_name = new.via_name , preview_text = new.preview_text , image_name = new.image_name , image_url = new.image_url , city_list = new.city_list , sort_order = new.sort_order , is_sponsored_business = new.is_sponsored_business WHERE business_id = old._id ; END ");
    }

    /**
     * Drops and recreates banners empty; step 39 drops the table again.
     */
    private void createBannersTable(SQLiteDatabase db) {
        String dropBannerTableQuery = "DROP TABLE IF EXISTS banners";
        db.execSQL(dropBannerTableQuery);

        String createBannersTableQuery = " CREATE TABLE banners ( banner_id INTEGER PRIMARY KEY" +
                ", banner_name TEXT" + ", modified_at TEXT" +
                ", business_id INTEGER" + ", banner_image TEXT" +
                ", actionables TEXT" + ", business_name TEXT" +
                ", via_name TEXT" + ", priority INTEGER" +
                ", banner_type INTEGER" +
                "  )";
        db.execSQL(createBannersTableQuery);
    }

    /**
     * Adds the column without probing first; step 36 runs it once, before the BusinessesInfo copy
     * that selects it.
     */
    private void addSponsoredBusinessColumn(SQLiteDatabase db) {
        String addSponsoredBusinessColumnQuery = "ALTER TABLE BusinessesInfo Add Column is_sponsored_business INTEGER DEFAULT 0;";
        db.execSQL(addSponsoredBusinessColumnQuery);
    }

    /**
     * Step 34; migrateChats later reads is_inactive to set active, and queryUnreadChats filters on
     * it.
     */
    private void addInactiveColumnToChat(SQLiteDatabase db) {
        String addInactiveChatColumnQuery = "ALTER TABLE CHAT_TABLE Add Column is_inactive INTEGER DEFAULT 0";
        db.execSQL(addInactiveChatColumnQuery);
    }

    /**
     * Step 33 drops and recreates reminders empty. At step 39 its rows go to the extension API, if
     * one is present, and the table is dropped.
     */
    private void createRemindersTable(SQLiteDatabase db) {
        String dropReminderTableQuery = "DROP TABLE IF EXISTS reminders";
        db.execSQL(dropReminderTableQuery);

        String db_reminders = "CREATE TABLE reminders" +
                " (_id INTEGER PRIMARY KEY" + "," +
                "type" + "," +
                "active INTEGER DEFAULT 1 " + "," +
                "cron_pattern" + "," +
                "readable_cron_pattern" + "," +
                "display_title" + "," +
                "display_subtitle" + "," +
                "display_image_url" + "," +
                "via_name" + "," +
                "will_receive_call INTEGER DEFAULT 1 " + "," +
                "allow_snooze INTEGER DEFAULT 0 " + "," +
                "allow_cancel INTEGER DEFAULT 0 " + "," +
                "allow_repeat INTEGER DEFAULT 0 " + "," +
                "is_hourly_recurring INTEGER DEFAULT 0 " + "," +
                "is_daily_recurring INTEGER DEFAULT 0 " + "," +
                "snooze_options" + "," +
                "call_status TEXT DEFAULT NOT_INITIATED " + "," +
                "next_reminder_time" + "," +
                "end_time" + "," +
                "base_start_time" + "," +
                "audio_message_url" + "," +
                "call_timeout INTEGER NOT NULL DEFAULT 30" + ")";
        db.execSQL(db_reminders);
    }

    /**
     * Step 25 builds the form tables empty, in the same layout onCreate uses, options_shorthands
     * and options_group_mapping included.
     */
    private void createFormTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS FORMS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS FORMFIELDS_TABLE");
        db.execSQL("CREATE TABLE FORMS_TABLE(id, active, title, subtitle, created_at, modified_at, auto_open)");
        db.execSQL("CREATE TABLE FORMFIELDS_TABLE(id, form_id, active, hint, TYPE, SEARCH_SOURCE, created_at, modified_at, auto_fill_source, keyboard_type, OPTIONS, options_shorthands, options_group_mapping, ICON, order_in_form, AUTO_FILL, search_placeholder, KEY)");
    }

    /**
     * Replaces BusinessesInfo with the early layout and removes SupportedInfo, discarding the rows
     * of both. onUpgrade calls it at steps 4, 13 and 25, so a database that starts at 3 passes
     * through it three times.
     */
    private void recreateBusinessesInfoTable(SQLiteDatabase db) {
        //Deleting BusinessInfo and SupportedInfo
        String dropBusinessesQuery = "DROP TABLE IF EXISTS BusinessesInfo";
        db.execSQL(dropBusinessesQuery);

        String dropSupportedQuery = "DROP TABLE IF EXISTS SupportedInfo";
        db.execSQL(dropSupportedQuery);

        db.execSQL("CREATE TABLE BusinessesInfo(_id, active, android_recommended, category, country_code, created_at, " +
                "email, facebook, favorite, image_name, location, " +
                "modified_at, name, phone_number, resource_uri, twitter, " +
                "website, via_name, xmpp_handle, preview_text, supported, hex_color)");
    }

    /**
     * Drops FAQ_TABLE and builds it empty in the same final layout that rebuildFaqTable produces.
     */
    private void createFaqTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS FAQ_TABLE");
        db.execSQL("CREATE TABLE FAQ_TABLE(_id, business_id, business_name, active, created_at, modified_at, " +
                "question, relevance, resource_uri, message, cities, form_id, " +
                "is_eligible, short_hand, icon_name, icon_url, location_required," +
                "is_taskbox_supported,is_tasklist_supported,task_list_priority)");
    }

    /**
     * Step 28 adds an untyped image_url to BusinessesInfo when the probe cursor lacks it. Any
     * exception, not only SQLiteException, is logged, and the upgrade continues.
     */
    private void addImageUrlColumn(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("BusinessesInfo",
                    null,
                    null,
                    null,
                    null, null,
                    null);
            if (cursor != null && cursor.getColumnIndex("image_url") == -1) {
                String addImageUrlColumnQuery = "ALTER TABLE BusinessesInfo Add Column image_url";
                db.execSQL(addImageUrlColumnQuery);
            }
        } catch (Exception e) {
            AnalyticUtils.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Step 44, the last one, adds config with default {} when missing. It then resets modified_at
     * on every business and sets the stored last business sync time to 0.
     */
    public void addConfigColumn(SQLiteDatabase db) {
        Cursor cursor = db.query("businesses", null, null, null, null, null, null);
        int colIndex = cursor.getColumnIndex("config");
        cursor.close();
        if (colIndex == -1) {
            // Changing schema for businesses table
            String addConfigQuery = "ALTER TABLE businesses ADD COLUMN config TEXT DEFAULT '{}'";
            db.execSQL(addConfigQuery);
        }

        resetModifiedAt(db,
                "modified_at",
                "businesses");

        // Reset last sync time for businesses
        PrefUtils.setLastBusinessDataSyncTime(context , 0);
    }

    /**
     * Step 29 rebuilds BusinessesInfo first and then drops CATEGORY_TABLE if present.
     */
    private void dropCategoryTable(SQLiteDatabase db) {
        rebuildBusinessesInfoWithoutSponsored(db);
        db.execSQL("DROP TABLE IF EXISTS CATEGORY_TABLE");
    }

    /**
     * Step 27. The plain CREATE INDEX fails if business_index already exists or CHAT_TABLE is
     * missing; either failure is logged and the upgrade carries on. The index goes away with
     * CHAT_TABLE when dropTables runs.
     */
    private void createBusinessIndex(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE INDEX business_index ON CHAT_TABLE ( business ) ");
        } catch (Exception e) {
            // Failure is only logged
            AnalyticUtils.logException(e);
        }
    }

    /**
     * Fallback after repeated v38 failures. It drops whatever new tables the failed attempt left
     * and recreates businesses, inbox, chats and tasks empty in their final layouts. It also
     * zeroes the stored business and task sync times and starts the business and task sync through
     * SyncManager. The legacy tables still exist at this point; migrateV38 drops them right after.
     */
    private void recreateAllTables(SQLiteDatabase db, Context context) {
        db.execSQL("DROP TABLE IF EXISTS businesses");
        db.execSQL("DROP TABLE IF EXISTS inbox");
        db.execSQL("DROP TABLE IF EXISTS chats");
        db.execSQL("DROP TABLE IF EXISTS tasks");

        db.execSQL("CREATE TABLE businesses (id INTEGER NOT NULL, active INTEGER DEFAULT 0, created_at, image_url,  modified_at, name NOT NULL, sort_order INTEGER , hide_branding INTEGER , preview_text, task_box_header, branding_url TEXT, is_sponsored_business INTEGER, use_offline_model INTEGER, via_name TEXT PRIMARY KEY,language_code TEXT,language_name TEXT,config TEXT DEFAULT '{}',language_native_name TEXT)");
        db.execSQL("CREATE TABLE inbox ( business_id INTEGER, business_name TEXT,business_via_name TEXT PRIMARY KEY, business_preview_text TEXT, business_is_sponsored INTEGER, business_image_url TEXT, business_order INTEGER, business_unread_chats INTEGER, last_chat_id INTEGER, last_chat_text TEXT, last_chat_message_status INTEGER, last_chat_timestamp TEXT, last_chat_has_image INTEGER DEFAULT 0, last_chat_image_url TEXT)");
        db.execSQL("CREATE TABLE chats (id INTEGER,active INTEGER DEFAULT 1,agent_name TEXT,body TEXT,business_id INTEGER,business_via_name TEXT,business_name TEXT,created_at TEXT,direction INTEGER,gogo_message_type INTEGER DEFAULT -1,form_id INTEGER,modified_at TEXT,sort_id INTEGER,type INTEGER DEFAULT 0,has_read INTEGER,message_status INTEGER,show_notification INTEGER DEFAULT 1,is_hsl INTEGER DEFAULT 0,payment_completed INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY, active INTEGER DEFAULT 0, business_id INTEGER DEFAULT 0, business_via_name TEXT , business_name TEXT , icon_url TEXT , created_at TEXT, form_id INTEGER, is_taskbox_supported INTEGER, is_tasklist_supported INTEGER, modified_at TEXT , location_required INTEGER, message TEXT, question TEXT, relevance INTEGER, short_hand TEXT, tasklist_priority INTEGER)");

        // Reset last sync time for businesses, tasks
        PrefUtils.setLastBusinessDataSyncTime(context , 0);
        PrefUtils.setLastTasksDataSyncTime(context , 0);


        SyncManager
                .runSyncTasks(null, SyncManager.SyncType.BUSINESS, SyncManager.SyncType.TASK);
    }
}
