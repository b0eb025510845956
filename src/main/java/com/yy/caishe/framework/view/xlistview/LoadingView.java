package com.yy.caishe.framework.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.yy.caishe.R;

/**
 * Covers a list with a progress indicator until its first reply arrives.
 */
public class LoadingView extends FrameLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.xlistview_loading_view, this);
	}
}
