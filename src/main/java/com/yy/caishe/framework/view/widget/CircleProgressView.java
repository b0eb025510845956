/*
 * Draws a circular progress ring with a centred percentage. The completed share is painted as a
 * pink arc running clockwise from twelve o'clock, and the rest of the circle is painted grey. init
 * zeroes the radius, ring width and progress, so nothing visible appears until setCircle supplies
 * sizes. Both setProgress overloads store the value and call invalidate, so onDraw repaints using
 * one shared Paint that is reconfigured for each step.
 */
package com.yy.caishe.framework.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yy.caishe.utils.Util;

public class CircleProgressView extends View {

	/**
	 * The value is expected in 0–100. It is converted to degrees in onDraw and truncated to an int
	 * for the label.
	 */
	private float mProgress;	/* 百分比[0-100] */
	private Paint mPaint;
	private float mRingWidth;	/* 圆环宽度 */
	private float mInnerRadius;	/* 圆心半径 */
	private boolean mIsDrawProgressText = true;	/* 是否绘制进度数字  */

	public CircleProgressView(Context context) {
		super(context);
		init();
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mInnerRadius = 0;
		mRingWidth = 0;
		mProgress = 0;
	}
	
	/**
	 * 设置属性
	 * @param innerRadius  圆环内径
	 * @param ringWidth  圆环宽度
	 * @param strokeWidth  圆环钢笔宽比率
	 */
	public void setCircle(float innerRadius, float ringWidth, float strokeWidth) {
		mInnerRadius = innerRadius;
		mRingWidth = ringWidth;
		// The stroke width is set on the single shared Paint, so it stays in effect until the next
		// setCircle call.
		mPaint.setStrokeWidth(strokeWidth);
	}
	
	/**
	 * 获取当前进度
	 * @return
	 */
	public float getProgress() {
		return mProgress;
	}
	
	/**
	 * 设置进度，并绘制进度文字
	 * @param progress
	 */
	public void setProgress(float progress) {
		mProgress = progress;
		mIsDrawProgressText = true;
		invalidate();
	}
	
	/**
	 * 设置进度，不绘制进度文字
	 * @param progress
	 * @param isDrawText
	 */
	public void setProgress(float progress, boolean isDrawText) {
		mProgress = progress;
		mIsDrawProgressText = false;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		int cx = getWidth() / 2;
		// r is the radius of the ring's centre line. For example, innerRadius 40 and ringWidth 10
		// give r = 40 + 1 + 5 = 46.
		float r = mInnerRadius + 1f + mRingWidth / 2;
		// Both axes are centred on half the width, so the ring sits in the middle only when the
		// view is square.
		RectF oval = new RectF(cx - r, cx - r, cx + r, cx + r);
		
		// 绘制进度圆环
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setARGB(255, 228, 8, 83);
		// Progress is mapped to sweep degrees. For example, 25 gives 90°, a quarter of the circle.
		float swipeAngle = mProgress * 360 / 100;
		canvas.drawArc(oval, -90, swipeAngle, false, mPaint);
		mPaint.setARGB(255, 107, 107, 107);
		float swipeRemainAngle = 360 - swipeAngle;
		// The grey arc begins where the progress arc ends, so together the two arcs close the full
		// 360°.
		canvas.drawArc(oval, -90 + swipeAngle, swipeRemainAngle, false, mPaint);

		// 绘制进度文字
		float textSize = Util.dp2px(getContext(), 16);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(textSize);
		mPaint.setARGB(255, 255, 255, 255);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		// 绘制白色进度文字
		Paint.FontMetrics fontMeterics = mPaint.getFontMetrics();
		float fontHeight = fontMeterics.bottom - fontMeterics.top;
		// This places the baseline so the text box is centred vertically. For example, height 100,
		// fontHeight 20 and bottom 4 give 100 - 40 - 4 = 56.
		float textBaseY = getHeight() - (getHeight() - fontHeight) / 2 - fontMeterics.bottom;
		if (mIsDrawProgressText) {
			// The cast truncates the value: progress 99.9 is shown as 99%. Because the paint uses
			// Align.CENTER, an x of width/2 centres the text horizontally.
			canvas.drawText(String.format(" %d%%", (int)mProgress), getWidth() / 2, textBaseY, mPaint);
		}
	}

}
