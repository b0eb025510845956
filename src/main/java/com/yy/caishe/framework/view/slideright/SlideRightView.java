package com.yy.caishe.framework.view.slideright;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yy.caishe.R;

/**
 * A list row whose content slides left to show the delete area ("holder") at its right edge.
 * SlideRightListView hands it the row's horizontal drags.
 */
public class SlideRightView extends LinearLayout {
	private static final int SLIDE_STATUS_OFF = 0;
	private static final int SLIDE_STATUS_START_SCROLL = 1;
	private static final int SLIDE_STATUS_ON = 2;

	private ViewGroup mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private float mLastX;

	public SlideRightView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * Closes the row.
	 */
	public void shrink() {
		// Jumps closed at once, without telling the slide listener.
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
	}

	/**
	 * Follows one touch event of a horizontal drag on this row.
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int holderWidth = mHolder.getWidth();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only x differences are used, so the list's coordinates serve. Scroll stays in
			// 0..holder width: a 30px leftward drag from 0 gives 30, a rightward one stays 0.
			int scrollX = (int) (getScrollX() + mLastX - event.getX());
			mLastX = event.getX();
			scrollTo(Math.max(0, Math.min(holderWidth, scrollX)), 0);
			notifySlide(SLIDE_STATUS_START_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past half the holder it opens fully: holder 200, scroll 120 opens; 90
			// closes. A zero width, before layout, always closes.
			boolean open = holderWidth > 0 && getScrollX() > holderWidth / 2;
			scrollTo(open ? holderWidth : 0, 0);
			notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			break;
		default:
			break;
		}
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	public interface OnSlideListener {
		/**
		 * status is 0 when the row closed, 1 while it slides and 2 when it opened.
		 */
		void onSlide(View view, int status);
	}
}
