/*
 * A slide whose page is a freshly inflated image layout, filled with the image at the slide's URL.
 */
package com.yy.caishe.framework.view.imageslider.slidertypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.yy.caishe.R;
import com.yy.caishe.logic.netroid.Netroid;

/**
 * A slide that shows its image alone, with a progress bar until the image is in.
 */
public class DefaultSliderView extends BaseSliderView {

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		// Inflates a new view on every call, without a parent. SliderLayout adds this view to the
		// pager itself.
		View v = LayoutInflater.from(mContext).inflate(R.layout.slider_render_type_default, null);
		final ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
		final View loadingBar = v.findViewById(R.id.loading_bar);
		if (getScaleType() == ScaleType.Fit) {
			target.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// A tap anywhere on the slide reaches the slide's click listener.
		bindClick(v);
		loadingBar.setVisibility(View.VISIBLE);
		// The progress bar stays visible until a non-null bitmap arrives or the load fails.
		Netroid.displayOnceImage(getUrl(), target, new ImageLoader.ImageListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				if (bitmap != null) {
					target.setImageBitmap(bitmap);
					loadingBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(NetroidError error) {
				loadingBar.setVisibility(View.GONE);
			}
		});
		return v;
	}
}
