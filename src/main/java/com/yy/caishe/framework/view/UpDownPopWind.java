/*
 * Pops up a full-width panel beside an anchor view, with a small arrow aimed at the anchor's
 * horizontal center. The panel goes above the anchor when there is room and below it otherwise.
 * The constructor inflates the root layout and finds the two arrows and the content container;
 * callers add their view with setCustomView and then call show. show runs preShow to set the
 * window size, background and touch flags, then measures the root to learn its height. It then
 * picks the position and arrow and places the window. Touches outside the window reach onTouch,
 * which dismisses it.
 */
package com.yy.caishe.framework.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.yy.caishe.R;

public class UpDownPopWind extends PopupWindow implements View.OnTouchListener {
	String tag = getClass().getSimpleName();

	protected LayoutInflater mInLayoutInflater;
	protected WindowManager mWindowManager;

	protected View customView;
	protected RelativeLayout mRootView; // 实际的视图根节点
	protected LinearLayout contentView; // 内容视图
	protected ImageView mArrowUp;// 上方的向上的箭头
	protected ImageView mArrowDown;// 下方的向下的箭头

	protected Context mContext;
	protected Drawable mBackground = null;

	/**
	 * True when the panel sits above the anchor. show overwrites any value passed through onTop.
	 */
	private boolean onTop;

	public UpDownPopWind(Context context) {
		super(context);

		mContext = context;
		mInLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setTouchInterceptor(this);

		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		setRootView();
	}

	public void onTop(boolean ontop) {
		onTop = ontop;
	}

	/**
	 * Throws if no root view exists. A background is always set, using an empty BitmapDrawable
	 * when none was given.
	 */
	protected void preShow() {
		if (mRootView == null)
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		if (mBackground == null)
			this.setBackgroundDrawable(new BitmapDrawable());
		else
			this.setBackgroundDrawable(mBackground);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(mRootView);
	}

	private void setRootView() {
		mRootView = (RelativeLayout) mInLayoutInflater.inflate(
				R.layout.updown_popwin, null);

		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);

		contentView = (LinearLayout) mRootView.findViewById(R.id.content_view);
		mRootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);
	}

	public View getCustomView() {
		return customView;
	}

	@Override
	public LinearLayout getContentView() {
		return contentView;
	}

	/**
	 * Each call adds another child to the container, while customView keeps only the last one
	 * added.
	 */
	public void setCustomView(View customView, LinearLayout.LayoutParams lllp) {
		this.customView = customView;
		contentView.addView(customView, lllp);
	}

	public void show(View anchor) {
		preShow();

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		// Measured at the exact screen width with unspecified height, so the root reports its full
		// natural height before the window is placed.
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(mWindowManager.getDefaultDisplay().getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();

		int xPos = (screenWidth - rootWidth) / 2;

		// 默认显示在anchor的上方；若anchor上方的空间放不下弹出窗口，则显示在下方。
		int yPos = anchorRect.top - rootHeight;
		// 判断是否显示在上方
		if (rootHeight > location[1]) {
			// Not enough room above. For example, anchor top 100 and root height 300 put the panel
			// at the anchor's bottom, while anchor top 500 leaves it at 200, above.
			yPos = anchorRect.bottom;
			onTop = false;
		}

		// After this step, onTop is true exactly when the panel was placed above, because that y
		// is less than the anchor top.
		if (yPos < location[1] && onTop == false) {
			onTop = true;
		}
		
		// A panel above the anchor shows the downward arrow; a panel below shows the upward arrow.
		int whichArrow = onTop ? R.id.arrow_down : R.id.arrow_up;
		
		showArrow(whichArrow, anchorRect.centerX());
		showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * 显示上、下方的小箭头，并调整箭头位置使之对准anchor点的中心
	 * 
	 * @param whichArrow
	 *            需要显示的小箭头
	 * @param requestedX
	 *            要指向的点的X坐标
	 */
	private void showArrow(int whichArrow, int requestedX) {
		
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
				: mArrowDown;

		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;

		// Both arrows use the up arrow's width, which is known because the whole root was measured
		// in show.
		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();
		
		// Centers the arrow on the anchor. For example, center x 540 and arrow width 40 give a
		// left margin of 520.
		param.leftMargin = requestedX - arrowWidth / 2;

		hideArrow.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		// Outside touches arrive because the window is outside-touchable. Other events return
		// false and are handled normally.
		if (action == MotionEvent.ACTION_OUTSIDE) {
			dismiss();

			return true;
		}

		return false;
	}
}
