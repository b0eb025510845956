package com.duowan.mobile.netroid;

import java.util.concurrent.TimeUnit;

/**
 * One request of the RequestQueue: URL, method, body, retry policy and how long its response
 * stays in the disk cache. Subclasses turn the response into their result.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private Listener<T> mListener;
    // 10 s timeout, one retry, unless the caller sets its own policy.
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
    private long mCacheExpireTime;

    public Request(String url, Listener<T> listener) {
        this(Method.GET, url, listener);
    }

    public Request(int method, String url, Listener<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Listener<T> getListener() {
        return mListener;
    }

    public void setListener(Listener<T> listener) {
        mListener = listener;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    /**
     * Keeps the response in the disk cache for this long; until then the request is answered
     * from there.
     */
    public void setCacheExpireTime(TimeUnit unit, int amount) {
        mCacheExpireTime = unit.toMillis(amount);
    }

    public long getCacheExpireTime() {
        return mCacheExpireTime;
    }

    /**
     * True once a cache lifetime has been set.
     */
    public boolean shouldCache() {
        return mCacheExpireTime > 0;
    }

    /**
     * The body of a POST, or null for none.
     */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return null;
    }

    /**
     * Runs on a worker thread of the queue.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
