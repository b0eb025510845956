/*
 * Exercises DBProvider through the application's ContentResolver, with a new provider created
 * under its authority before each test. It covers stored messages and the session row that follows
 * the newest one, and a fixed-size BaseMsgCursorWrapper window over a message query. It also
 * covers all-or-nothing bulk inserts into sessions and upgrading a first-version database by
 * calling DBHelper.onUpgrade on an in-memory database.
 */
package com.yy.caishe.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yy.caishe.logic.BaseMsgCursorWrapper;
import com.yy.caishe.logic.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // several tests in one process: a plain host, not LikeAPP
public class DBProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers a fresh provider under URIField.AUTHORITY so resolver calls with its URIs
        // reach it.
        Robolectric.buildContentProvider(DBProvider.class).create(URIField.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void message(String userId, String content, int direction, long time) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("content", content);
        values.put("type", 0);
        values.put("direction", direction);
        values.put("timestamp", time);
        // Only direction 0 carries unreadCount 1. After one message of each direction, the session
        // shows 1.
        if (direction == 0) {
            values.put("unreadCount", 1);
        }
        resolver.insert(URIField.IMMESSAGE_URI, values);
    }

    @Test
    public void messagesAreStoredAndTheirSessionIsListedWithTheLastOne() {
        message("42", "hi", 0, 1000);
        message("42", "hello back", 1, 2000);

        Cursor messages = resolver.query(URIField.IMMESSAGE_URI, null, "userId= ?", new String[] {"42"}, null);
        assertEquals(2, messages.getCount());
        messages.close();

        Cursor sessions = resolver.query(URIField.IMSESSION_URI, null, null, null, null);
        // the secretary's seeded session and one session for user 42, newest first
        assertEquals(2, sessions.getCount());
        assertTrue(sessions.moveToFirst());
        // Sessions come newest first: user 42's session leads, with the content of the later
        // message, "hello back".
        assertEquals("42", sessions.getString(sessions.getColumnIndex("userId")));
        assertEquals("hello back", sessions.getString(sessions.getColumnIndex("content")));
        assertEquals(1, sessions.getInt(sessions.getColumnIndex("unreadCount")));
        sessions.close();
    }

    @Test
    public void theMessageWindowShowsTheNewestRowsAndKeepsItsSizeAfterRequery() {
        for (int i = 0; i < 5; i++) {
            // Five rows for user 7, with timestamps 1000 to 1004 and contents m0 to m4.
            message("7", "m" + i, 0, 1000 + i);
        }
        Cursor cursor = resolver.query(URIField.IMMESSAGE_URI, null, "userId= ?", new String[] {"7"}, null);
        BaseMsgCursorWrapper window = new BaseMsgCursorWrapper(cursor) {
            @Override
            public IMMessage parseMsgModel() {
                return null;
            }
        };
        int content = cursor.getColumnIndex("content");

        // setCount(3) over five rows gives a window on the last three, m2, m3 and m4. Position 0
        // is m2, and there is no row after m4.
        assertEquals(3, window.setCount(3));
        assertTrue(window.moveToFirst());
        assertEquals("m2", window.getString(content));
        assertTrue(window.moveToLast());
        assertEquals("m4", window.getString(content));
        assertFalse(window.moveToNext());

        message("7", "m5", 0, 2000);
        // After m5 is added and requery runs, the window keeps size 3 and slides to m3, m4 and m5,
        // so position 0 becomes m3.
        window.requery();
        assertEquals(3, window.getCount());
        assertTrue(window.moveToPosition(0));
        assertEquals("m3", window.getString(content));

        // Asking for 21 rows gives only the 6 that exist: the window is capped by the query's row
        // count.
        assertEquals(6, window.setCount(window.getCount() + 18));
        window.close();
    }

    @Test
    public void aBatchWithAFailingRowInsertsNoneAndCountsNone() {
        ContentValues session = new ContentValues();
        session.put("userId", "9");
        session.put("content", "hi");
        ContentValues withoutUser = new ContentValues();
        withoutUser.put("content", "lost");
        int before = sessionCount();

        // The row without a userId fails, so the whole batch answers 0 and the valid row is not
        // kept either.
        assertEquals(0, resolver.bulkInsert(URIField.IMSESSION_URI, new ContentValues[] {session, withoutUser}));
        assertEquals(before, sessionCount());
    }

    private int sessionCount() {
        Cursor sessions = resolver.query(URIField.IMSESSION_URI, null, null, null, null);
        int count = sessions.getCount();
        sessions.close();
        return count;
    }

    @Test
    public void upgradingFromTheFirstVersionKeepsTheMessages() {
        // An in-memory database holding the first version's tables, with direction and timestamp
        // stored as text.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE IMMessage (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageId TEXT, userId TEXT,"
                + " type INTEGER, content TEXT, direction TEXT NOT NULL, status INTEGER, timestamp TEXT)");
        db.execSQL("CREATE TABLE Friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, nickname TEXT)");
        db.execSQL("INSERT INTO IMMessage (userId, content, direction, timestamp) VALUES ('42', 'kept', '0', '1000')");

        // Upgrading from version 1 to 3 must keep the old message row and add an article column to
        // IMMessage.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 3);

        Cursor messages = db.query("IMMessage", null, null, null, null, null, null);
        assertTrue(messages.moveToFirst());
        assertEquals("kept", messages.getString(messages.getColumnIndex("content")));
        assertTrue(messages.getColumnIndex("article") >= 0);
        messages.close();
        db.close();
    }

}
