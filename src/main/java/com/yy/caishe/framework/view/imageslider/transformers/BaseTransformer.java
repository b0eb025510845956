package com.yy.caishe.framework.view.imageslider.transformers;

import android.view.View;

/**
 * Changes a slide's look by its distance from the centre while the slider scrolls.
 */
public abstract class BaseTransformer {

	/**
	 * position is 0 for the centred page, -1 or 1 for a page one page away to the left or right.
	 */
	protected abstract void onTransform(View view, float position);

	/**
	 * SliderLayout calls this for each child page on every scroll step.
	 */
	public void transformPage(View view, float position) {
		onTransform(view, position);
	}
}
