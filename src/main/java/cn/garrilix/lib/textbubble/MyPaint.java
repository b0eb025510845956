/*
 * Paint preset with antialiasing, bitmap filtering, dithering and subpixel text; its copy
 * constructor copies another paint's settings.
 */
package cn.garrilix.lib.textbubble;

import android.graphics.Paint;

public class MyPaint extends Paint {
	public MyPaint() {
		super();
		this.setAntiAlias(true);
		this.setFilterBitmap(true);
		this.setDither(true);
		this.setSubpixelText(true);
	}

	public MyPaint(MyPaint myPaint) {
		super(myPaint);
	}
}
