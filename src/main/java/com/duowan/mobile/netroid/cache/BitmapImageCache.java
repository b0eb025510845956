package com.duowan.mobile.netroid.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory, the least recently used dropped once they outgrow maxSize bytes.
 */
public class BitmapImageCache {
    private final LruCache<String, Bitmap> mCache;

    public BitmapImageCache(int maxSize) {
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return mCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }
}
