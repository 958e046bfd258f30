/*
 * Keeps app data in two SQLite files. Per-user notification tables live in the file named by
 * DATABASE_NAME; each of those methods opens it through the Context, runs its query and closes it
 * within the same call. The shared notification, count, user and fingerprint tables live in
 * notification.db, reached through the inner SimpleSQLiteOpenHelper. The methods that return a
 * Cursor leave that database open, while the insert, update and delete methods close it. getData,
 * getCount and getUser() filter by the static userid, so getUser(String) must run before them.
 */
package idn.dewa.wlb2c.vegasgg.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for retrieving data from the application SQLite database.
 */
public class VSGGDB {

    public static final int DATABASE_VERSION = 0;
    /**
     * File that holds one notif_ table per user. It is separate from notification.db, which the
     * inner helper manages.
     */
    public static final String DATABASE_NAME = "VSGGDB-1.db";
    /**
     * Set by openDatabase and also by the helper's onCreate. close() closes whatever this holds,
     * so it must be set before close() is called.
     */
    SQLiteDatabase dbase;
    /**
     * Opens notification.db when first asked for a database. On first use getReadableDatabase or
     * getWritableDatabase creates the file and runs SimpleSQLiteOpenHelper.onCreate.
     */
    private SQLiteOpenHelper _openHelper;

    public VSGGDB(Context context) {
        _openHelper = new SimpleSQLiteOpenHelper(context);
    }

    /**
     * Each per-user notif method reassigns this to a fresh handle on DATABASE_NAME, opened through
     * the Context.
     */
    private SQLiteDatabase db;
    public void openDatabase() {
        // Creates notification.db and its four tables if they do not exist yet, and keeps the
        // handle for close().
        dbase = _openHelper.getWritableDatabase();
    }

    public void close() {
        // Closes only dbase. The per-user methods close their own handles.
        dbase.close();
    }

    /**
     * Wraps the per-user table name in backticks and doubles any backtick inside the username, so
     * the name stays one quoted identifier; for example a`b becomes `notif_a``b`.
     */
    private static String notifTable(String username) {
        return "`notif_" + username.replace("`", "``") + "`";
    }

    /**
     * Must run for a username before the other notif methods, because a query on a missing table
     * throws SQLiteException. id is the primary key and messageID is unique. SQLite fills date
     * with the current timestamp when a row is inserted.
     */
    public void CreateNotifDb(Context context, String username) {
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String query = "CREATE TABLE IF NOT EXISTS "+notifTable(username)+" (`id` int(255), `messageID` VARCHAR(255) not null unique ,`title` VARCHAR(255),`content` longtext,`isLink` int(2),`LinkURI` longtext, `is_read` int(2),`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY (`id`));";
        db.execSQL(query);
        db.close();
    }

    public int CountNotif(Context context, String username) {
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // Counts only unread rows. InsertNotif always stores is_read as '0', and readednotif sets
        // it to '1'.
        String query = "SELECT count(*) FROM "+notifTable(username)+" WHERE `is_read` = '0'";
        Cursor cursor = db.rawQuery(query,null);
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table,
        // and the result is 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    public int CountAllNotif(Context context, String username) {
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // WHERE 1 matches every row, so this counts read and unread rows alike.
        String query = "SELECT count(*) FROM "+notifTable(username)+" WHERE 1";
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    public boolean isNotifEmpty(Context context, String username) {
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String query = "SELECT count(*) FROM "+notifTable(username);
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        // Uses the same count as CountAllNotif, turned into a flag: zero rows gives true.
        if(count<=0) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the highest id in the user's table, or 0 when the table has no rows. The count query
     * runs first, so an empty table never reaches the second query.
     */
    public int getlastidnotif(Context context, String username) {
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String query = "SELECT count(*) FROM "+notifTable(username);
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if(count>0) {
            // Sorting by id in descending order with LIMIT 1 picks the largest id; for example,
            // ids 3, 7 and 5 give 7.
            String query2 = "SELECT `id` FROM " + notifTable(username) + " WHERE 1 ORDER BY `id` DESC LIMIT 1;";
            Cursor cursor2 = db.rawQuery(query2, null);
            cursor2.moveToFirst();
            if(cursor2!=null){
                int lastid = cursor2.getInt(0);
                cursor2.close();
                db.close();
                return lastid;
            }else{return 0;}
        }else{
            db.close();
            return 0;
        }
    }

    /**
     * Every argument passes through String.valueOf, so a null title or link is stored as the text
     * null rather than SQL NULL. is_read starts at '0'. A repeated id or MessageID makes execSQL
     * throw SQLException, because of the PRIMARY KEY and unique constraints.
     */
    public void InsertNotif(Context context, String username, int id, String title, String content, String isLink, String linkURI, String MessageID) throws Exception{
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String sql = "INSERT INTO "+notifTable(username)+" (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)";
        db.execSQL(sql, new Object[]{String.valueOf(id), String.valueOf(title), String.valueOf(content),
                String.valueOf(isLink), String.valueOf(linkURI), String.valueOf(MessageID)});
        db.close();
    }

    /**
     * Returns up to limit rows, newest id first. Each row is a seven-element array: id, title,
     * content, isLink, LinkURI, is_read, date.
     */
    public List<String[]> readNotif(Context context, String username, int limit){
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // LIMIT 0,n skips no rows and takes n. nextNotif uses the same form with a non-zero
        // offset.
        String query = "SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT 0,"+limit+";";
        Cursor cursor = db.rawQuery(query,null);

        List<String[]> list = new ArrayList<>();

        int id;
        String title;
        String content;
        int isLink;
        String LinkURI;
        int is_read;
        String date;

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(0);
            // SELECT * follows the column order of the CREATE TABLE in CreateNotifDb. Index 1
            // holds messageID and is skipped, so title is index 2.
            title = cursor.getString(2);
            content = cursor.getString(3);
            isLink = cursor.getInt(4);
            LinkURI = cursor.getString(5);
            is_read = cursor.getInt(6);
            date = cursor.getString(7);
            list.add(new String[]{Integer.toString(id),title,content,Integer.toString(isLink),LinkURI,Integer.toString(is_read),date});
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Pages past rows already shown. total is the offset and limit is the page size, so limit 10
     * with total 20 returns the 21st to 30th rows by descending id. Rows use the same array layout
     * as readNotif.
     */
    public List<String[]> nextNotif(Context context,String username, int limit, int total){
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        Log.d("MIME",
                "SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT "+total+","+limit+";");
        String query = "SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT "+total+","+limit+";";
        Cursor cursor = db.rawQuery(query,null);

        List<String[]> list = new ArrayList<>();

        int id;
        String title;
        String content;
        int isLink;
        String LinkURI;
        int is_read;
        String date;

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(0);
            title = cursor.getString(2);
            content = cursor.getString(3);
            isLink = cursor.getInt(4);
            LinkURI = cursor.getString(5);
            is_read = cursor.getInt(6);
            date = cursor.getString(7);
            list.add(new String[]{Integer.toString(id),title,content,Integer.toString(isLink),LinkURI,Integer.toString(is_read),date});
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns title, content, isLink and LinkURI for one id, all read as strings. The id must
     * exist, because reading a column from an empty cursor throws.
     */
    public String[] loadnotif(Context context,String username, int id){
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String query = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM "+notifTable(username)+" WHERE `id` = "+id;
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();

        String[] notif = new String[]{cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3)};
        cursor.close();
        db.close();
        return notif;
    }

    /**
     * Marks one row as read, which removes it from the CountNotif total. An id with no matching
     * row changes nothing.
     */
    public void readednotif(Context context,String username, int id){
        db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String query = "UPDATE "+notifTable(username)+" SET `is_read` = '1' WHERE `id` = "+id;
        db.execSQL(query);
        db.close();
    }

    /**
     * Returns a Cursor to a dataset of notifications
     */
    public Cursor getData() {
        Cursor data = null;

        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }
        // Matches notifications whose target is the current userid or is empty. date is a text
        // column, so DESC orders by string value.
        String where="target = ? OR target = ''";
        String orderBy="date DESC";
        String query="SELECT * FROM notification WHERE "+where+" ORDER BY "+orderBy;
        Log.e("userrrr", String.valueOf(userid));
        // userid comes from the static getUser(String). If it was never set, String.valueOf turns
        // null into the text null, and that text is what gets bound.
        data = db.rawQuery(query, new String[]{String.valueOf(userid)});

        // The database is not closed here because the Cursor still reads from it. The caller must
        // close the Cursor.
        return data;
    }

    /**
     * Returns a Cursor to the count records of the current user
     */
    public Cursor getCount() {
        Cursor data = null;

        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }
        // Count rows are stored with a lowercased user, which matches the lowercased userid bound
        // here.
        data = db.rawQuery("SELECT * FROM count WHERE user = ?", new String[]{String.valueOf(userid)});

        return data;
    }

    /**
     * Returns a Cursor to the count records without a user
     */
    public Cursor getCountNull() {
        Cursor data = null;

        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }
        // Selects count rows stored with an empty user name. Unlike getCount, it does not depend
        // on userid.
        data = db.rawQuery("SELECT * FROM count WHERE user = ''", null);

        return data;
    }

    /**
     * Returns a Cursor to the records of the current user
     */
    public Cursor getUser() {
        Cursor data = null;

        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }
        // Looks up the user table by the same lowercased userid. The caller closes the returned
        // Cursor.
        data = db.rawQuery("SELECT * FROM user WHERE username = ?", new String[]{String.valueOf(userid)});

        return data;
    }

    /**
     * Returns a Cursor to all user records
     */
    public Cursor getAllUser() {
        Cursor data = null;

        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }
        // Returns every user row with no filter, and leaves the database open for the Cursor.
        data = db.rawQuery("SELECT * FROM user", null);

        return data;
    }

    /**
     * Returns a set of ContentValues that represent a single data object.
     * Returns null if the database cannot be opened.
     */
    public ContentValues get(long id) {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }

        ContentValues value = new ContentValues();
        Cursor cursor = db.rawQuery("select _id, title, NotifMessage, imgntf, date from notification where _id = ?", new String[]{String.valueOf(id)});
        // moveToNext on a fresh cursor moves to the first row if there is one. Columns are renamed
        // on the way out: NotifMessage becomes message and imgntf becomes imageurl. With no
        // matching row, the returned ContentValues is empty rather than null.
        if (cursor.moveToNext()) {
            value.put("id", cursor.getLong(0));
            value.put("title", cursor.getString(1));
            value.put("message", cursor.getString(2));
            value.put("imageurl", cursor.getString(3));
            value.put("date", cursor.getString(4));
        }
        cursor.close();
        db.close();
        return value;
    }

    public Cursor getUserFingerPrint(String username){
        Cursor data = null;

        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }

        // Usernames are lowercased on both insert and lookup, so Alice and alice find the same
        // fingerprint row.
        data = db.rawQuery("SELECT * FROM fingerprint WHERE username=?", new String[]{username.toLowerCase()});
        return data;
    }

    /**
     * Inserts a new fingerprint record into the database.
     * Returns the id of the newly inserted item.
     */
    public long insertFingerprint(String username, String password, String status, String device) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("username", username.toLowerCase());
        values.put("password", password);
        values.put("status", status);
        values.put("device", device);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. The
        // null-database branch above returns 0 instead.
        long itemId = db.insert(
                "fingerprint",
                null,
                values);
        db.close();
        return itemId;
    }

    /**
     * Updates the status of a fingerprint record
     */
    public long updateFingerprint(int _id, String username, String status) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        Log.e("status",status);
        values.put("status", status);

        // _id is written into the SQL text, while username is bound as an argument. Both must
        // match, so a row stored under another name is left unchanged. The result is the number of
        // rows changed.
        String where = "_id="+_id+" AND username=?";
        long count = db.update(
                "fingerprint",
                values,
                where,
                new String[] { username.toLowerCase() });
        db.close();
        return count;
    }

    /**
     * Inserts a new notification data item into the database.
     * Returns the id of the newly inserted item.
     */
    public long insertData(String messageId, String target, String title, String body, String webbody, String isLink, String LinkURI, String type,
                                  String imgNtf, String NotifMessage, String isRead, String date) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // Keys must match column names in the notification table. SQLite compares column names
        // without regard to case, so imgNtf is stored in the imgntf column that get() reads.
        values.put("messageId", messageId);
        values.put("target", target);
        values.put("title", title);
        values.put("body", body);
        values.put("webbody", webbody);
        values.put("isLink", isLink);
        values.put("LinkURI", LinkURI);
        values.put("type", type);
        values.put("imgNtf", imgNtf);
        values.put("NotifMessage", NotifMessage);
        values.put("isRead", isRead);
        values.put("date", date);

        long itemId = db.insert(
                "notification",
                null,
                values);
        db.close();
        return itemId;
    }

    /**
     * Inserts a new count record into the database.
     * Returns the id of the newly inserted item.
     */
    public long insertCount(Integer count, String user) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("count", count);
        // Lowercased so that getCount, which binds the lowercased userid, finds this row.
        values.put("user", user.toLowerCase());

        long itemId = db.insert(
                "count",
                null,
                values);
        db.close();
        return itemId;
    }

    /**
     * Inserts a new user record into the database.
     * Returns the id of the newly inserted item.
     */
    public long insertUser(String user) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // Stored lowercase so that getUser(), which binds the lowercased userid, finds this row.
        values.put("username", user.toLowerCase());

        long itemId = db.insert(
                "user",
                null,
                values);
        Log.e("userid", String.valueOf(itemId));
        db.close();
        return itemId;
    }

    /**
     * Updates a count record in the database.
     * Returns the number of updated rows.
     */
    public long updateCount(long _id, long count, String user) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // _id is written back unchanged. The where clause selects the row by both _id and user, so
        // a user that does not match updates nothing and 0 is returned.
        values.put("_id", _id);
        values.put("count", count);
        values.put("user", user.toLowerCase());

        String where = "_id="+_id+" AND user=?";
        long itemId = db.update(
                "count",
                values,
                where,
                new String[] { user.toLowerCase() });
        db.close();
        return itemId;
    }

    public Cursor loadnotification(long id) {
        Cursor data = null;

        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return null;
        }

        // The id is quoted as text. The integer affinity of the _id column converts it back to a
        // number for the comparison, so '5' matches row 5. The database stays open for the
        // returned Cursor.
        String query="SELECT * FROM notification WHERE _id = '"+id+"'";
        data = db.rawQuery(query, null);
        return data;
    }

    /**
     * Sets the isRead flag of a notification record
     */
    public long readnotification(long id, String isread) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        // isRead is a text column, so the caller's string is written exactly as given. Because _id
        // is the primary key, the result is 0 or 1.
        values.put("isRead", isread);

        String where = "_id = ?";
        long itemId = db.update(
                "notification",
                values,
                where,
                new String[] { String.valueOf(id) });
        db.close();
        return itemId;
    }

    /**
     * Sets the isRead flag of all notification records
     */
    public long readallnotification(String isread) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("isRead", isread);

        // A null where clause applies the update to every notification row, whatever its target.
        String where = null;
        long itemId = db.update(
                "notification",
                values,
                where,
                null);
        db.close();
        return itemId;
    }

    /**
     * Deletes a notification data item from the database with the given id
     */
    public void delete(long id) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        // Define 'where' part of the query.
        String where = "_id = ?";

        // Deleting an id that does not exist removes nothing and is not an error.
        db.delete(
                "notification",
                where,
                new String[] { String.valueOf(id) });
        db.close();
    }

    /**
     * Deletes all notification data items from the database
     */
    public void deleteAll() {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        // A null where clause removes every notification row. The count, user and fingerprint
        // tables are untouched.
        String where = null;

        db.delete(
                "notification",
                where,
                null);
        db.close();
    }

    /**
     * Shared by all instances. It is set only through getUser(String) and read by getData,
     * getCount and getUser().
     */
    static String userid;

    /**
     * Sets the static userid, lowercased so that it matches the rows written by insertUser and
     * insertCount.
     */
    public static void getUser(String user) {
        userid=user.toLowerCase();
    }

    /**
     * An inner class rather than a static one, so that onCreate can assign the outer dbase field.
     */
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {

        SimpleSQLiteOpenHelper(Context context) {
            // Uses its own file name and version 1, independent of DATABASE_NAME and
            // DATABASE_VERSION above.
            super(context, "notification.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            // Runs only when notification.db is first created. Apart from the autoincrement _id
            // keys, these tables declare no constraints, so repeated messageId or username values
            // are all stored.
            db.execSQL("create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
            db.execSQL("create table count (_id integer primary key autoincrement, count integer, user text)");
            db.execSQL("create table user (_id integer primary key autoincrement, username text)");
            db.execSQL("create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)");
            // Keeps the handle that SQLiteOpenHelper passed in, so dbase points at the newly
            // created database.
            dbase = db;
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
}
