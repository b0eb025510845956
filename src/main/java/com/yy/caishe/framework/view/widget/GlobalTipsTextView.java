/*
 * Banner TextView that slides in to show a message for about one second and then slides out. The
 * tip overloads use a blue background and the error overloads use red. Each sets the text and
 * background immediately, but only starts the show sequence when the view is not already visible.
 * That sequence makes the view visible, plays up_in, and posts a delayed message; the Handler then
 * plays up_out and hides the view.
 */
package com.yy.caishe.framework.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.yy.caishe.R;

public class GlobalTipsTextView extends TextView {
	/**
	 * The Handler binds to the Looper of the thread that constructs the view. Any message it
	 * receives hides the banner, whatever its contents.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.up_out);
			startAnimation(anim);
			// Visibility becomes GONE as soon as up_out starts, not when the animation finishes.
			setVisibility(View.GONE);
		}
	};

	public GlobalTipsTextView(Context context) {
		super(context);
	}

	public GlobalTipsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GlobalTipsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void showTips(int resid) {
		setText(resid);
		setBackgroundResource(R.drawable.global_tips_blue);
		// If a banner is already showing, only its text and colour change. The hide that was
		// already scheduled is left as it is, so the new text disappears at the original time.
		if (getVisibility() != View.VISIBLE) {
			startAnimation();
		}
	}
	
	public void showTips(String text) {
		setText(text);
		setBackgroundResource(R.drawable.global_tips_blue);
		if (getVisibility() != View.VISIBLE) {
			startAnimation();
		}
	}
	
	public void showError(String msg) {
		setText(msg);
		setBackgroundResource(R.drawable.global_tips_red);
		if (getVisibility() != View.VISIBLE) {
			startAnimation();
		}
	}
	
	public void showError(int resid) {
		setText(resid);
		setBackgroundResource(R.drawable.global_tips_red);
		if (getVisibility() != View.VISIBLE) {
			startAnimation();
		}
	}
	
	private void startAnimation() {
		setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.up_in);
		startAnimation(anim);
		// The 1000 ms delay is measured from when the banner first appears, and later calls made
		// while it is visible do not extend it.
		mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
	}
}
