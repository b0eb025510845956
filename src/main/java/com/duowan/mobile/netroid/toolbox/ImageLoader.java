package com.duowan.mobile.netroid.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.BitmapImageCache;

/**
 * Loads images through the RequestQueue and keeps them in the memory cache. Subclasses say which
 * request fetches a URL.
 */
public abstract class ImageLoader {
    private final RequestQueue mRequestQueue;
    private final BitmapImageCache mCache;

    /**
     * Told of one load, on the main thread: onSuccess(null) while the image is being fetched,
     * then onSuccess with the image, or onError.
     */
    public interface ImageListener {
        void onSuccess(Bitmap bitmap);

        void onError(NetroidError error);
    }

    public ImageLoader(RequestQueue queue, BitmapImageCache cache) {
        mRequestQueue = queue;
        mCache = cache;
    }

    /**
     * The request that fetches requestUrl as a Bitmap of at most maxWidth x maxHeight.
     */
    protected abstract Request<Bitmap> buildRequest(String requestUrl, int maxWidth, int maxHeight);

    /**
     * Shows defaultImageResId while loading, then the image, or errorImageResId on failure (0:
     * none).
     */
    public static ImageListener getImageListener(final ImageView view,
            final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // null is the loading signal from get(). An id of 0 leaves the view as it was.
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    /**
     * Answers from the memory cache at once, else fetches the image and caches it. Call it on
     * the main thread.
     */
    public void get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight) {
        // The size is part of the key, so one URL loaded at two sizes is cached twice: "a.png" at
        // 100x80 gives "#W100#H80a.png".
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + requestUrl;
        Bitmap cached = mCache.getBitmap(cacheKey);
        // A hit is answered at once, with no onSuccess(null) before it.
        if (cached != null) {
            listener.onSuccess(cached);
            return;
        }
        // The loading signal goes out before the request is queued, so it comes ahead of the
        // result.
        listener.onSuccess(null);

        Request<Bitmap> request = buildRequest(requestUrl, maxWidth, maxHeight);
        request.setListener(new Listener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A null result is passed on but not cached. To getImageListener it looks like the
                // loading signal again.
                if (bitmap != null) {
                    mCache.putBitmap(cacheKey, bitmap);
                }
                listener.onSuccess(bitmap);
            }

            @Override
            public void onError(NetroidError error) {
                listener.onError(error);
            }
        });
        mRequestQueue.add(request);
    }
}
