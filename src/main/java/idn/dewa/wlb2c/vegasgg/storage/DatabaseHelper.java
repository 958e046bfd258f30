/*
 * Creates and upgrades vegasgg.db at version 1 by passing the open database first to
 * NotificationDb and then to NavigationDb, so each of those classes builds and migrates its own
 * tables.
 */
package idn.dewa.wlb2c.vegasgg.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import idn.dewa.wlb2c.vegasgg.storage.navigation.NavigationDb;
import idn.dewa.wlb2c.vegasgg.storage.notification.NotificationDb;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "vegasgg.db";

    public DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // do all your creates and inserts
        NotificationDb.onCreate(db);
        NavigationDb.onCreate(db);
    }

    /**
     * SQLiteOpenHelper calls this on open when the stored version is lower than DATABASE_VERSION.
     * Both classes receive the same version pair.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do all your updates
        NotificationDb.onUpdate(db, oldVersion, newVersion);
        NavigationDb.onUpdate(db, oldVersion, newVersion);
    }
}
