/*
 * Fades a page out by its distance from the centre. Only alpha is changed: no scale or translation
 * is applied.
 */
package com.yy.caishe.framework.view.imageslider.transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ZoomOutTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		final float scale = 1 + Math.abs(position);
		// Here scale - 1 equals |position|, so alpha is 1 - |position|. For example, position 0.3
		// gives 0.7, and pages beyond one width are fully transparent.
		ViewHelper.setAlpha(view, position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
	}

}
