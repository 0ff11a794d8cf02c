/*
 * Stores chat messages for businesses in one SQLite table, keyed by a string id, and builds the
 * display lists for a business's conversation. Reads go through Helper.query ordered by sort_id
 * then timestamp, and retry ordered by timestamp alone if that query throws. The cursor converters
 * fill in a missing sort id (Integer.MAX_VALUE) from the previous kept chat and write it back with
 * store(). getChatsForBusiness and getNewerChatsAfterChat return lists with the newest chat first.
 * For an active, unarchived business they can add or move a "TSK<business id>" taskbox chat, and
 * they prepend quick-reply elements when the newest chat has subtype 19.
 */
package co.welraro.sdk.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.BaseChatElement;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.EmptyChatElement;
import co.welraro.sdk.database.Helper;
import co.welraro.sdk.database.QuickReplyChatElement;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.model.TextModel;
import co.welraro.sdk.model.tabbedList.TextSmartActionData;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.DatetimeUtils;
import co.welraro.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatTable {

    private static final String BUSINESS_INDEX = "business_index";

    public static String TABLE = "CHAT_TABLE";

    public static String ID = "_id";

    public static String MESSAGE = "message";

    public static String BUSINESS = "business";

    public static String TIMESTAMP = "timestamp";

    public static String FROMTO = "fromto";

    public static String READ = "read";

    public static String LOGGED = "logged";

    public static String AGENT = "agent_id";

    public static String AGENT_NAME = "agent_name";

    public static String SORT_ID = "sort_id";

    /**
     * The column order here must match the INDEX_*_INDEX constants below (0 to 9).
     */
    public static final String[] CHAT_EVENT_PROJECTION = {
            ID,
            READ,
            BUSINESS,
            MESSAGE,
            TIMESTAMP,
            AGENT_NAME,
            AGENT,
            LOGGED,
            FROMTO,
            SORT_ID
    };

    /**
     * Columns are declared without types, so SQLite gives them no affinity and each value keeps
     * the storage class it was bound with.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE + "(" +
                    ID + ", " +
                    READ + ", " +
                    BUSINESS + ", " +
                    MESSAGE + ", " +
                    TIMESTAMP + ", " +
                    AGENT_NAME + ", " +
                    AGENT + ", " +
                    LOGGED + ", " +
                    FROMTO + ", " +
                    SORT_ID + ")";

    /**
     * Indexes the business column, which nearly every query here filters on.
     */
    public static final String CREATE_INDEX =
            "CREATE INDEX " + BUSINESS_INDEX + " ON " + TABLE + " ( " + BUSINESS + " ) ";

    /**
     * Positions of the columns within CHAT_EVENT_PROJECTION, not within the table.
     */
    public static final int INDEX_ID_INDEX = 0;

    public static final int INDEX_READ_INDEX = 1;

    public static final int INDEX_BUSINESS_INDEX = 2;

    public static final int INDEX_MESSAGE_INDEX = 3;

    public static final int INDEX_TIMESTAMP_INDEX = 4;

    public static final int INDEX_AGENT_NAME_INDEX = 5;

    public static final int INDEX_AGENT_INDEX = 6;

    public static final int INDEX_LOGGED_INDEX = 7;

    public static final int INDEX_FROMTO_INDEX = 8;

    public static final int INDEX_SORT_ID_INDEX = 9;

    /**
     * Values of the logged column: sending, sent and failed.
     */
    public static int LOG_SENDING = 2;
    public static int LOG_SENT = 1;
    public static int LOG_FAILED = 0;

    /**
     * Values of the fromto column; getLastReceivedMessageTime selects fromto = 0, the business
     * side.
     */
    public static int FROM_USER = 1;
    public static int FROM_BUSINESS = 0;

    /**
     * Rewrites the _id of the row matched by chat.id and returns the number of rows changed. The
     * match uses LIKE, which in SQLite is case-insensitive for ASCII and treats % and _ as
     * wildcards.
     */
    public static int updateID(Chat chat, String id) {
        ContentValues cv = new ContentValues();
        String selection = String.format(Locale.ENGLISH, "%s LIKE ?", ID);
        cv.put(ID, id);
        return Helper.update(TABLE, cv, selection, new String[]{String.valueOf(chat.id)});
    }

    /**
     * Overwrites every column, id included, of the row whose id equals chat.id exactly and returns
     * the changed-row count. A null chat or a chat without a business raises NullPointerException
     * before any write.
     */
    public static int update(Chat chat) throws NullPointerException {
        if (chat == null || chat.BUSINESS == null) {
            throw new NullPointerException("Malformed Chat");
        }

        String[] whereArgs = new String[1];
        whereArgs[0] = "" + chat.id;

        ContentValues cv = new ContentValues();

        cv.put(AGENT_NAME, chat.AGENT);
        cv.put(BUSINESS, chat.BUSINESS.getId());
        cv.put(FROMTO, chat.fromTo);
        cv.put(LOGGED, chat.LOGGED);
        cv.put(MESSAGE, chat.MESSAGE);
        cv.put(TIMESTAMP, chat.getTimeStamp());
        cv.put(READ, chat.READ);
        cv.put(ID, chat.id);
        cv.put(SORT_ID, chat.getSortId());

        return Helper.update(TABLE, cv, ID + " = ?", whereArgs);
    }

    public static void updateChatsAfter1Hr() {
        ContentValues cv = new ContentValues();
        cv.put(READ, 1);
        // Marks unread rows read once they are at least an hour old. The timestamp is in
        // milliseconds, so it is divided by 1000 for 'unixepoch'; for example, 7,200,000 ms
        // becomes 7200 s. 'now' is UTC in SQLite.
        Helper.update(TABLE, cv, READ + " = 0 and " + "datetime(" + ChatTable.TIMESTAMP + "/1000, 'unixepoch') <= datetime('now', '-1 hours')", null);
    }

    /**
     * Returns the first row of getUnreadHistory, which is the unread chat with the lowest sort_id
     * and then the earliest timestamp, or null when there are none.
     */
    public static Chat getLastUnreadChat(int businessId) {
        Cursor cursor = getUnreadHistory(businessId);
        Chat chat = cursor.moveToFirst() ? new Chat(cursor) : null;
        cursor.close();
        return chat;
    }

    /**
     * Writes all columns as a new row and returns Helper.insert's result; unlike update there is
     * no null check, so chat.BUSINESS must be set.
     */
    public static long insert(Chat chat) {
        ContentValues cv = new ContentValues();
        cv.put(ID, chat.id);
        cv.put(AGENT_NAME, chat.AGENT);
        cv.put(BUSINESS, chat.BUSINESS.getId());
        cv.put(FROMTO, chat.fromTo);
        cv.put(LOGGED, chat.LOGGED);
        cv.put(MESSAGE, chat.MESSAGE);
        cv.put(TIMESTAMP, chat.getTimeStamp());
        cv.put(READ, chat.READ);
        cv.put(SORT_ID, chat.getSortId());
        return Helper.insert(TABLE, cv);
    }

    /**
     * Builds Chat objects in cursor order. Exceptions are printed and the chats built so far are
     * returned.
     */
    private static List<BaseChatElement> getChatsFromCursor(Cursor cursor) {
        List<BaseChatElement> chats = new ArrayList<>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Chat chat = new Chat(cursor);
                    // Integer.MAX_VALUE marks an unset sort id. The first row gets -1 and later
                    // rows copy the previous chat's value, which is then persisted; for example,
                    // sort ids [3, MAX, MAX] become [3, 3, 3].
                    if (chat.getSortId() == Integer.MAX_VALUE) {
                        if (i == 0) {
                            chat.setSortId(-1);
                        } else {
                            // Every row is added here, so index i - 1 is always the previous row.
                            chat.setSortId(((Chat) chats.get(i - 1)).getSortId());
                        }
                        chat.store();
                    }
                    chats.add(chat);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chats;
    }

    /**
     * Like getChatsFromCursor, but empty HSL chats after the first row are left out of the result.
     * When the flag is set they are also deleted from the table.
     */
    private static List<BaseChatElement> getFilteredChatsFromCursor(Cursor cursor, boolean isEmptyHslNeedsToBeRemoved) {
        List<BaseChatElement> chats = new ArrayList<>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Chat chat = new Chat(cursor);
                    // The first chat is always kept, even if it is an empty HSL
                    if (i != 0 && chat.isEmptyHslTextType()) {
                        // Later empty HSL chats are skipped and, if requested, deleted
                        if (isEmptyHslNeedsToBeRemoved) {
                            deleteRow(chat.id);
                        }
                    } else {
                        if (chat.getSortId() == Integer.MAX_VALUE) {
                            if (i == 0) {
                                chat.setSortId(-1);
                            } else {
                                // Skipped rows make i - 1 unreliable, so the sort id comes from
                                // the last chat actually kept; for example, rows [5, emptyHsl,
                                // MAX] give the third chat 5.
                                chat.setSortId(((Chat) chats.get(chats.size() - 1)).getSortId());
                            }
                            chat.store();
                        }
                        chats.add(chat);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chats;
    }

    /**
     * Cursor must be non-null; rows are read with the Chat(cursor, true) constructor, and missing
     * sort ids are filled as in getChatsFromCursor.
     */
    private static List<Chat> getListFromCursorLegacy(Cursor cursor) {
        cursor.moveToFirst();
        List<Chat> chats = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            Chat chat = new Chat(cursor, true);
            if (chat.getSortId() == Integer.MAX_VALUE) {
                if (i == 0) {
                    chat.setSortId(-1);
                } else {
                    chat.setSortId(chats.get(i - 1).getSortId());
                }
                chat.store();
            }
            chats.add(chat);
            cursor.moveToNext();
        }
        cursor.close();
        return chats;
    }

    public static List<Chat> getAllChatsLegacy() {
        return getListFromCursorLegacy(getAllChatsAsCursorLegacy());
    }

    public static Cursor getAllChatsAsCursorLegacy() {
        // Selects rowid plus every column, newest timestamp first; the caller owns the returned
        // cursor.
        String query = String.format(Locale.ENGLISH, "select rowid, * from %s ORDER BY %s DESC", TABLE, TIMESTAMP);
        return Helper.rawQuery(query, null);
    }

    /**
     * The business id is formatted straight into the where clause. The converter persists any
     * filled-in sort ids as a side effect.
     */
    public static List<BaseChatElement> getChatHistory(int businessId, boolean shouldReturnLatestChatFirst) {
        String whereClause = String.format(Locale.ENGLISH, "%s = %d", BUSINESS, businessId);
        String orderBy;
        if (shouldReturnLatestChatFirst) {
            orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", SORT_ID, TIMESTAMP);
        } else {
            orderBy = String.format(Locale.ENGLISH, "%s, %s", SORT_ID, TIMESTAMP);
        }
        Cursor cursor;
        try {
            cursor = Helper.query(TABLE,
                    CHAT_EVENT_PROJECTION,
                    whereClause,
                    null,
                    null,
                    null,
                    orderBy);
        } catch (Exception e) {
            // Fall back to ordering by timestamp alone
            cursor = Helper.query(TABLE,
                    CHAT_EVENT_PROJECTION,
                    whereClause,
                    null,
                    null,
                    null,
                    TIMESTAMP);
        }
        return getChatsFromCursor(cursor);
    }

    public static List<BaseChatElement> getChatHistoryWithoutTaskbox(int businessId, boolean shouldReturnLatestChatFirst) {
        // The taskbox chat's id is "TSK" followed by the business id; for example, business 42
        // gives "TSK42".
        String taskboxId = String.format(Locale.ENGLISH, "TSK%d", businessId);
        String whereClause = String.format(Locale.ENGLISH, "%s = %d AND %s != '%s'", BUSINESS, businessId, ID, taskboxId);
        String orderBy;
        if (shouldReturnLatestChatFirst) {
            orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", SORT_ID, TIMESTAMP);
        } else {
            orderBy = String.format(Locale.ENGLISH, "%s, %s", SORT_ID, TIMESTAMP);
        }
        Cursor cursor;
        try {
            cursor = Helper.query(TABLE,
                    CHAT_EVENT_PROJECTION,
                    whereClause,
                    null,
                    null,
                    null,
                    orderBy);
        } catch (Exception e) {
            // Fall back to ordering by timestamp alone
            cursor = Helper.query(TABLE,
                    CHAT_EVENT_PROJECTION,
                    whereClause,
                    null,
                    null,
                    null,
                    TIMESTAMP);
        }
        return getFilteredChatsFromCursor(cursor, false);
    }

    /**
     * Returns the business's chats newest first. Empty HSL chats after the first are deleted from
     * the table and left out of the list. Taskbox handling applies only to active, unarchived
     * businesses; the quick-reply check applies to every business.
     */
    public static List<BaseChatElement> getChatsForBusiness(Business business) {
        String whereClause = String.format(Locale.ENGLISH, "%s = %d", BUSINESS, business.getId());
        String orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", SORT_ID, TIMESTAMP);
        Cursor cursor;
        try {
            cursor = Helper.query(TABLE,
                    CHAT_EVENT_PROJECTION,
                    whereClause,
                    null,
                    null,
                    null,
                    orderBy);
        } catch (Exception e) {
            // Fall back to ordering by timestamp alone
            cursor = Helper.query(TABLE,
                    CHAT_EVENT_PROJECTION,
                    whereClause,
                    null,
                    null,
                    null,
                    TIMESTAMP + " DESC");
        }

        List<BaseChatElement> chatList = getFilteredChatsFromCursor(cursor, true);

        if (business.isActive() && !business.isArchived()) {
            addOrUpdateTaskChatInListIfNeeded(chatList, business);
            // Must run after the taskbox step: the filter already removed empty HSL chats below
            // index 0, so index 1 can only hold one if the taskbox chat was just put on top,
            // pushing the former newest chat down.
            clearMovedUpEmptyQuickRepliesIfRequired(chatList);
        }

        updateChatListIfNeededWithQuickReplies(chatList);

        return chatList;
    }

    /**
     * Deletes and removes the chat at index 1 when it is an empty HSL chat; lists with fewer than
     * two entries are left alone.
     */
    private static void clearMovedUpEmptyQuickRepliesIfRequired(List<BaseChatElement> chatList) {
        if (chatList.size() >= 2) {
            Chat firstChat = (Chat) chatList.get(1);
            if (firstChat.isEmptyHslTextType()) {
                chatList.remove(1);
                deleteRow(firstChat.getId());
            }
        }
    }

    /**
     * Acts only when the newest chat has subtype 19. Its model, fetched from the singleton, is
     * cast to TextModel. If the model's text is empty, the chat is removed from the list. If quick
     * replies exist, the list then starts with a quick-reply element followed by an empty spacer
     * element. The shown event is sent only for unread chats.
     */
    private static void updateChatListIfNeededWithQuickReplies(List<BaseChatElement> list) {
        if (!list.isEmpty()) {
            Chat chat = (Chat) list.get(0);
            if (chat.getChatSubType() == 19) {
                BaseSmartActionModel model = WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(chat);
                TextSmartActionData textSmartActionData = ((TextModel) model).getData();
                List<Actionable> quickRepliesList = textSmartActionData.getQuickRepliesList();

                if (StringUtils.isEmpty(model.getText())) {
                    list.remove(0);
                }
                if (quickRepliesList != null && !quickRepliesList.isEmpty()) {
                    if (!chat.isRead()) {
                        Analytics.sendQRShownEvent(chat.getBusiness());
                    }
                    EmptyChatElement emptyChatElement = new EmptyChatElement();
                    emptyChatElement.setEmptyElementSubType(EmptyChatElement.ABOVE_QUICK_REPLY);
                    // The spacer goes in at index 0 first, so the quick-reply element inserted
                    // next sits in front of it.
                    list.add(0, emptyChatElement);
                    QuickReplyChatElement quickReplyChatElement = new QuickReplyChatElement();
                    quickReplyChatElement.setQuickReplies(quickRepliesList);
                    list.add(0, quickReplyChatElement);
                }
            }
        }
    }

    /**
     * The chats in the list are ordered latest first.
     */
    private static void addOrUpdateTaskChatInListIfNeeded(List<BaseChatElement> chatList, Business business) {
        // The taskbox id is derived from the business id.
        int chatId = business.getId();
        String taskboxChatId = StringUtils.format("TSK%d", chatId);
        if (chatList.size() > 0) {
            Chat latestChat = (Chat) chatList.get(0);
            // Decides between moving the taskbox chat to the top (newest chat read and at least an
            // hour old) and only making sure one exists.
            boolean isLatestChatReadAndOlderThanAnHour = DatetimeUtils.isTimeStampAmHourOld(latestChat.getTimeStamp()) && latestChat.isRead();
            int taskChatPosition = ChatUtils.getChatPositionByChatId(chatList, taskboxChatId);

            if (isLatestChatReadAndOlderThanAnHour) {
                // Put the taskbox chat on top of the list, creating it if it doesn't exist yet
                if (taskChatPosition == -1) {
                    // A new taskbox chat takes the newest chat's sort id, is stored, and goes to
                    // the top of the list.
                    Chat taskChat = new Chat(taskboxChatId, "{taskbox}", business, 0, latestChat.getSortId());
                    insert(taskChat);
                    chatList.add(0, taskChat);
                } else if (taskChatPosition > 0) {
                    // Move the existing taskbox chat just after the latest chat and persist the new position
                    Chat taskChat = (Chat) chatList.get(taskChatPosition);
                    // A position of 0 means the taskbox chat is already on top and nothing
                    // changes; -1 means it is absent.
                    chatList.remove(taskChatPosition);
                    taskChat.setSortId(latestChat.getSortId());
                    // Sharing the sort id and adding 1 ms orders it just after the newest chat;
                    // for example, timestamp 1000 becomes 1001, so it lands first in newest-first
                    // order.
                    taskChat.setTimeStamp(latestChat.getTimeStamp() + 1);
                    update(taskChat);
                    chatList.add(0, taskChat);
                }

            } else {
                // Append a taskbox chat at the end if there is none yet
                if (taskChatPosition == -1) {
                    // Otherwise a missing taskbox chat is stored and appended at the end of the
                    // list, the oldest position.
                    Chat taskChat = new Chat(taskboxChatId, "{taskbox}", business, FROM_BUSINESS, 0);
                    insert(taskChat);
                    chatList.add(taskChat);
                }
            }

        } else {
            // No chats for the business yet, so an empty taskbox chat is created
            Chat taskChat = new Chat(taskboxChatId, "{taskbox}", business, FROM_BUSINESS, 0);
            insert(taskChat);
            chatList.add(taskChat);
        }
    }

    /**
     * Unread rows of the business, oldest first; the caller must close the cursor.
     */
    public static Cursor getUnreadHistory(int businessId) {
        String whereClause = String.format(Locale.ENGLISH, "%s = %d AND %s = 0", BUSINESS, businessId, READ);
        String orderBy = String.format(Locale.ENGLISH, "%s , %s", SORT_ID, TIMESTAMP);
        return Helper.query(TABLE,
                CHAT_EVENT_PROJECTION,
                whereClause,
                null,
                null,
                null,
                orderBy);
    }

    public static long markAllAsRead(int businessId) {
        ContentValues cv = new ContentValues();
        String whereClause = String.format(Locale.ENGLISH, "%s = %d", BUSINESS, businessId);
        // The Boolean is bound as integer 1, matching the READ = 0 tests used for unread rows.
        // Every row of the business is updated and the count is returned.
        cv.put(READ, true);
        return Helper.update(TABLE, cv, whereClause, null);
    }

    public static int getUnreadCount(int businessId) {
        Cursor cursor = getUnreadHistory(businessId);
        // A null cursor counts as zero unread.
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Rows from the business are sorted ascending, so the last row has the highest sort_id and
     * timestamp. Returns 0 when there are none.
     */
    public static long getLastReceivedMessageTime(int businessId) {
        // fromto = 0 selects messages from the business side (FROM_BUSINESS).
        String whereClause = String.format(Locale.ENGLISH, "%s = %d AND %s = 0", BUSINESS, businessId, FROMTO);
        String orderBy = String.format(Locale.ENGLISH, "%s,%s", SORT_ID, TIMESTAMP);
        Cursor cursor =
                Helper.query(
                        ChatTable.TABLE,
                        CHAT_EVENT_PROJECTION,
                        whereClause,
                        null,
                        null,
                        null,
                        orderBy
                );
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            long time = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
            cursor.close();
            return time;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
    }

    /**
     * Deletes by LIKE on the id, with the same matching rules as updateID.
     */
    public static void deleteRow(String id) {
        String whereClause = String.format(Locale.ENGLISH, "%s LIKE ?", ID);
        Helper.delete(TABLE, whereClause, new String[]{String.valueOf(id)});
    }

    /**
     * Returns the row or rows whose id matches by LIKE; the caller must close the cursor.
     */
    public static Cursor getChat(String id) {
        String whereClause = String.format(Locale.ENGLISH, "%s LIKE ?", ID);
        return Helper.query(TABLE,
                CHAT_EVENT_PROJECTION,
                whereClause,
                new String[]{String.valueOf(id)},
                null,
                null,
                null);
    }

    /**
     * Drops the table itself, so TABLE_CREATE must run again before further use; clearAllRows
     * keeps the schema.
     */
    public static void deleteAll() {
        String query = "DROP TABLE IF EXISTS " + TABLE;
        Helper.execSQL(query);
    }

    public static void clearAllRows() {
        String query = "delete from " + TABLE;
        Helper.execSQL(query);
    }

    /**
     * Returns -1 when the business has no chats, the same value used for a first row with no sort
     * id.
     */
    public static int getLastSortId(int businessId) {
        Chat chat = getLastChat(businessId);
        return chat == null ? -1 : chat.getSortId();
    }

    /**
     * History is ascending here, so the last element is the newest chat; loading it also persists
     * any filled-in sort ids.
     */
    public static Chat getLastChat(int businessId) {
        List<BaseChatElement> chatList = getChatHistory(businessId, false);
        return chatList.size() == 0 ? null : (Chat) chatList.get(chatList.size() - 1);
    }

    public static Chat getLastChatWithoutTaskbox(int businessId) {
        List<BaseChatElement> chatList = getChatHistoryWithoutTaskbox(businessId, false);
        int size = chatList.size();
        if (size == 0) {
            return null;
        }

        Chat chat = (Chat) chatList.get(size - 1);
        // Steps back one chat only when the newest is an empty HSL chat and there are at least
        // three chats; with exactly two, the empty HSL chat itself is returned.
        if (chat.isEmptyHslTextType() && size > 2) {
            chat = (Chat) chatList.get(size - 2);
        }
        return chat;
    }

    /**
     * Finds each business with chats, newest activity first. In SQLite, a bare column next to MAX
     * takes its value from the row holding the maximum, so ordering by timestamp orders by each
     * business's latest message.
     */
    public static List<Business> getAllBusinessesChattedWith() {
        final String SQL = String.format(Locale.ENGLISH,
                "select DISTINCT %s, MAX(%s) FROM %s GROUP BY %s ORDER BY %s DESC, %s",
                ChatTable.BUSINESS,
                ChatTable.TIMESTAMP,
                ChatTable.TABLE,
                ChatTable.BUSINESS,
                ChatTable.TIMESTAMP,
                ChatTable.BUSINESS);
        Functions.logD(ChatTable.class, SQL);

        List<Business> pastChattedBusinessNames = new ArrayList<>();
        Cursor cursor =
                Helper.rawQuery(SQL, null);

        Class<ChatTable> tag = ChatTable.class;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int businessId = cursor.getInt(cursor.getColumnIndex(ChatTable.BUSINESS));
                Business business;
                try {
                    // A business whose lookup or name read throws NullPointerException is skipped,
                    // and the loop carries on with the next row.
                    business = BusinessTable.get(businessId);
                    Functions.logD(tag,
                            String.format(Locale.ENGLISH,
                                    "#%d %s",
                                    i,
                                    business.getViaName()));

                    pastChattedBusinessNames.add(business);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Saves the number of businesses actually resolved, which can be smaller than the number
        // of grouped rows.
        Preferences.setBusinessesChattedWith(pastChattedBusinessNames.size());
        return pastChattedBusinessNames;
    }

    public static void deleteAllChatsWithBusinessId(int businessId) {
        try {
            String whereClause = String.format(Locale.ENGLISH, "%s = %d", BUSINESS, businessId);
            Helper.delete(TABLE, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the business's rows whose message begins with the form action key in braces; for a
     * key k, the pattern is '{k}%'.
     */
    public static void deletePreviousForms(int businessId) {
        String formString = "{" + SmartActionsHelper.Actions.FORM.key + "}%";
        String whereClause = String.format(Locale.ENGLISH,
                "%s = %s AND %s LIKE '%s'",
                BUSINESS,
                businessId,
                MESSAGE,
                formString);
        Helper.delete(TABLE, whereClause, null);
    }

    public static List<BaseChatElement> getNewerChatsAfterChat(Chat chat, int businessId) {
        // Keeps rows at or after the given chat's sort id and strictly later than its in-memory
        // timestamp.
        String whereClause = String.format(Locale.ENGLISH,
                "%s = %d AND %s >= %d AND %s > %d",
                BUSINESS,
                businessId,
                SORT_ID,
                chat.getSortId(),
                TIMESTAMP,
                chat.getTimeStamp());
        String orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", SORT_ID, TIMESTAMP);
        Cursor cursor;
        try {
            cursor = Helper.query(TABLE,
                    CHAT_EVENT_PROJECTION,
                    whereClause,
                    null,
                    null,
                    null,
                    orderBy);
        } catch (Exception e) {
            // Fall back to ordering by timestamp alone
            cursor = Helper.query(TABLE,
                    CHAT_EVENT_PROJECTION,
                    whereClause,
                    null,
                    null,
                    null,
                    TIMESTAMP);
        }

        // Latest first, so the last element is the oldest match.
        List<BaseChatElement> chatList = getFilteredChatsFromCursor(cursor, true);

        if (!chatList.isEmpty()) {
            // Make sure the chat from which the request is called is not loaded here
            Chat lastChat = (Chat) chatList.get(chatList.size() - 1);
            // If that oldest match is the calling chat itself, it is removed, and the caller's
            // object takes the stored timestamp so the two agree.
            if (lastChat.getId().equals(chat.getId())) {
                chatList.remove(lastChat);
                chat.setTimeStamp(lastChat.getTimeStamp());
            }
        }

        updateChatListIfNeededWithQuickReplies(chatList);
        return chatList;
    }
}
