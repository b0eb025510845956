package com.yy.caishe.common.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Base of a ContentProvider over one SQLite database: onCreate takes the subclass's helper, and
 * subclasses keep the open database in mDb.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

	protected SQLiteOpenHelper mOpenHelper;

	/**
	 * Not set in this class; subclasses open and assign it.
	 */
	protected SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mOpenHelper = getDatabaseHelper(getContext());
		// When the subclass gives no helper, this returns false, which reports a failed start to
		// the system.
		return mOpenHelper != null;
	}

	protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

	/**
	 * Subclass work for insert, update and delete. Each returns the new row's Uri or the number of
	 * rows touched.
	 */
	protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

	protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection,
			String[] selectionArgs);

	protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

	protected abstract void notifyChange();
}
