/*
 * Robolectric tests for VSGGDB's two storage paths: per-user notification calls that take a
 * context and user name and must follow CreateNotifDb, and record calls on the helper's tables,
 * where a static getUser call sets the user later reads filter by. User names match regardless of
 * case throughout.
 */
package idn.dewa.wlb2c.vegasgg.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VSGGDBTest {

    private Context ctx;
    private VSGGDB vsggdb;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Each test builds a new VSGGDB on the Robolectric application; the exact counts asserted
        // below assume it starts with no rows.
        vsggdb = new VSGGDB(ctx);
    }

    /**
     * Creates alice's notification store first, then inserts ids 1 to 3 with flag "1", a per-id
     * link and unique message ids msg1 to msg3.
     */
    private void insertThreeNotifs() throws Exception {
        vsggdb.CreateNotifDb(ctx, "alice");
        for (int id = 1; id <= 3; id++) {
            vsggdb.InsertNotif(ctx, "alice", id, "title" + id, "content" + id, "1", "http://link/" + id, "msg" + id);
        }
    }

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void insertNotifStoresRowsAndRefusesARepeatedMessageId() throws Exception {
        insertThreeNotifs();
        assertEquals(3, vsggdb.CountAllNotif(ctx, "alice"));
        try {
            // Reuses msg1 under a fresh id 4; the call must throw, and the count staying 3 shows
            // no row was stored.
            vsggdb.InsertNotif(ctx, "alice", 4, "t", "c", "0", "", "msg1");
            fail("a repeated messageID was stored");
        } catch (Exception expected) {
        }
        assertEquals(3, vsggdb.CountAllNotif(ctx, "alice"));
    }

    @Test
    public void countsNotifs() throws Exception {
        vsggdb.CreateNotifDb(ctx, "alice");
        assertTrue(vsggdb.isNotifEmpty(ctx, "alice"));
        // On an empty store the last id is 0 rather than an error.
        assertEquals(0, vsggdb.getlastidnotif(ctx, "alice"));
        insertThreeNotifs();
        assertFalse(vsggdb.isNotifEmpty(ctx, "alice"));
        assertEquals(3, vsggdb.getlastidnotif(ctx, "alice"));
        assertEquals(3, vsggdb.CountNotif(ctx, "alice"));
        assertEquals(3, vsggdb.CountAllNotif(ctx, "alice"));
    }

    @Test
    public void readsNotifsPageByPageNewestFirst() throws Exception {
        insertThreeNotifs();
        // readNotif returns the newest page of the given size, so with ids 1 to 3 and size 2 it
        // yields ids 3 then 2.
        List<String[]> page = vsggdb.readNotif(ctx, "alice", 2);
        assertEquals(2, page.size());
        String[] first = page.get(0);
        // The first six fields echo the inserted id, title, content, "1" flag and link, then a "0"
        // that InsertNotif never received.
        assertArrayEquals(new String[]{"3", "title3", "content3", "1", "http://link/3", "0"}, Arrays.copyOf(first, 6));
        // The seventh field is a timestamp in yyyy-MM-dd HH:mm:ss form, checked by pattern because
        // its value depends on the clock.
        assertTrue(first[6].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("2", page.get(1)[0]);
        // nextNotif with offset 2 and size 2 skips ids 3 and 2, leaving only id 1.
        List<String[]> next = vsggdb.nextNotif(ctx, "alice", 2, 2);
        assertEquals(1, next.size());
        assertEquals("1", next.get(0)[0]);
    }

    @Test
    public void loadsANotifAndMarksItRead() throws Exception {
        insertThreeNotifs();
        assertArrayEquals(new String[]{"title2", "content2", "1", "http://link/2"}, vsggdb.loadnotif(ctx, "alice", 2));
        vsggdb.readednotif(ctx, "alice", 2);
        // After readednotif only the unread count drops, from 3 to 2; CountAllNotif still counts
        // the read row.
        assertEquals(2, vsggdb.CountNotif(ctx, "alice"));
        assertEquals(3, vsggdb.CountAllNotif(ctx, "alice"));
    }

    private long insertRecord(String target, String title, String date) {
        return vsggdb.insertData("m-" + title, target, title, "body", "web", "0", "", "info", "img-" + title, "msg-" + title, "0", date);
    }

    @Test
    public void getDataGivesTheUsersAndUntargetedRecordsNewestFirst() {
        insertRecord("alice", "a-old", "2024-01-01");
        insertRecord("", "everyone", "2024-02-01");
        long bob = insertRecord("bob", "b", "2024-03-01");
        insertRecord("alice", "a-new", "2024-04-01");
        // Static getUser sets the user for later getData calls; "Alice" still matches rows
        // targeted "alice".
        VSGGDB.getUser("Alice");
        Cursor data = vsggdb.getData();
        StringBuilder titles = new StringBuilder();
        while (data.moveToNext()) {
            titles.append(column(data, "title")).append(' ');
        }
        // Rows for the user plus those with an empty target, newest date first: April, February,
        // January; bob's March row is left out.
        assertEquals("a-new everyone a-old ", titles.toString());
        Cursor one = vsggdb.loadnotification(bob);
        assertTrue(one.moveToFirst());
        assertEquals("b", column(one, "title"));
        vsggdb.openDatabase();
        vsggdb.close();
        // dbase is read directly here, so it must stay visible to this package; close must leave
        // it closed.
        assertFalse(vsggdb.dbase.isOpen());
    }

    @Test
    public void getReturnsARecordOrNothing() {
        long id = insertRecord("alice", "hello", "2024-05-06");
        ContentValues value = vsggdb.get(id);
        assertEquals(Long.valueOf(id), value.getAsLong("id"));
        assertEquals("hello", value.getAsString("title"));
        assertEquals("msg-hello", value.getAsString("message"));
        assertEquals("img-hello", value.getAsString("imageurl"));
        assertEquals("2024-05-06", value.getAsString("date"));
        // A missing id gives an empty ContentValues, not null.
        assertEquals(0, vsggdb.get(id + 1).size());
    }

    private static String isRead(Cursor cursor) {
        cursor.moveToFirst();
        return column(cursor, "isRead");
    }

    @Test
    public void marksOneOrAllRecordsRead() {
        long first = insertRecord("alice", "one", "2024-01-01");
        long second = insertRecord("alice", "two", "2024-01-02");
        // readnotification returns the rows changed, 1 for one id, and leaves the second record
        // unread.
        assertEquals(1, vsggdb.readnotification(first, "1"));
        assertEquals("1", isRead(vsggdb.loadnotification(first)));
        assertEquals("0", isRead(vsggdb.loadnotification(second)));
        // readallnotification reports 2: it updates both rows, including the one already marked
        // read.
        assertEquals(2, vsggdb.readallnotification("1"));
        assertEquals("1", isRead(vsggdb.loadnotification(second)));
    }

    @Test
    public void deletesOneOrAllRecords() {
        long first = insertRecord("alice", "one", "2024-01-01");
        long second = insertRecord("alice", "two", "2024-01-02");
        vsggdb.delete(first);
        assertEquals(0, vsggdb.loadnotification(first).getCount());
        assertEquals(1, vsggdb.loadnotification(second).getCount());
        vsggdb.deleteAll();
        assertEquals(0, vsggdb.loadnotification(second).getCount());
    }

    @Test
    public void storesAndUpdatesCounts() {
        long id = vsggdb.insertCount(5, "Alice");
        // A count row with an empty user name, which getCountNull later returns.
        vsggdb.insertCount(9, "");
        VSGGDB.getUser("ALICE");
        // getCount returns the row of the user set by getUser("ALICE"), so Alice's 5, not the 9.
        Cursor count = vsggdb.getCount();
        assertTrue(count.moveToFirst());
        assertEquals(5, count.getInt(count.getColumnIndexOrThrow("count")));
        // updateCount changes nothing and returns 0 when the user name doesn't match the row's;
        // lower-case "alice" matches the row stored as "Alice".
        assertEquals(0, vsggdb.updateCount(id, 7, "bob"));
        assertEquals(1, vsggdb.updateCount(id, 7, "alice"));
        count = vsggdb.getCount();
        assertTrue(count.moveToFirst());
        assertEquals(7, count.getInt(count.getColumnIndexOrThrow("count")));
        Cursor none = vsggdb.getCountNull();
        assertEquals(1, none.getCount());
        none.moveToFirst();
        assertEquals(9, none.getInt(none.getColumnIndexOrThrow("count")));
    }

    @Test
    public void storesUsersLowerCased() {
        vsggdb.insertUser("Alice");
        vsggdb.insertUser("Bob");
        // After two inserts, getUser() returns only the row for the static user, stored as "alice"
        // despite the "Alice" and "ALICE" inputs.
        VSGGDB.getUser("ALICE");
        Cursor user = vsggdb.getUser();
        assertEquals(1, user.getCount());
        user.moveToFirst();
        assertEquals("alice", column(user, "username"));
        assertEquals(2, vsggdb.getAllUser().getCount());
    }

    @Test
    public void storesAndUpdatesFingerprints() {
        long id = vsggdb.insertFingerprint("Alice", "secret", "off", "phone");
        vsggdb.insertFingerprint("bob", "pw", "off", "tablet");
        Cursor fp = vsggdb.getUserFingerPrint("ALICE");
        assertTrue(fp.moveToFirst());
        assertEquals("secret", column(fp, "password"));
        assertEquals("phone", column(fp, "device"));
        // updateFingerprint also checks the user name: "bob" updates nothing on alice's id, while
        // "aLiCe" matches regardless of case.
        assertEquals(0, vsggdb.updateFingerprint((int) id, "bob", "on"));
        assertEquals(1, vsggdb.updateFingerprint((int) id, "aLiCe", "on"));
        fp = vsggdb.getUserFingerPrint("alice");
        fp.moveToFirst();
        assertEquals("on", column(fp, "status"));
        fp = vsggdb.getUserFingerPrint("bob");
        fp.moveToFirst();
        assertEquals("off", column(fp, "status"));
    }
}
