package com.duowan.mobile.netroid;

/**
 * Receives the outcome of a request, on the main thread.
 */
public abstract class Listener<T> {
    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    public void onCancel() {
    }
}
