/*
 * Content provider exposing the three tables under URIField.AUTHORITY, with each URI matched to
 * its table through URIMATCHER. Writes queue changed URIs in mNotifyChangeUri, and notifyChange()
 * then sends them to the ContentResolver and clears the queue. Inserting a message also adds or
 * updates the sender's session row through a nested insert on the session URI. A shared-preference
 * listener switches to the new user's database file whenever "userId" changes, then notifies
 * observers.
 */
package com.yy.caishe.common.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.yy.caishe.common.db.DBHelper.IMMessageColumns;
import com.yy.caishe.common.db.DBHelper.IMSessionColumns;
import com.yy.caishe.common.db.DBHelper.Tables;
import com.yy.caishe.common.log.Logger;

import java.util.Vector;

public class DBProvider extends SQLiteContentProvider implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Codes returned by URIMATCHER; query, insert, delete and update switch on them.
	 */
	public static final int IMSESSION = 16;
	public static final int IMMESSAGE = 17;
	public static final int FRIENDS = 18;

	/**
	 * Replaced by getHelperInitial when the stored userId changes; initialize reopens mDb from it.
	 */
	private DBHelper mDbHelper;

	private SharedPreferences mPreferences;

	private static final UriMatcher URIMATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * URIs waiting to be sent. They are queued by notifyChange(Uri) and sent and cleared by
	 * notifyChange().
	 */
	private Vector<Uri> mNotifyChangeUri;

	static {
		URIMATCHER.addURI(URIField.AUTHORITY, Tables.IMSESSION, IMSESSION);
		URIMATCHER.addURI(URIField.AUTHORITY, Tables.IMMESSAGE, IMMESSAGE);
		URIMATCHER.addURI(URIField.AUTHORITY, Tables.FRIENDS, FRIENDS);// 18
	}

	@Override
	public boolean onCreate() {
		super.onCreate();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		// initialize reads mDbHelper, so the helper must be set before this point.
		return initialize();
	}

	@Override
	protected DBHelper getDatabaseHelper(Context context) {
		mDbHelper = DBHelper.getInstance(context);
		return mDbHelper;
	}

	private synchronized void getHelperInitial() {
		// Unlike getInstance(Context), this reads userId without checking tokenId, so an empty
		// userId opens "caishe_.db".
		String memCode = mPreferences.getString("userId", "");
		DBHelper dbHelper = DBHelper.getInstance(getContext(), memCode);
		setDatabaseHelper(dbHelper);
		// Reopens mDb on the new file and starts a fresh notification queue before the session URI
		// is queued and sent.
		initialize();
		notifyChange(URIField.IMSESSION_URI);
		notifyChange();
	}

	protected void setDatabaseHelper(DBHelper openHelper) {
		mDbHelper = openHelper;
	}


	private boolean initialize() {
		// The result reports whether a database handle was obtained.
		mDb = mDbHelper.getWritableDatabase();
		initNotifyChangeUri();
		return mDb != null;
	}

	private void initNotifyChangeUri() {
		mNotifyChangeUri = new Vector<Uri>();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// Reassigns the shared mDb that insert, update and delete also write through.
		mDb = mDbHelper.getReadableDatabase(); // 得到一个可读的数据库引用
		switch (URIMATCHER.match(uri)) {
		case IMSESSION:

			StringBuilder buffer = new StringBuilder();
			// The SQL is fixed: projection, selection and sortOrder are ignored. Sessions come
			// back newest first, with each friend's nickname and avatar joined on userId. uid,
			// nickname and avatar are null when no friend row matches.
			buffer.append("SELECT a.*").append(",")
					.append("b.userId as uid,b.nickname,b.avatar").append(" FROM ").append(DBHelper.Tables.IMSESSION).append(" AS a")
					.append(" LEFT JOIN ")
					.append(DBHelper.Tables.FRIENDS).append(" AS b")
					.append(" ON a.userId == b.userId")
					.append(" ORDER BY timestamp DESC");

			String sql = buffer.toString();
			cursor = mDb.rawQuery(sql, selectionArgs);
			break;

		case IMMESSAGE:
			cursor = mDb.query(Tables.IMMESSAGE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case FRIENDS:
			cursor = mDb.query(Tables.FRIENDS, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		default:
			throw new IllegalArgumentException("this is Unknown Uri："
					+ uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String CONVERSATION_TABLE = null;
		Uri finalUri = null;
		switch (URIMATCHER.match(uri)) {
		case IMSESSION:
			CONVERSATION_TABLE = Tables.IMSESSION;
			// Checks for an existing session by the userId in values before choosing between
			// update and insert.
			Cursor cursorIS = mDb.query(Tables.IMSESSION, new String[]{IMSessionColumns.USERID, IMSessionColumns.UNREADCOUNT},
					IMSessionColumns.USERID + "= ?", new String[]{values.getAsString(IMSessionColumns.USERID)}, null,
					null, null);
			boolean sessionExists = cursorIS.getCount() > 0;
			cursorIS.close();
			if (sessionExists) {//是否存在用户会话，更新会话
				mDb.update(Tables.IMSESSION, values, IMSessionColumns.USERID + "= ?",
						new String[]{values.getAsString(IMSessionColumns.USERID)});
				notifyChange(uri);
				notifyChange();

				// The update path returns null instead of a row URI.
				return null;
			}
			break;
		case FRIENDS:
			CONVERSATION_TABLE = Tables.FRIENDS;
			break;
		case IMMESSAGE:
			CONVERSATION_TABLE = Tables.IMMESSAGE;

			//插入会话
			ContentValues userValues = new ContentValues();
			userValues.put(IMSessionColumns.CONTENT, values.getAsString(IMSessionColumns.CONTENT));
			userValues.put(IMSessionColumns.USERID, values.getAsString(IMSessionColumns.USERID));
			// unread counts are only carried over for received messages (direction 0)
			if (values.getAsInteger(IMMessageColumns.DIRECTION) == 0 && values.getAsInteger(IMSessionColumns.UNREADCOUNT) != null) {
				userValues.put(IMSessionColumns.UNREADCOUNT, values.getAsInteger(IMSessionColumns.UNREADCOUNT));
				// IMMessage has no unreadCount column, so the value is moved to the session row
				// before the message insert. For example, a received message with unreadCount 3
				// sets that session's count to 3; it replaces the stored count rather than adding
				// to it.
				values.remove(IMSessionColumns.UNREADCOUNT);
			}
			userValues.put(IMSessionColumns.TIMESTAMP, values.getAsString(IMSessionColumns.TIMESTAMP));
			// This nested insert takes the IMSESSION branch, so an existing session is updated and
			// a new one is inserted.
			insert(URIField.IMSESSION_URI, userValues);
			notifyChange(URIField.IMSESSION_URI);

			break;

		}
		// rowId is -1 on failure, and then null is returned; on success the id is appended, e.g.
		// .../IMMessage/12.
		long rowId = mDb.insert(CONVERSATION_TABLE, null, values);
		if (rowId > 0) {
			finalUri = ContentUris.withAppendedId(uri, rowId);
		}
		notifyChange(uri);
		notifyChange();
		return finalUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String CONVERSATION_TABLE;
		switch (URIMATCHER.match(uri)) {
		case IMSESSION:
			CONVERSATION_TABLE = Tables.IMSESSION;
			// Deleting a session first deletes messages with the same selection, so the selection
			// must use columns both tables share, such as "userId = ?".
			mDb.delete(Tables.IMMESSAGE, selection, selectionArgs);
			break;

		case IMMESSAGE:
			CONVERSATION_TABLE = Tables.IMMESSAGE;
			break;
		case FRIENDS:
			CONVERSATION_TABLE = Tables.FRIENDS;
			break;
		default:
			throw new IllegalArgumentException("this is Unknown Uri："
					+ uri);
		}

		int delete = mDb.delete(CONVERSATION_TABLE, selection,
				selectionArgs);
		notifyChange(uri);
		notifyChange();
		return delete;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String CONVERSATION_TABLE;
		switch (URIMATCHER.match(uri)) {
		case IMSESSION:
			CONVERSATION_TABLE = Tables.IMSESSION;
			break;
		case IMMESSAGE:
			CONVERSATION_TABLE = Tables.IMMESSAGE;
			break;
		case FRIENDS:
			CONVERSATION_TABLE = Tables.FRIENDS;
			break;
		default:
			throw new IllegalArgumentException("this is Unknown Uri："
					+ uri);
		}
		int update = mDb.update(CONVERSATION_TABLE, values, selection,
				selectionArgs);
		notifyChange(uri);
		notifyChange();
		return update;
	}

	private void notifyChange(Uri uri) {
		// Only queues the URI; nothing reaches observers until notifyChange() runs.
		mNotifyChangeUri.add(uri);
	}

	@Override
	protected void notifyChange() {
		// Locks the vector for the whole send-and-clear, so a URI queued from another thread waits
		// until the clear has finished.
		synchronized (mNotifyChangeUri) {
			final ContentResolver resolver = getContext()
					.getContentResolver();
			for (Uri uri : mNotifyChangeUri) {
				Logger.d("SQLiteContentProvider", "监听到数据变化 " + uri);
				resolver.notifyChange(uri, null);

			}

			mNotifyChangeUri.clear();
		}
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {

		return null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {

		// All rows share one transaction. An exception rolls back the whole batch, and then no row
		// counts as inserted. Each insert sends its own notifications.
		mDb.beginTransaction();

		try {
			for (ContentValues s : values) {
				insert(uri, s);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			mDb.endTransaction();
		}

		// Counts the rows passed in, including session rows that were updated and returned null
		// from insert.
		return values.length;
	}

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {

		return 0;
	}

	@Override
	protected int deleteInTransaction(Uri uri, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		System.out.println("onSharedPreferenceChanged:"+key);
		// Only the userId key triggers a database switch; other preference changes are just
		// printed.
		if ("userId".equals(key)) {
			getHelperInitial();
		}
	}
}
