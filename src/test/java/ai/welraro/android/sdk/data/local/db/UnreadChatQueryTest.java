/*
 * Checks UnreadChatQuery.countUnreadChats against an in-memory table that has only the two columns
 * the query reads. Business 7 has two rows with read 0 and one with read 1, and business 8 has one
 * unread row, so the count must be 2 for business 7 and 0 for business 9, which has no rows.
 */
package ai.welraro.android.sdk.data.local.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnreadChatQueryTest {

    @Test
    public void countsOnlyTheBusinessUnreadChats() {
        // create(null) makes a database that lives only in memory, so no file is left for other
        // tests.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE CHAT_TABLE (business INTEGER, read INTEGER)");
        db.execSQL("INSERT INTO CHAT_TABLE VALUES (7, 0), (7, 0), (7, 1), (8, 0)");

        assertEquals(2, UnreadChatQuery.countUnreadChats(7, db));
        assertEquals(0, UnreadChatQuery.countUnreadChats(9, db));
    }
}
