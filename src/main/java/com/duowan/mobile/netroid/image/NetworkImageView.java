package com.duowan.mobile.netroid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.ImageLoader;

/**
 * An ImageView that shows the image at a URL: the default image while it loads or when there is
 * no URL, the error image when the load fails.
 */
public class NetworkImageView extends ImageView {
    private String mUrl;
    private int mDefaultImageId;
    private int mErrorImageId;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Loads url into the view. A view reused for another URL (in a list) ignores the answer for
     * the earlier one.
     */
    public void setImageUrl(final String url, ImageLoader imageLoader) {
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            showDefaultImage();
            return;
        }
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (!url.equals(mUrl)) {
                    return;
                }
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else {
                    showDefaultImage();
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (url.equals(mUrl) && mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }
        }, 0, 0);
    }

    private void showDefaultImage() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }
}
