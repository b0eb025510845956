/*
 * Forces a frame layout to be square, with each side equal to its measured width. onMeasure
 * measures normally, then measures again using that width as the exact size in both directions.
 * onLayout writes the same side into the layout params and lays out children within a square
 * anchored at the top-left corner.
 */
package com.yy.caishe.framework.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * {@code ViewGroup} which its height equal to its width
 */
public class WidthSquareLayout extends FrameLayout {
	String tag = getClass().getSimpleName();
	
    public WidthSquareLayout(Context context) {
        super(context);
    }

    
    public WidthSquareLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WidthSquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height follows the measured width, so the view and its children are measured square.
        int squareSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }

	@Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int squareLen = getMeasuredWidth();
        
        // Writing the side into the layout params means the parent's next measure pass already
        // gets the square size.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = squareLen;
        params.height = squareLen;
        
        setLayoutParams(params);
        setMeasuredDimension(squareLen, squareLen);
        
        // Right and bottom come from the left and top edges plus the side, so the bounds passed in
        // for r and b are not used.
        super.onLayout(changed, l, t, l + squareLen, t + squareLen);
    }
}
