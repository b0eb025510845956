/*
 * Draws one circle per page of the attached ViewPager and fills the circle of the current page.
 * Size, colours and centring come from styled attributes. setViewPager makes this view the pager's
 * page change listener. It records the selected page, redraws, and forwards every page event to
 * the listener given to setOnPageChangeListener. The page count is read from the pager's adapter
 * each time the view measures or draws, so notifyDataSetChanged only has to request a new layout
 * and a redraw.
 */
package com.yy.caishe.framework.view.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.yy.caishe.R;

/**
 * A row of circles, one per page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	/**
	 * Fills the inside of every circle, transparent by default; mPaintStroke then draws the
	 * outline over it.
	 */
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Circle radius in pixels, 3 dp by default; the spacing between circle centres is three radii.
	 */
	private float mRadius;
	private boolean mCentered;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator,
				R.attr.vpiCirclePageIndicatorStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.TRANSPARENT));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.GRAY));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.WHITE));
		a.recycle();
	}

	private int getPageCount() {
		// No pager, or a pager without an adapter, counts as zero pages, and then nothing is
		// drawn.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float spacing = mRadius * 3;
		float left = getPaddingLeft() + mRadius;
		if (mCentered) {
			// Shifts the row so it sits in the middle of the inner width. For example, with radius
			// 3, 4 pages, width 100 and no padding, left = 3 + (100 - 36 + 3) / 2 = 36.5. The
			// centres are then at 36.5, 45.5, 54.5 and 63.5, spanning 33.5 to 66.5 around the
			// middle at 50.
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing + mRadius) / 2f;
		}
		float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			float cx = left + i * spacing;
			canvas.drawCircle(cx, cy, mRadius, mPaintPage);
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
		// The current page's circle is filled last, on top of its outline.
		canvas.drawCircle(left + mCurrentPage * spacing, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The desired width is each circle's diameter plus one radius of gap between neighbours,
		// plus one pixel. For example, 4 pages at radius 3 give 24 + 9 + 1 = 34 pixels plus
		// padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			// Attaching the same pager again does nothing.
			return;
		}
		mViewPager = view;
		// This view takes the pager's page change listener slot; other listeners must be set
		// through setOnPageChangeListener to keep getting page events.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs a pager attached first.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Moves the filled circle to the selected page before the event is passed on.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
