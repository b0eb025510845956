/*
 * Holds one process-wide Netroid request queue, image loader, bitmap memory cache and file
 * downloader in static fields, and gives helpers that load images into plain or network image
 * views. init(Context) must run once before get() or getImageLoader(), which throw until it has
 * run. The loader, downloader and disk cache all share that one queue. getImageCache() and
 * getFileDownloader() do no check and return null before init.
 */
package com.yy.caishe.logic.netroid;

import android.content.Context;
import android.widget.ImageView;

import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.BitmapImageCache;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.image.NetworkImageView;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.yy.caishe.utils.StringUtil;

import java.io.File;

public class Netroid {
    private static RequestQueue mRequestQueue;
    private static ImageLoader  mImageLoader;
    private static BitmapImageCache mImageCache;
    private static FileDownloader mFileDownloader;
    private Netroid() {
    }

    public static void init(Context ctx) {
        // A second call throws instead of building a second queue over the same disk cache folder.
        if (mRequestQueue != null) {
            throw new IllegalStateException("initialized");
        }

        Network network = new BasicNetwork(new HurlStack("Like", null), "UTF-8");
        // Disk cache lives in the "caishe" folder under the app cache dir, capped at 50*1024*1024
        // = 52,428,800 bytes.
        mRequestQueue = new RequestQueue(network, 5, new DiskCache(new File(ctx.getCacheDir(),"caishe"), 50*1024*1024));
        // Memory cap is 4*768*1024 = 3,145,728.
        mImageCache = new BitmapImageCache(4*768*1024);
        // The loader gets the cache object held at this moment, so a later setImageCache only
        // changes what getImageCache returns, not the cache this loader uses.
        mImageLoader = new LocalImageLoader(mRequestQueue, mImageCache, ctx.getResources(), ctx.getAssets());
        mFileDownloader = new FileDownloader(mRequestQueue, 1);
        // Started last, so nothing is dispatched before the loader and downloader are built.
        mRequestQueue.start();
    }

    public static RequestQueue get() {
        if(mRequestQueue == null) {
            throw new IllegalStateException("Not initialized");
        }
        return mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        if(mImageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        }

        return mImageLoader;
    }

    public static BitmapImageCache getImageCache(){
        return mImageCache;
    }

    public static void setImageCache(BitmapImageCache cache){
        mImageCache = cache;
    }

    public static FileDownloader getFileDownloader() {
        return mFileDownloader;
    }

    public static void displayOnceImage(String url, ImageView imageView, int imageResId, int errorResId) {
        // On a null or empty url the view is left unchanged and no request is made.
        if (StringUtil.isNullOrEmpty(url))
            return;

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, imageResId, errorResId) ;
        getImageLoader().get(url, listener, 0, 0) ;
    }

    public static void displayOnceImage(String url, ImageView imageView, ImageLoader.ImageListener listener) {
        // Unlike the overload above, an empty url still goes to the loader as "", so the listener
        // still gets a callback.
        if (StringUtil.isNullOrEmpty(url))
            url = "" ;

        getImageLoader().get(url, listener, 0, 0) ;
    }

    public static void displayImage(String url, NetworkImageView imageView, int imageResId, int errorResId) {
        if (StringUtil.isNullOrEmpty(url))
            url = "" ;

        // Placeholder and error ids are set before setImageUrl so they already apply when the load
        // starts.
        imageView.setDefaultImageResId(imageResId);
        imageView.setErrorImageResId(errorResId);
        ImageLoader imageLoader = getImageLoader() ;
        imageView.setImageUrl(url, imageLoader) ;
    }
}
