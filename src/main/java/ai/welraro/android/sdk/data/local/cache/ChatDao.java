/*
 * Reads and writes chat messages in the SQLite "chats" table through the shared DatabaseHelper
 * connection, and keeps an in-memory map from business id to the highest sort_id it has seen. save
 * and updateChat pass each written message's sort_id to rememberSortId, so getLastSortId can often
 * answer without a query. The list queries filter on business_id and active = 1 and order by
 * sort_id, then rowid, both descending, so the newest rows come first. toChatList turns a cursor
 * into Chat wrappers and closes it. The remaining methods count rows or run a single update or
 * delete to mark rows inactive, mark them read, or remove them.
 */
package ai.welraro.android.sdk.data.local.cache;

import ai.welraro.android.sdk.data.local.db.ChatTable;
import ai.welraro.android.sdk.data.local.db.DatabaseHelper;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data access object for {@link ai.welraro.android.sdk.data.local.models.ChatModel}s
 */

public final class ChatDao {

    /**
     * Projection shared by queryChatCursor, queryById, getSubsequentChats and getChatsAfter; it
     * names the implicit rowid so those cursors also carry the SQLite row key.
     */
    private static final String[] columns = {
            "id",
            "active",
            "agent_name",
            "body",
            "business_id",
            "business_name",
            "business_via_name",
            "created_at",
            "direction",
            "gogo_message_type",
            "form_id",
            "modified_at",
            "sort_id",
            "type",
            "has_read",
            "message_status",
            "show_notification",
            "is_hsl",
            "payment_completed",
            "rowid"};

    /**
     * Created on the first getInstance call and reused after that, so sortIdCache is shared by
     * every caller.
     */
    private static ChatDao instance;

    /**
     * Used to maintain the mapping of a businessId with the latest sortId.
     */
    private SparseIntArray sortIdCache;

    private ChatDao() {
        sortIdCache = new SparseIntArray();
    }

    public static ChatDao getInstance() {
        if (instance == null) {
            instance = new ChatDao();
        }
        return instance;
    }

    /**
     * Saves the given {@link ChatModel} to the local cache
     */
    void save(ChatModel chat, boolean isIncoming) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = ChatTable.toContentValues(chat);

        // Incoming messages are always inserted; any other message is first tried as an update and
        // is inserted only when no row matched its rowid and business_via_name. With
        // CONFLICT_REPLACE, a row that clashes on a unique constraint is deleted and the new row
        // takes its place under a new rowid.
        if (isIncoming || updateChat(chat) == 0) {
            long rowId = db.insertWithOnConflict("chats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // The new rowid is stored back on the model, so later updateChat, deactivateChat and
            // deleteChat calls find this row.
            chat.setRowId(rowId);
            rememberSortId(chat.getBusinessId(), chat.getSortId());
        }
    }

    /**
     * Get the latest message from the given business
     *
     * @return sortId of the last message as an integer
     */
    public int getLastSortId(int businessId) {
        // indexOfKey is checked because SparseIntArray.get returns 0 for a missing key, which
        // would look the same as a stored sort_id of 0.
        if (sortIdCache.indexOfKey(businessId) >= 0) {
            return sortIdCache.get(businessId);
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String[] columns = {"sort_id"};
        String selection = String.format(Locale.ENGLISH, "%s = %d", "business_id", businessId);
        // Sorting by sort_id descending and then by rowid descending puts the highest sort_id
        // first and breaks ties in favour of the later insert; only the first row is read.
        String orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", "sort_id", "rowid");

        Cursor cursor = null;
        try {
            cursor = db.query("chats", columns, selection, null, null, null, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                int sortId = cursor.getInt(0);
                // Memoised here, so later calls skip the query; the value only goes up again
                // through rememberSortId.
                sortIdCache.put(businessId, sortId);

                return sortId;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A business with no rows gives 0, and nothing is cached, so the next call queries again.
        return 0;
    }

    /**
     * Counts the number of active chats for given {@code businessId}
     */
    public int countActiveChats(int businessId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        int count = 0;

        // count(*) always returns exactly one row, so moveToFirst followed by getInt(0) reads the
        // total, which is 0 when nothing matches.
        Cursor cursor = db.rawQuery(String.format(
                        Locale.ENGLISH,
                        "select count(*) FROM %s WHERE %s = %d AND %s = 1",
                        "chats", "business_id", businessId,
                        "active"),
                null
        );

        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Deactivates all the chats belonging to the business which are of {@link ai.welraro.android.sdk.data.local.models.ChatModel.ChatType#FORM}
     */
    @SuppressWarnings("unused")
    public void deactivateFormChats(int businessId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String whereString = String.format(
                Locale.ENGLISH,
                "%s = %d AND %s = %d",
                "business_id", businessId,
                "type", ChatModel.ChatType
                        .FORM.getType()
        );
        ContentValues values = new ContentValues();
        values.put("active", 0);

        // Only the active flag changes; FORM rows stay in the table but no longer pass the active
        // = 1 filter in the list queries.
        db.update("chats", values, whereString, null);
    }

    /**
     * Only raises the stored value. With 12 stored for a business, a call with 9 returns early, a
     * call with 15 stores 15, and a business with no key present stores whatever it is given.
     */
    private void rememberSortId(int businessId, int sortId) {
        if (sortIdCache.indexOfKey(businessId) != -1 &&
                sortIdCache.get(businessId) > sortId) {
            return;
        }
        sortIdCache.put(businessId, sortId);
    }

    /**
     * Update the given chat
     *
     * @return number of rows updated
     */
    int updateChat(ChatModel chat) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = ChatTable.toContentValues(chat);

        // Remembered before the update runs, so the memo advances even when no row matches and
        // save then inserts the message instead.
        rememberSortId(chat.getBusinessId(), chat.getSortId());
        // Both rowid and business_via_name must match; a model whose rowid matches no row makes
        // this return 0, which is what sends save down its insert path.
        return db.update("chats", values, "rowid = " + chat.getRowId() + " AND business_via_name = ?",
                new String[]{String.valueOf(chat.getBusinessViaName())});
    }

    /**
     * Deactivate the given chat
     */
    @SuppressWarnings("unused")
    void deactivateChat(ChatModel chat) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        String where = String.format(Locale.ENGLISH, "%s LIKE '%s'", "rowid", chat.getRowId());

        // Rows with active set to 0 drop out of queryChatCursor, getChatsAfter, getSubsequentChats
        // and countActiveChats, which all require active = 1.
        values.put("active", 0);
        db.update("chats", values, where, null);
    }

    /**
     * Deactivates the chats with the given {@code businessViaName}
     */
    @SuppressWarnings("unused")
    void deactivateByBusinessViaName(SQLiteDatabase db, String businessViaName) {
        // Uses the database handle passed in by the caller rather than fetching one from
        // DatabaseHelper.
        ContentValues values = new ContentValues();
        values.put("active", 0);
        db.update("chats", values, String.format(Locale.ENGLISH, "%s = ?", "business_via_name"),
                new String[]{String.valueOf(businessViaName)});
    }

    /**
     * The has_read = 0 condition leaves rows that are already read untouched, so the returned
     * value counts only rows that switched from unread to read.
     */
    int markReadByBusinessViaName(SQLiteDatabase db, String businessViaName) {
        ContentValues values = new ContentValues();
        values.put("has_read", 1);
        return DatabaseHelper.update("chats",
                values,
                "has_read = 0 AND business_via_name = ?",
                new String[]{String.valueOf(businessViaName)});
    }

    /**
     * Query chats belonging to given business
     *
     * @return Cursor for query
     */
    public Cursor queryChatCursor(int businessId, Long beforeTime, Integer limit) {
        // A null beforeTime lists every active chat of the business; otherwise only rows with
        // created_at strictly below it are listed. For example, beforeTime 1000 with limit 20
        // gives at most 20 active rows older than 1000, newest first. A null limit adds no LIMIT
        // clause. The caller owns the returned cursor and must close it.
        String orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", "sort_id", "rowid");
        String selection = null;
        if (beforeTime == null) {
            selection = String.format(Locale.ENGLISH,
                "%s = %d AND %s = 1",
                "business_id", businessId,
                "active");
        } else {
            selection = String.format(Locale.ENGLISH,
                "%s = %d AND %s = 1 AND %s < %d",
                "business_id", businessId,
                "active", "created_at", beforeTime);
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String limitS = limit == null ? null : String.valueOf(limit);
        return db
                .query(
                        "chats",
                        columns,
                        selection,
                        null,
                        null,
                        null,
                        orderBy,
                        limitS
                );
    }

    /**
     * Marks all unread chats as read if they are more than 1 hour old
     *
     * @return number of rows updated
     */
    @SuppressWarnings("unused")
    int markOldChatsRead(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("has_read", 1);
        // created_at is divided by 1000 because it holds milliseconds, while SQLite's unixepoch
        // modifier expects seconds; any unread row created at least one hour before the current
        // UTC time is set to read.
        return db.update("chats",
                values,
                "has_read = 0 and datetime(created_at/1000, 'unixepoch' ) <= datetime('now', '-1 hours')",
                null);
    }

    /**
     * Reads the first row of queryChatCursor with limit 1, so the result is the created_at of the
     * top row by sort_id and rowid, not a MAX over created_at; it returns 0 when the business has
     * no active chats.
     */
    public long getLatestCreatedAt(int businessId) {
        Cursor cursor = null;
        try {
            cursor = queryChatCursor(businessId, null, 1);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getLong(cursor.getColumnIndex("created_at"));
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the given chat
     */
    @SuppressWarnings("unused")
    void deleteChat(ChatModel chat) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String where = String.format(Locale.ENGLISH, "%s LIKE '%s'", "rowid", chat.getRowId());

        db.delete("chats", where, null);
    }

    private Cursor queryById(long id) {
        // Matches on the id column, not rowid; chatExists closes the cursor this returns.
        String selection = String.format(Locale.ENGLISH, "%s LIKE '%s'", "id", id);
        return DatabaseHelper.query("chats",
                columns,
                selection,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Returns the active chats of a particular business, other than HSL silent ones, whose sort_id is at
     * least that of the message passed as parameter and which were created after it.
     */
    List<Chat> getSubsequentChats(ChatModel message, int businessId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // For a message with sort_id 7 and created_at 500, this keeps active rows of the business
        // with sort_id of at least 7 and created_at above 500, other than HSL_SILENT ones. The
        // strict created_at test leaves out the message's own row.
        String where = String
                .format(Locale.ENGLISH,
                        "%s = %d AND %s >= %d AND %s > %d AND %s = 1 AND %s != %d",
                        "business_id",
                        businessId,
                        "sort_id",
                        message.getSortId(),
                        "created_at",
                        message.getCreatedAt(),
                        "active",
                        "type",
                        ChatModel.ChatType.HSL_SILENT.getType());
        String orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", "sort_id", "rowid");
        return toChatList(db.query("chats", columns, where, null, null, null, orderBy));
    }

    /**
     * @return Number of unread incoming messages, not counting the HSL silent, text-QR and system-message types
     */
    public int countUnreadMessages() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        int count = 0;
        // Builds a parenthesised, comma-separated list of the three excluded type codes for the
        // NOT IN clause.
        String typeNotIn = new StringBuilder()
                .append("(").append(ChatModel.ChatType.HSL_SILENT.getType())
                .append(", ").append(ChatModel.ChatType.HSL_TEXT_QR.getType())
                .append(", ").append(ChatModel.ChatType.HSL_SYSTEM_MESSAGE.getType())
                .append(")")
                .toString();

        // direction = 0 selects the incoming messages the doc comment refers to, and has_read = 0
        // keeps only unread ones; the count covers every business.
        Cursor cursor = db.rawQuery(String.format(
                        Locale.ENGLISH,
                        "SELECT count(*) FROM %s WHERE %s = 0 AND %s = 0 AND %s NOT IN %s",
                        "chats",
                        "direction",
                        "has_read",
                        "type",
                        typeNotIn
                ),
                null
        );

        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Loops a fixed getCount times, so an empty cursor yields an empty list; the result is never
     * null, and the cursor is closed here, so callers must not use it afterwards.
     */
    private List<Chat> toChatList(Cursor cursor) {
        List<Chat> chats = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int iterator = 0; iterator < cursor.getCount(); iterator++) {
                ChatModel chatModel = new ChatModel(cursor);
                chats.add(new Chat(chatModel));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return chats;
    }

    /**
     * Finds the most recent incoming chat with a non-zero id
     *
     * @return id of that chat, or -1 if there is none
     */
    public long getLastIncomingChatId() {
        String[] columans = {"id"};

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = null;

        try {
            // rowid DESC with LIMIT 1 picks the most recently inserted incoming row; rows whose id
            // is 0 are skipped, and -1 is returned when no row qualifies.
            cursor = db.query("chats",
                    columans,
                    "direction = '0' AND id <> 0",
                    null, null, null,
                    "rowid DESC",
                    "1"
            );

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }

            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<Chat> getChatsAfter(int businessId, Long afterTime, Integer limit) {
        String orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", "sort_id", "rowid");
        // Mirrors queryChatCursor, but keeps rows created strictly after afterTime and returns
        // them as a list through toChatList instead of as an open cursor.
        String selection = String.format(Locale.ENGLISH,
                "%s = %d AND %s = 1 AND %s > %d",
                "business_id", businessId,
                "active", "created_at", afterTime);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String limitS = limit == null ? null : String.valueOf(limit);

        Cursor cursor = db.query("chats", columns, selection, null, null, null, orderBy, limitS);
        return toChatList(cursor);
    }

    public boolean chatExists(long id) {
        Cursor cursor = null;
        try {
            cursor = queryById(id);
            // A null cursor or zero matching rows means false; the finally block closes the cursor
            // on both the false and the true path.
            if (cursor == null || cursor.getCount() == 0) {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }
}
