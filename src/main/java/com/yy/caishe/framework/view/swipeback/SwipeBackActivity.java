package com.yy.caishe.framework.view.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.yy.caishe.R;
import com.yy.caishe.common.SPManage;

/**
 * Activity whose content can be swiped away from its edge to close it (through finish()).
 */
public class SwipeBackActivity extends Activity implements SwipeBackActivityBase {
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window paints no background; attachToActivity moves the theme's one onto the
		// content, which the drag moves.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mSwipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
				R.layout.swipeback_layout, null);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Done after onCreate so the views from setContentView are already in the window and move
		// with the content.
		mSwipeBackLayout.attachToActivity(this);
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}

	/**
	 * The stored token, or "" when logged out; it opens no screen.
	 */
	public String getTokenId() {
		return SPManage.getInstance().readTokenId();
	}
}
