/*
 * Creates, upgrades and hands out the SQLite database for one user, holding conversation sessions,
 * chat messages and friends. The static getInstance methods share one helper in sSingleton. The
 * database file name comes from the user id: "caishe_" + memCode + ".db". onCreate builds all
 * three tables through createTable and seeds each of IMSession and Friends with a row for userId
 * "0". onUpgrade brings older files up to DATABASE_VERSION step by step. The column interfaces are
 * the names DBProvider and its callers use for ContentValues and selections.
 */
package com.yy.caishe.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.yy.caishe.common.log.Logger;
import com.yy.caishe.utils.StringUtil;

public class DBHelper extends SQLiteOpenHelper {

    public static final boolean IS_PRINT_EXCEPTION = true;
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME_SUFFIX = ".db";
    private static final String DATABASE_NAME_STR = "caishe_";
    /**
     * Used only by the one-argument constructor; the memCode constructor builds its own per-user
     * name instead.
     */
    private static final String DATABASE_NAME = "caishe" + DATABASE_NAME_SUFFIX;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, which runs each
     * "oldVersion < n" block in turn. Fresh installs skip onUpgrade, so createTable must produce
     * the final schema directly.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Shared by both getInstance overloads; only the one-argument overload is synchronized.
     */
    private static DBHelper sSingleton = null;

    //table name
    public interface Tables {
        String IMSESSION = "IMSession";
        String IMMESSAGE = "IMMessage";
        String FRIENDS = "Friends";
    }

    /**
     * One row per conversation partner; DBProvider's insert looks rows up by userId and updates
     * instead of adding a second row.
     */
    public interface IMSessionColumns {
        String ID = "_id";
        String USERID = "userId";
        String CONTENT = "content";
        String UNREADCOUNT = "unreadCount";
        String TIMESTAMP = "timestamp";
    }

    /**
     * DIRECTION is read as an integer by DBProvider, where 0 means a received message.
     */
    public interface IMMessageColumns {
        String ID = "_id";
        String MESSAGEID = "messageId";
        String USERID = "userId";
        String TYPE = "type";
        String CONTENT = "content";
        String ARTICLE = "article";
        String DIRECTION = "direction";
        String STATUS = "status";
        String TIMESTAMP = "timestamp";
    }

    public interface FriendsColumns {
        String ID = "_id";
        String USERID = "userId";
        String NICKNAME = "nickname";
        String AVATAR = "avatar";
    }

    /**
     * Returns the shared helper, opening the database of the logged-in user
     * (or the anonymous one when no token is stored).
     */
    public synchronized static DBHelper getInstance(Context context) {
        // Created once; later calls return the same helper even if the logged-in user has changed,
        // unless the two-argument overload replaced it.
        if (sSingleton == null) {
            String memCode;
            SharedPreferences pre = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String tokenId = pre.getString("tokenId", "");
            // With no token the name part is empty, giving "caishe_.db"; with a token and userId
            // "42" the file is "caishe_42.db".
            if (StringUtil.isNullOrEmpty(tokenId))
                memCode = "";
            else
                memCode = pre.getString("userId", "");
            sSingleton = new DBHelper(context, memCode);
        }
        return sSingleton;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Logger.i(TAG, "init DatabaseHelper()");
    }

    /**
     * Replaces the shared helper with one bound to the given member's database.
     */
    public static DBHelper getInstance(Context context, String memCode) {
        // Always builds a new helper and overwrites sSingleton, so later calls to
        // getInstance(Context) return this one.
        Logger.d(TAG, "new DatabaseHelper");
        sSingleton = new DBHelper(context, memCode);
        return sSingleton;
    }

    private DBHelper(Context context, String memCode) {
        // SQLiteOpenHelper opens the file lazily, so nothing is created or upgraded until
        // getWritableDatabase or getReadableDatabase is called.
        super(context, DATABASE_NAME_STR + memCode + DATABASE_NAME_SUFFIX, null, DATABASE_VERSION);
        Logger.i(TAG, "init DatabaseHelper()  memCode : " + memCode);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "DatabaseHelper on Create()");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilds IMMessage with the current columns. The old table is renamed and read before
        // it is dropped, and each row is copied back without ARTICLE, which the older table did
        // not have.
        if (oldVersion < 2) {
            // Renaming keeps the old rows while createTableIMMessage takes the original name with
            // the new column list.
            db.execSQL("alter table " + Tables.IMMESSAGE + " rename to " + Tables.IMMESSAGE + "_old");
            createTableIMMessage(db);
            // The cursor reads the renamed table, so it must be created after the rename and
            // closed before the drop.
            Cursor cursor = db.query(Tables.IMMESSAGE + "_old", null, null, null, null, null, null);

            // The transaction wraps the row copies, so they are committed as one batch.
            db.beginTransaction();
            while (cursor.moveToNext()) {
                ContentValues userValues = new ContentValues();
                userValues.put(IMMessageColumns.CONTENT, cursor.getString(cursor.getColumnIndex(IMMessageColumns.CONTENT)));
                userValues.put(IMMessageColumns.MESSAGEID, cursor.getString(cursor.getColumnIndex(IMMessageColumns.MESSAGEID)));
                userValues.put(IMMessageColumns.STATUS, cursor.getString(cursor.getColumnIndex(IMMessageColumns.STATUS)));
                userValues.put(IMMessageColumns.TYPE, cursor.getString(cursor.getColumnIndex(IMMessageColumns.TYPE)));
                userValues.put(IMMessageColumns.DIRECTION, cursor.getInt(cursor.getColumnIndex(IMMessageColumns.DIRECTION)));
                userValues.put(IMMessageColumns.TIMESTAMP, cursor.getLong(cursor.getColumnIndex(IMMessageColumns.TIMESTAMP)));
                userValues.put(IMMessageColumns.USERID, cursor.getString(cursor.getColumnIndex(IMMessageColumns.USERID)));
                db.insert(Tables.IMMESSAGE, null, userValues);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            closeCursor(cursor);
            db.execSQL("drop table " + Tables.IMMESSAGE + "_old");
        }

        if (oldVersion < 3) {
            // New databases get this row from createTableFriends; here older databases receive the
            // same seed so both end up alike.
            db.execSQL("INSERT INTO Friends(userId,nickname) VALUES ('0','彩社小秘书')");
        }
    }


    //create table IMSession，Friends，IMMessage
    private void createTable(SQLiteDatabase db) {
        try {
            // A failure in one table is logged and the later tables are not created, while
            // onCreate still returns normally.
            createTableIMSession(db);
            createTableIMMessage(db);
            createTableFriends(db);
        } catch (Exception exception) {
            Logger.e(TAG, "createTable() exception:", exception);
        }
    }

    private void createTableIMSession(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append(" CREATE TABLE ").append(Tables.IMSESSION);
        sql.append(" ( ");
        // AUTOINCREMENT keeps _id values from being reused after deletes.
        sql.append(IMSessionColumns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(IMSessionColumns.USERID).append(" TEXT NOT NULL, ");
        sql.append(IMSessionColumns.CONTENT).append(" TEXT, ");
        sql.append(IMSessionColumns.UNREADCOUNT).append(" INTEGER, ");
        sql.append(IMSessionColumns.TIMESTAMP).append(" TEXT");
        sql.append(" );");
        db.execSQL(sql.toString());

        // Seeds a session for userId '0' with the current time in milliseconds stored as TEXT. The
        // Friends seed gives that row a nickname when DBProvider joins the two tables.
        db.execSQL("INSERT INTO " + Tables.IMSESSION + "(userId,timestamp) VALUES ('0'," + System.currentTimeMillis() + ")");

        Logger.d(TAG, "create IMMessage success!");
    }

    private void createTableIMMessage(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append(" CREATE TABLE ").append(Tables.IMMESSAGE);
        sql.append(" ( ");
        sql.append(IMMessageColumns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(IMMessageColumns.MESSAGEID).append(" TEXT, ");
        sql.append(IMMessageColumns.USERID).append(" TEXT, ");
        sql.append(IMMessageColumns.TYPE).append(" INTEGER, ");
        sql.append(IMMessageColumns.CONTENT).append(" TEXT, ");
        sql.append(IMMessageColumns.ARTICLE).append(" TEXT, ");
        // NOT NULL means a message insert without a direction value fails.
        sql.append(IMMessageColumns.DIRECTION).append(" TEXT NOT NULL, ");
        sql.append(IMMessageColumns.STATUS).append(" INTEGER, ");
        sql.append(IMMessageColumns.TIMESTAMP).append(" TEXT");
        sql.append(" );");
        db.execSQL(sql.toString());

        Logger.d(TAG, "create IMMessage success!");
    }

    private void createTableFriends(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append(" CREATE TABLE ").append(Tables.FRIENDS);
        sql.append(" ( ");
        sql.append(FriendsColumns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(FriendsColumns.USERID).append(" TEXT, ");
        sql.append(FriendsColumns.NICKNAME).append(" TEXT, ");
        sql.append(FriendsColumns.AVATAR).append(" TEXT");
        sql.append(" );");
        db.execSQL(sql.toString());

        // Seeds the friend whose userId '0' matches the seeded IMSession row.
        db.execSQL("INSERT INTO " + Tables.FRIENDS + "(userId,nickname) VALUES ('0','彩社小秘书')");

        Logger.d(TAG, "create Friends success!");
    }

    /**
     * Accepts null so callers can close a cursor that was never opened.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
