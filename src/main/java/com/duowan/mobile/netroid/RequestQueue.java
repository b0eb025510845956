package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Performs the added requests on its worker threads, through the disk cache when a request asks
 * for it, and hands each outcome to the request's Listener on the main thread.
 */
public class RequestQueue {
    private final Network mNetwork;
    private final DiskCache mCache;
    private final Thread[] mDispatchers;
    private final BlockingQueue<Request<?>> mQueue = new LinkedBlockingQueue<Request<?>>();
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    public RequestQueue(Network network, int threadPoolSize, DiskCache cache) {
        mNetwork = network;
        mCache = cache;
        mDispatchers = new Thread[threadPoolSize];
    }

    /**
     * Starts the worker threads; requests added before wait for them.
     */
    public void start() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                continue;
            }
            mDispatchers[i] = new Thread("Netroid-" + i) {
                @Override
                public void run() {
                    while (true) {
                        try {
                            perform(mQueue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            mDispatchers[i].setDaemon(true);
            mDispatchers[i].start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        mQueue.add(request);
        return request;
    }

    private <T> void perform(final Request<T> request) {
        Response<T> response;
        try {
            boolean cacheable = mCache != null && request.shouldCache();
            NetworkResponse networkResponse = cacheable ? mCache.get(request.getUrl()) : null;
            boolean fromCache = networkResponse != null;
            if (!fromCache) {
                networkResponse = mNetwork.performRequest(request);
            }
            response = request.parseNetworkResponse(networkResponse);
            if (cacheable && !fromCache && response.isSuccess()) {
                mCache.put(request.getUrl(), networkResponse,
                        System.currentTimeMillis() + request.getCacheExpireTime());
            }
        } catch (NetroidError e) {
            response = Response.error(e);
        } catch (RuntimeException e) {
            // a subclass that fails on the response it was given
            response = Response.error(new ParseError(e));
        }

        final Response<T> outcome = response;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                Listener<T> listener = request.getListener();
                if (listener == null) {
                    return;
                }
                if (outcome.isSuccess()) {
                    listener.onSuccess(outcome.result);
                } else {
                    listener.onError(outcome.errorDetail);
                }
            }
        });
    }
}
