package com.yy.caishe.framework.view.imageslider.transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Folds the leaving page towards its outer edge as the next one unfolds.
 */
public class AccordionTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		// At position -0.25 or 0.25 the page is 0.75 wide, held at its outer edge.
		ViewHelper.setPivotX(view, position < 0 ? 0 : view.getWidth());
		ViewHelper.setScaleX(view, position < 0 ? 1f + position : 1f - position);
	}
}
