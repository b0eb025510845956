/*
 * Declares the setters a pull-to-refresh loading header exposes. They cover the pull, release,
 * refreshing and last-updated labels, the text typeface, and the loading drawable.
 */
package com.yy.caishe.framework.view.pullrefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);
	
	public void setLoadingDrawable(Drawable drawable);
	
    public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);
}
