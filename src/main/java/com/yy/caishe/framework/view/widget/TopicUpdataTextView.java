/*
 * TextView drawn over a rounded tint made from its own colour. Before the text is drawn, onDraw
 * paints a 2 dp-radius rectangle using the colour at alpha 26, roughly 10%. setColor applies one
 * parsed colour to both the tint and the text, and the text stays fully opaque.
 */
package com.yy.caishe.framework.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yy.caishe.utils.Util;

public class TopicUpdataTextView extends TextView {
	private Paint mPaint = new Paint();
	private String mColor = "#3f51b5";


	public TopicUpdataTextView(Context context, AttributeSet attrs) {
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
		// Alpha is applied again on every draw, because setColor in setColor(String) resets the
		// paint's alpha to 255.
		mPaint.setAlpha(26);
		int rx = Util.dp2px(getContext(), 2);
		int ry = Util.dp2px(getContext(), 2);
		RectF rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(rect, rx, ry, mPaint);

		// The superclass draws last, so the text appears on top of the tint.
		super.onDraw(canvas);

	}

	public void setColor(String colorString) {
		mColor = colorString;
		mPaint.setColor(Color.parseColor(mColor));
		// Color.parseColor throws IllegalArgumentException on an unparseable string. In that case,
		// neither the tint nor the text colour changes.
		setTextColor(Color.parseColor(mColor));
		invalidate();
	}

}
