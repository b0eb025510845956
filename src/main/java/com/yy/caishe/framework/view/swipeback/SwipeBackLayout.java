package com.yy.caishe.framework.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.caishe.R;

/**
 * Wraps an activity's content; a drag that starts at one of its edges moves the content along,
 * and released far enough it slides the content out and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
	/**
	 * Bit flags, combinable in edge_flag; LEFT is the default.
	 */
	private static final int EDGE_LEFT = 1;
	private static final int EDGE_RIGHT = 2;
	private static final int EDGE_BOTTOM = 8;

	/**
	 * Released beyond 30% of the width (or height for the bottom edge) it finishes: 1080 wide
	 * needs more than 324px.
	 */
	private static final float FINISH_FRACTION = 0.3f;
	private static final int DEFAULT_EDGE_SIZE_DP = 20;
	private static final int SCROLL_DURATION = 300;

	private Activity mActivity;
	private View mContentView;
	private boolean mEnable = true;
	private int mEdgeFlag;
	private int mEdgeSize;
	private int mTouchSlop;

	/** The edge the current drag started from, 0 when none. */
	private int mTrackingEdge;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private boolean mFinishing;

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.SwipeBackLayoutStyle);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeBackLayout, defStyle, 0);
		mEdgeSize = a.getDimensionPixelSize(R.styleable.SwipeBackLayout_edge_size,
				(int) (DEFAULT_EDGE_SIZE_DP * density + 0.5f));
		mEdgeFlag = a.getInt(R.styleable.SwipeBackLayout_edge_flag, EDGE_LEFT);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Moves the activity's window content into this layout and puts the layout in its place.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// The window itself is see-through, so its background moves onto the content.
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		decorChild.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		// Removed before being added, as a view can have only one parent.
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/**
	 * Slides the content out over the tracked edge (the left one by default), then finishes.
	 */
	public void scrollToFinishActivity() {
		if (mTrackingEdge == 0) {
			// With no tracked edge, left is preferred, then right, then bottom.
			mTrackingEdge = (mEdgeFlag & EDGE_LEFT) != 0 ? EDGE_LEFT
					: (mEdgeFlag & EDGE_RIGHT) != 0 ? EDGE_RIGHT : EDGE_BOTTOM;
		}
		// mFinishing blocks touches while the content slides out.
		mFinishing = true;
		int width = getWidth();
		int height = getHeight();
		// Not laid out yet: nothing to slide, so it finishes at once.
		if (mContentView == null || (width == 0 && height == 0)) {
			finishActivity();
			return;
		}
		// Content leaves the way a drag moves it: right for the left edge, left for the right
		// edge, up for the bottom one.
		float x = mTrackingEdge == EDGE_LEFT ? width : mTrackingEdge == EDGE_RIGHT ? -width : 0;
		float y = mTrackingEdge == EDGE_BOTTOM ? -height : 0;
		mContentView.animate().translationX(x).translationY(y).setDuration(SCROLL_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						finishActivity();
					}
				});
	}

	private int getOffsetX() {
		return mContentView == null ? 0 : (int) mContentView.getTranslationX();
	}

	private int getOffsetY() {
		return mContentView == null ? 0 : (int) mContentView.getTranslationY();
	}

	private void setOffset(float x, float y) {
		if (mContentView != null) {
			mContentView.setTranslationX(x);
			mContentView.setTranslationY(y);
		}
	}

	private void finishActivity() {
		mFinishing = false;
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.finish();
		}
		// An activity may refuse to finish (asking first); its content comes back then.
		if (mActivity == null || !mActivity.isFinishing()) {
			setOffset(0, 0);
		}
		mTrackingEdge = 0;
	}

	private int edgeTouched(float x, float y) {
		int result = 0;
		// Checked in order, so a corner within two edge strips goes to left before right before
		// bottom.
		if ((mEdgeFlag & EDGE_LEFT) != 0 && x < mEdgeSize) {
			result = EDGE_LEFT;
		} else if ((mEdgeFlag & EDGE_RIGHT) != 0 && x > getWidth() - mEdgeSize) {
			result = EDGE_RIGHT;
		} else if ((mEdgeFlag & EDGE_BOTTOM) != 0 && y > getHeight() - mEdgeSize) {
			result = EDGE_BOTTOM;
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable || mContentView == null || mFinishing) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTrackingEdge = edgeTouched(mDownX, mDownY);
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTrackingEdge != 0) {
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				boolean vertical = mTrackingEdge == EDGE_BOTTOM;
				// The drag is claimed once movement along the edge's axis passes the slop and
				// exceeds the other axis.
				if ((vertical ? dy : dx) > mTouchSlop && (vertical ? dy > dx : dx > dy)) {
					mDragging = true;
				}
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnable || mContentView == null || mTrackingEdge == 0 || mFinishing) {
			return super.onTouchEvent(ev);
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down keeps the gesture here when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			if (mTrackingEdge == EDGE_LEFT) {
				// Offsets are from the down point and only away from the edge: a left-edge drag
				// back to dx -20 stays at 0.
				setOffset(Math.max(0, dx), 0);
			} else if (mTrackingEdge == EDGE_RIGHT) {
				setOffset(Math.min(0, dx), 0);
			} else {
				setOffset(0, Math.min(0, dy));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			boolean far = mTrackingEdge == EDGE_BOTTOM
					? -getOffsetY() > getHeight() * FINISH_FRACTION
					: Math.abs(getOffsetX()) > getWidth() * FINISH_FRACTION;
			// Only a release finishes; a cancel always springs the content back.
			if (far && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				scrollToFinishActivity();
			} else {
				mContentView.animate().translationX(0).translationY(0).setDuration(SCROLL_DURATION);
				mTrackingEdge = 0;
			}
			return true;
		default:
			return true;
		}
	}
}
