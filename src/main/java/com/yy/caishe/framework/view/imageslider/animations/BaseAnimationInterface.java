/*
 * Declares four callbacks, each given a View, through which an image-slider animation acts on the
 * outgoing and incoming items.
 */
package com.yy.caishe.framework.view.imageslider.animations;

import android.view.View;

public interface BaseAnimationInterface {

	public void onPrepareCurrentItemLeaveScreen(View current);
	
	public void onPrepareNextItemShowInScreen(View next);
	
	public void onCurrentItemDisappear(View view);
	
	public void onNextItemAppear(View view);
	
}
