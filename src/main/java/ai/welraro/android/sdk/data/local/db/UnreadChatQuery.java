/*
 * Counts unread chat rows for one business with a raw SQLite query and returns the number of rows
 * the cursor holds.
 */
package ai.welraro.android.sdk.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

class UnreadChatQuery {
    /**
     * A SQL LIKE pattern that matches any value containing TSK.
     */
    static final String[] TASK_PATTERNS = new String[]{"%TSK%"};

    /**
     * The int id is joined straight into the SQL text, and a null cursor gives a count of 0.
     */
    static int countUnreadChats(int businessId, SQLiteDatabase database) {
        final String UNREAD_CHATS_QUERY =
                "select read FROM %s WHERE business = "
                        + businessId
                        + " AND read = 0 ";

        // The %s placeholder is replaced with the table name, and Locale.ENGLISH keeps
        // String.format from applying locale-specific formatting.
        final String query = String.format(Locale.ENGLISH, UNREAD_CHATS_QUERY, "CHAT_TABLE");
        Cursor cursor = database.rawQuery(query, null);
        int counter = 0;
        if (cursor != null) {
            counter = cursor.getCount();
            cursor.close();
        }
        return counter;
    }
}
