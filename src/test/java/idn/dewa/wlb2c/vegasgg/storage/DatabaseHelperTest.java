/*
 * Robolectric test that DatabaseHelper creates both the notification and navigation tables and
 * that its onUpgrade leaves both in place.
 */
package idn.dewa.wlb2c.vegasgg.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static int tables(SQLiteDatabase db) {
        // Counts only these two names in sqlite_master, so other tables don't change the result; 2
        // means both exist.
        Cursor c = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name in ('notification', 'navigation')", null);
        // count(*) always returns exactly one row, so moveToFirst needs no check.
        c.moveToFirst();
        return c.getInt(0);
    }

    @Test
    public void createsAndUpgradesNotificationAndNavigationTables() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(2, tables(db));
        helper.onUpgrade(db, 1, 2);
        assertEquals(2, tables(db));
        helper.close();
    }
}
