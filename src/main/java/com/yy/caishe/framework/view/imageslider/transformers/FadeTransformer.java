/*
 * Sets a page's alpha from its position relative to the centred page. A page more than one width
 * away gets a fixed 0.6 alpha. Nearer pages fade linearly towards their outer edge.
 */
package com.yy.caishe.framework.view.imageslider.transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FadeTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {

		if (position < -1 || position > 1) {
			ViewHelper.setAlpha(view, 0.6f);
		} else if (position <= 0 || position <= 1) {
			// The alpha falls linearly with distance from the centre: position -0.5 gives 0.5, and
			// position 0.25 gives 0.75.
			final float alpha = (position <= 0) ? position + 1 : 1 - position;
			ViewHelper.setAlpha(view, alpha);
		} else if (position == 0) {
			ViewHelper.setAlpha(view, 1);
		}

	}

}
