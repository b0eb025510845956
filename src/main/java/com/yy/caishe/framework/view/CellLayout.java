/*
 * Shows an integer with a rolling effect using two stacked TextViews: one acts as the current view
 * and the other as the future view. setNumber writes the old value into the current view and the
 * new value into the future view. It then slides both up or down, depending on the sign of the
 * change. When the incoming animation ends, the shared listener swaps the roles and leaves the new
 * value visible. isOtherCurrent, compare, newNum and sigleNum are shared by setNumber, the cancel
 * step and that listener.
 */
package com.yy.caishe.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.common.log.Logger;
import com.lorlator.mobile.util.Log;

class CellLayout extends FrameLayout {
	String tag = getClass().getSimpleName();

	private Animation up_out;
	private Animation up_in;

	private Animation down_out;
	private Animation down_in;

	TextView some;
	TextView other;
	/**
	 * Picks which TextView is current. It flips only at the end of an incoming animation for a
	 * nonzero change.
	 */
	private boolean isOtherCurrent;

	int compare;

	int newNum;

	private Context context;

	/**
	 * Value shown before the latest setNumber call. It starts at 0, so the first call animates
	 * from 0.
	 */
	int sigleNum;

	private AnimationListener animationListener;

	public CellLayout(Context context) {
		super(context);
		init(context);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		some = new TextView(context);
		other = new TextView(context);

		up_out = AnimationUtils.loadAnimation(context, R.anim.up_out);
		up_in = AnimationUtils.loadAnimation(context, R.anim.up_in);

		down_out = AnimationUtils.loadAnimation(context, R.anim.down_out);
		down_in = AnimationUtils.loadAnimation(context, R.anim.down_in);

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		other.setTextColor(Color.RED);
		other.setTextSize(18);
		other.setLayoutParams(layoutParams);

		some.setTextColor(Color.RED);
		some.setTextSize(18);
		some.setLayoutParams(layoutParams);

		this.addView(other);
		this.addView(some);

		animationListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// No animation runs for a zero change, so the roles must not swap.
				if (compare != 0) {
					isOtherCurrent = !isOtherCurrent;
				}
				getFutureView().setVisibility(View.INVISIBLE);
				getCurrentView().setVisibility(View.VISIBLE);
				getCurrentView().setText("" + newNum);
			}
		};
	}

	/**
	 * Returns the change. For example, 3 to 7 returns 4 and rolls up, 7 to 2 returns -5 and rolls
	 * down, and 5 to 0 returns -5 but still rolls up.
	 */
	public int setNumber(int newNum) {
		cancleAllAnimation();
		this.newNum = newNum;
		compare = newNum - sigleNum;

		Logger.e(tag, "number:" + sigleNum + " newNum:" + newNum);

		getCurrentView().setVisibility(View.VISIBLE);
		getCurrentView().setText("" + sigleNum);

		getFutureView().setText("" + newNum);

		if (compare > 0) {
			Log.e(tag, ">");
			upAnimation();
		} else if (compare < 0) {
			Log.e(tag, "<");
			if (newNum == 0) {
				upAnimation();
			} else {
				downAnimation();
			}
		} else {
			Log.e(tag, "=");
		}

		sigleNum = newNum;

		return compare;
	}

	private void cancleAllAnimation() {
		up_out.cancel();
		up_in.cancel();
		down_in.cancel();
		down_out.cancel();
		// If the previous change was still animating, both views get its target value, so the
		// interrupted roll does not leave a stale number.
		if (compare != 0) {

			getCurrentView().setText("" + newNum);
			getFutureView().setText("" + newNum);
		}
	}

	private TextView getCurrentView() {
		return isOtherCurrent ? other : some;
	}

	private TextView getFutureView() {
		return !isOtherCurrent ? other : some;
	}

	private void upAnimation() {
		// Only the incoming animation carries the listener, so the swap runs once per change.
		up_in.setAnimationListener(animationListener);

		getCurrentView().startAnimation(up_out);
		getFutureView().startAnimation(up_in);
	}

	private void downAnimation() {
		down_in.setAnimationListener(animationListener);

		getCurrentView().startAnimation(down_out);
		getFutureView().startAnimation(down_in);
	}
}
