/*
 * Presents a window over the last mCount rows of a wrapped cursor. Window position p maps to
 * underlying row getOffset() + p. Its own position mPos is kept in window coordinates. Every
 * relative move ends up in moveToPosition, which keeps mPos and the underlying cursor in step.
 * Subclasses supply parseMsgModel to read the current row.
 */
package com.yy.caishe.logic;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yy.caishe.logic.model.IMMessage;

/**
 * Shows only the last rows of a cursor: setCount(n) keeps the newest n rows (the end of the
 * cursor), and the window is kept across requery().
 */
public abstract class BaseMsgCursorWrapper extends CursorWrapper {

	/**
	 * Integer.MAX_VALUE shows the whole cursor.
	 */
	private int mCount = Integer.MAX_VALUE;

	/**
	 * -1 means before the first row, and getCount() means after the last.
	 */
	private int mPos = -1;

	public BaseMsgCursorWrapper(Cursor cursor) {
		super(cursor);
	}

	public abstract IMMessage parseMsgModel();

	/**
	 * Returns the number of rows now shown, at most n.
	 */
	public int setCount(int n) {
		// A negative n shows nothing. The position is reset, so callers must move again.
		mCount = Math.max(0, n);
		mPos = -1;
		return getCount();
	}

	private int getOffset() {
		// With 50 rows and a window of 20, the offset is 30, so window row 0 is underlying row 30.
		return super.getCount() - getCount();
	}

	@Override
	public int getCount() {
		return Math.min(mCount, super.getCount());
	}

	@Override
	public int getPosition() {
		return mPos;
	}

	@Override
	public boolean moveToPosition(int position) {
		int count = getCount();
		if (position >= count) {
			mPos = count;
			// Parks the underlying cursor after its last row as well, so it is not left on a row.
			super.moveToPosition(super.getCount());
			return false;
		}
		if (position < 0) {
			mPos = -1;
			super.moveToPosition(-1);
			return false;
		}
		mPos = position;
		return super.moveToPosition(getOffset() + position);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(mPos + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(mPos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPos - 1);
	}

	@Override
	public boolean isFirst() {
		return getCount() != 0 && mPos == 0;
	}

	@Override
	public boolean isLast() {
		int count = getCount();
		return count != 0 && mPos == count - 1;
	}

	@Override
	public boolean isBeforeFirst() {
		return getCount() == 0 || mPos == -1;
	}

	@Override
	public boolean isAfterLast() {
		int count = getCount();
		return count == 0 || mPos == count;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean requery() {
		// Keeps the window size. When rows are added, the offset grows and the newest rows stay
		// shown.
		mPos = -1;
		return super.requery();
	}
}
