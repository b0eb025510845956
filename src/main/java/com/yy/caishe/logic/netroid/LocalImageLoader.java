package com.yy.caishe.logic.netroid;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.BitmapImageCache;
import com.duowan.mobile.netroid.toolbox.ImageLoader;

/**
 * The app's image loader: every picture the app shows is fetched by its http(s) address, very
 * large ones decoded down by ScaleableImageRequest. An empty address fails and shows the error
 * image.
 */
public class LocalImageLoader extends ImageLoader {

	public LocalImageLoader(RequestQueue queue, BitmapImageCache cache, Resources resources,
			AssetManager assetManager) {
		super(queue, cache);
	}

	@Override
	protected Request<Bitmap> buildRequest(String requestUrl, int maxWidth, int maxHeight) {
		return new ScaleableImageRequest(requestUrl, maxWidth, maxHeight);
	}
}
