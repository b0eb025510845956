/*
 * Lays out every adapter item as a child in one left-to-right row and moves the children sideways
 * as the user drags or flings. A GestureDetector turns the touches into calls to scrollToX, and a
 * Scroller drives flings through the self-reposting mFling runnable. Changes to the adapter's data
 * only set mDataChanged and request a layout, and onLayout then rebinds the children, places them
 * and recomputes how far the row can scroll.
 */
package com.yy.caishe.framework.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * One horizontal row of adapter views that scrolls and flings sideways. Every item is kept as a
 * child (the adapters it serves are short); a tap on an item reaches the item click listener with
 * the item's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Current horizontal offset in pixels, from 0 to mMaxScrollX; children are placed shifted left
	 * by this amount.
	 */
	private int mScrollX;
	/**
	 * Furthest offset allowed, recomputed on every layout; 0 when all items fit.
	 */
	private int mMaxScrollX;
	/**
	 * Starts true so that the first layout creates the children.
	 */
	private boolean mDataChanged = true;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	/**
	 * Steps a running fling one frame at a time and reposts itself until the Scroller reports the
	 * fling is over.
	 */
	private final Runnable mFling = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollToX(mScroller.getCurrX());
				post(this);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any fling still running as soon as a new touch lands.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward swipe (negative velocityX) must raise
				// the offset; the fling is bounded to 0..mMaxScrollX.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				post(mFling);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index doubles as the adapter position, because onLayout keeps
						// child i bound to item i.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Old children are dropped so that the new adapter builds every view from scratch at
		// offset 0.
		removeAllViewsInLayout();
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollToX(getChildAt(position).getLeft() + mScrollX);
		}
	}

	private void scrollToX(int x) {
		// Clamps x to 0..mMaxScrollX and moves every child by the difference. For example, at
		// offset 0 a request for 30 gives a delta of -30, so each child moves 30 pixels left.
		int clamped = Math.max(0, Math.min(mMaxScrollX, x));
		int delta = mScrollX - clamped;
		if (delta != 0) {
			mScrollX = clamped;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(delta);
			}
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			int count = mAdapter.getCount();
			// Existing children are handed back to the adapter to be bound again.
			for (int i = 0; i < count; i++) {
				// Child i is offered to the adapter as the view to reuse for position i. A
				// different returned view takes its place at the same index.
				View old = i < getChildCount() ? getChildAt(i) : null;
				View child = mAdapter.getView(i, old, this);
				if (child != old) {
					if (old != null) {
						removeViewInLayout(old);
					}
					LayoutParams params = child.getLayoutParams();
					if (params == null) {
						params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					}
					addViewInLayout(child, i, params, true);
				}
			}
			// Extra children left over from a longer data set are removed from the end.
			while (getChildCount() > count) {
				removeViewInLayout(getChildAt(getChildCount() - 1));
			}
		}
		int height = bottom - top;
		// Children start at the left padding minus the offset and are packed edge to edge, each at
		// its natural width and at most the row's inner height.
		int x = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
							MeasureSpec.AT_MOST));
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: with no padding, three 100-pixel items in a 250-pixel row give 300 - 250 = 50.
		// If the data shrank, the offset is pulled back within the new limit.
		mMaxScrollX = Math.max(0, x + mScrollX + getPaddingRight() - (right - left));
		if (mScrollX > mMaxScrollX) {
			scrollToX(mMaxScrollX);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first, and the gesture detector still sees every event, so a drag
		// that starts on a clickable child still scrolls the row.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
