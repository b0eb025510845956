/*
 * Crop-frame overlay. It dims everything except a centred selection zone, using four
 * semi-transparent black rectangles, and then draws a 2 px white border just outside that zone.
 * The zone size starts at 0×0 and is changed through setSelectZoneSize. That setter does not call
 * invalidate, so callers must trigger a redraw themselves.
 */
package com.yy.caishe.framework.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SelectPhotoFrameView extends View {

	private Paint mPaint;
	private int mSelectHeight;
	private int mSelectWidth;
	
	private void init() {
		mSelectHeight = 0;
		mSelectWidth = 0;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	public SelectPhotoFrameView(Context context) {
		super(context);
		init();
	}
	
	public SelectPhotoFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SelectPhotoFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * 设置选择区域宽高(px)
	 * @param width
	 * @param height
	 */
	public void setSelectZoneSize(int width, int height) {
		mSelectWidth = width;
		mSelectHeight = height;
	}
	
	public float getSelectWidth() {
		return mSelectWidth;
	}
	
	public float getSelectHeight() {
		return mSelectHeight;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		// Integer division centres the zone. For example, a 1080×1920 view with an 800×800 zone
		// gives left 140 and top 560.
		int left = (getWidth() - mSelectWidth) / 2;
		int top = (getHeight() - mSelectHeight) / 2;
		
		// 灰色遮罩
		mPaint.setARGB(178, 0, 0, 0);
		mPaint.setStyle(Style.FILL);
		// The top, bottom, left and right bands tile around the zone. With a 0×0 zone, top equals
		// half the height, so the top and bottom bands together cover the whole view.
		RectF rect = new RectF(0, 0, getWidth(), top);
		canvas.drawRect(rect, mPaint);
		RectF rect2 = new RectF(0, getHeight() - top, getWidth(), getHeight());
		canvas.drawRect(rect2, mPaint);
		RectF rect3 = new RectF(0, top, left, getHeight() - top);
		canvas.drawRect(rect3, mPaint);
		RectF rect4 = new RectF(getWidth() - left, top, getWidth(), getHeight() - top);
		canvas.drawRect(rect4, mPaint);
		
		// 框线
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(2);
		// The rectangle is grown by 1 px on each side. With a 2 px stroke centred on that line,
		// the border covers the two pixels just outside the zone.
		canvas.drawRect(left - 1, top - 1, left + mSelectWidth + 1, top + mSelectHeight + 1, mPaint);
	}

}
