package com.yy.caishe.framework.view.zoomimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.duowan.mobile.netroid.image.NetworkImageView;
import com.duowan.mobile.netroid.toolbox.ImageLoader;

/**
 * A NetworkImageView that can be zoomed and dragged (PhotoViewAttacher), and that hides a given
 * progress bar once its image has loaded or failed.
 */
public class NetworkPhotoView extends NetworkImageView {
	private PhotoViewAttacher mAttacher;
	private ProgressBar mProgressBar;
	/** Set while a load starts, when the default image shown is not the end of the load. */
	private boolean mStartingLoad;

	public NetworkPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	private void hideProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mStartingLoad = true;
		super.setImageUrl(url, imageLoader);
		mStartingLoad = false;
		if (TextUtils.isEmpty(url)) {
			hideProgressBar();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			hideProgressBar();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// After the load started, an image resource is the error image.
		if (!mStartingLoad) {
			hideProgressBar();
		}
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called from ImageView's constructor too, before the attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
