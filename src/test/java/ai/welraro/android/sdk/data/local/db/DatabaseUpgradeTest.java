/*
 * Acts out an app update. The older Helper creates its database and a row goes into its
 * BusinessesInfo table; the helper is then closed so that DatabaseHelper can open the same
 * database and run its upgrade. The test passes only when business 2 is found by id in the new
 * businesses table, so the upgrade must carry rows over from the old table.
 */
package ai.welraro.android.sdk.data.local.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.welraro.sdk.database.Helper;

/** An update from the older app: its store (version 30 of the same database) opens in the program. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseUpgradeTest {

    @Test
    public void theOlderAppsStoreOpensWithItsBusinesses() {
        Application app = RuntimeEnvironment.getApplication();
        Helper.init(app);
        SQLiteDatabase old = Helper.getInstance().getWritableDatabase();
        old.execSQL("INSERT INTO BusinessesInfo (_id, active, name, via_name, sort_order) VALUES (2, 1, 'Pizza Place', 'pizzaplace', 1)");
        // Closing ends the old connection, so the next open goes through DatabaseHelper's own
        // version check.
        Helper.getInstance().close();

        DatabaseHelper.init(app);
        Cursor businesses = DatabaseHelper.getInstance().getWritableDatabase()
                .rawQuery("SELECT name FROM businesses WHERE id = 2", null);
        assertEquals(1, businesses.getCount());
        businesses.close();
    }
}
