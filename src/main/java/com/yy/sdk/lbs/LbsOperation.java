/*
 * Base for one LBS request. run() executes doExecute on whichever thread runs it, subclasses
 * report through notifyResult, and an optional timer calls onTimeout unless stopTimeoutCheck
 * cancels it first.
 */
package com.yy.sdk.lbs;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.yy.sdk.service.IResultListener;

public abstract class LbsOperation implements Runnable {

    protected Context mContext;
    protected LbsManager mLbsManager;
    private Handler mHandler;

    protected abstract int doExecute();

    public abstract void onTimeout();

    public LbsOperation(Context context, LbsManager lm) {
        mContext = context;
        mLbsManager = lm;
    }

    /**
     * Clears the manager's login flag before notifying. 200 means success; any other code goes to
     * onOpFailed.
     */
    protected void notifyResult(IResultListener listener, int err) {
        mLbsManager.setisLogin(false);
        try {
            if (err == 200) {
                listener.onOpSuccess();
            } else {
                listener.onOpFailed(err);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        doExecute();
    }

    protected void startTimeoutCheck(long time) {
        // Created lazily on the calling thread's looper, so the first call needs a thread that has
        // one.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(mTimeoutTask, time);
    }

    protected void stopTimeoutCheck() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeoutTask);
        }
    }

    private Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };
}
