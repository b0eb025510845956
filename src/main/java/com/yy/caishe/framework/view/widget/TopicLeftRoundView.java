/*
 * Filled bar with 2 dp rounded corners, painted from a colour string, defaulting to #3f51b5. By
 * default a square strip is painted over the right edge, which leaves only the left corners
 * rounded. setRightRound(true) keeps all four corners rounded. The only constructor takes an
 * AttributeSet, so the view is meant to be created from layout XML.
 */
package com.yy.caishe.framework.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yy.caishe.utils.Util;

public class TopicLeftRoundView extends View {
	private Paint mPaint = new Paint();
	private String mColor = "#3f51b5";

	private boolean mRightRound = false;

	public TopicLeftRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//设置画笔的属性
		mPaint.setAntiAlias(true);// 设置画笔的抗锯齿效果
		mPaint.setColor(Color.parseColor(mColor));
		// 填充样式： STROKE(描边)， FILL(填充)， FILL_AND_STROKE(描边并填充)
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 重写onDraw方法
	 *
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int rx = Util.dp2px(getContext(), 2);
		int ry = Util.dp2px(getContext(), 2);
		RectF rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(rect, rx, ry, mPaint);
		// When mRightRound is false, an rx-wide rectangle is drawn at the right edge to cover the
		// rounded right corners and make them square.
		if(!mRightRound){
			RectF rectRight = new RectF(getMeasuredWidth() - rx, 0, getMeasuredWidth(), getMeasuredHeight());
			canvas.drawRect(rectRight, mPaint);
		}
	}

	public void setColor(String colorString) {
		mColor = colorString;
		// Color.parseColor throws IllegalArgumentException if the string is not a colour it can
		// parse.
		mPaint.setColor(Color.parseColor(mColor));
		invalidate();
	}

	public void setRightRound(boolean rightRound){
		mRightRound = rightRound;
		invalidate();
	}
}
