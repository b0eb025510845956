/*
 * Builds the pull-to-refresh header from the xlistview_header layout and switches its arrow,
 * spinner and hint text among four states. How much of it shows is the height of the inflated
 * container, which the owning list sets through setVisibleHeight as the user pulls.
 * getContentHeight gives the full content height, against which that pull is measured.
 */
package com.yy.caishe.framework.view.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.caishe.R;

/**
 * XListView's pull-down header: the xlistview_header layout, shown as much as it is pulled.
 */
class XListViewHeader extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;
	static final int STATE_FINISH = 3;

	private View mContainer;
	private View mContent;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mHintText;
	private TextView mTimeText;
	private TextView mDescText;
	/**
	 * Starts at -1 so that the constructor's setState(STATE_NORMAL) is not skipped by the equality
	 * check in setState.
	 */
	private int mState = -1;

	XListViewHeader(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM);
		mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Height 0 keeps the header hidden until setVisibleHeight is called.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrow = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
		mHintText = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mTimeText = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
		mDescText = (TextView) mContainer.findViewById(R.id.xlistview_header_desc);
		setState(STATE_NORMAL);
	}

	void setState(int state) {
		// Setting the current state again changes nothing.
		if (state == mState) {
			return;
		}
		mState = state;
		boolean busy = state == STATE_REFRESHING;
		mProgressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
		// The arrow stays INVISIBLE rather than GONE while refreshing or finished, so it keeps its
		// space. The progress bar shows only in STATE_REFRESHING.
		mArrow.setVisibility(state == STATE_NORMAL || state == STATE_READY ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			mHintText.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintText.setText(R.string.xlistview_header_hint_loading);
			break;
		case STATE_FINISH:
			mHintText.setText(R.string.xlistview_header_hint_finish);
			break;
		// Covers STATE_NORMAL and any value that matches no other case.
		default:
			mHintText.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	int getState() {
		return mState;
	}

	void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights from an upward drag are clamped, e.g. -12 becomes 0.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	int getVisibleHeight() {
		// Returns the height last set, not a measured one.
		return mContainer.getLayoutParams().height;
	}

	/**
	 * The height of the header's content, the pull past which a release refreshes.
	 */
	int getContentHeight() {
		// Before the first layout getHeight() is 0, so the content is measured unconstrained
		// instead.
		if (mContent.getHeight() > 0) {
			return mContent.getHeight();
		}
		mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mContent.getMeasuredHeight();
	}

	void setContentVisible(boolean visible) {
		// INVISIBLE keeps the content's layout space, unlike GONE.
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	void setTime(String time) {
		mTimeText.setText(time);
	}

	void setTextColor(int color) {
		mHintText.setTextColor(color);
		mTimeText.setTextColor(color);
		mDescText.setTextColor(color);
	}
}
