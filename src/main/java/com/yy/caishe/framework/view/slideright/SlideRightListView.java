/*
 * Routes each touch between the list and the SlideRightView row under the finger. On a down event,
 * the row gets the event so it can record where the drag starts. Once the finger has moved further
 * sideways than down, and by more than the touch slop, the list takes the gesture from its
 * children. It cancels its own scrolling and clicking, and passes the rest of the gesture to the
 * row until the finger lifts.
 */
package com.yy.caishe.framework.view.slideright;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView of SlideRightView rows: a horizontal drag slides the touched row, while taps and
 * vertical drags stay with the list (item clicks, long clicks, scrolling).
 */
public class SlideRightListView extends ListView {
	private SlideRightView mFocusedItemView;
	private float mDownX;
	private float mDownY;
	/**
	 * True from the moment a gesture is judged horizontal until its up or cancel event.
	 */
	private boolean mHorizontal;
	private int mTouchSlop;

	public SlideRightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private boolean startsHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// For example, with a slop of 8, moving 20 pixels sideways and 5 down counts as
		// horizontal. Gestures that do not start on a SlideRightView never count.
		return mFocusedItemView != null && !mHorizontal && dx > mTouchSlop
				&& dx > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mHorizontal = false;
			mFocusedItemView = null;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (position != INVALID_POSITION) {
				// The adapter position is turned into a child index, because only visible rows are
				// children.
				View row = getChildAt(position - getFirstVisiblePosition());
				if (row instanceof SlideRightView) {
					mFocusedItemView = (SlideRightView) row;
					mFocusedItemView.onRequireTouchEvent(ev);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startsHorizontalDrag(ev)) {
				mHorizontal = true;
				// Intercepting here takes the gesture from the row's children, so the rest of it
				// arrives in onTouchEvent.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE && startsHorizontalDrag(ev)) {
			mHorizontal = true;
			// The list lets go of the gesture, so it neither scrolls nor clicks the row.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (mHorizontal) {
			// From here to the end of the gesture, every event goes to the row and none to the
			// list.
			mFocusedItemView.onRequireTouchEvent(ev);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mHorizontal = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
