/*
 * Coordinates requests over the LBS link: a single in-flight login is guarded by an atomic flag,
 * each LbsOperation runs on the request handler, and all link I/O and URI handler registration is
 * delegated to LbsLinkManager. When the link is down, a request is parked in mPendingOps and a
 * connect to the fastest link is posted. onLbsLinkConnect later drains that queue. On success it
 * posts each operation; on failure it calls each one's onTimeout. Each request that wins the login
 * flag also rearms a two-minute task that tears the links down through disconnect.
 */
package com.yy.sdk.lbs;

import android.content.Context;
import android.os.Handler;

import com.yy.sdk.config.YYConfig;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.WrapUriDataHandler;
import com.yy.sdk.proto.lbs.LoginLbsAuthType;
import com.yy.sdk.service.IResultListener;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LbsManager extends ILbs.Stub implements LbsLinkManager.OnLbsLinkConnectListener, DataSource {

    private static final String TAG = "lorlator-lbs";

    /**
     * Handler from Daemon.reqHandler(). Operations, link selection and the disconnect timer are
     * all posted to it, so they run one at a time on its looper thread.
     */
    private Handler mHandler = Daemon.reqHandler();

    private LbsLinkManager mLinkManager;
    /**
     * Operations waiting for the link to connect. Every access synchronizes on the list itself.
     */
    private ArrayList<LbsOperation> mPendingOps = new ArrayList<LbsOperation>();
    private Context mContext;
    private YYConfig mConfig;
    private int mNextReqId;
    /**
     * Set when a login or linkd request is accepted. Cleared through setisLogin(false) or when the
     * link reports a failed connect. While set, it rejects any second request.
     */
    private volatile AtomicBoolean isLogining;
    private LbsLinkManager.OnLbsLinkConnectListener mLbsLinkConnectListener;
    private SDKState mSdkState;

    public LbsManager(Context context, YYConfig config, SDKState state) {
        mContext = context;
        mConfig = config;
        mLinkManager = new LbsLinkManager(mContext, this, state);
        isLogining = new AtomicBoolean(false);
        // The cast keeps only the low 32 bits of the millisecond clock, so the starting id can be
        // negative.
        mNextReqId = (int) System.currentTimeMillis();
        mSdkState = state;
    }

    public void selectLbs(int index) {
        mLinkManager.selectLbs(index);
    }

    /**
     * Returns the current id and then increments it. After Integer.MAX_VALUE the next id wraps to
     * Integer.MIN_VALUE.
     */
    public int nextReqId() {
        return mNextReqId++;
    }

    public LbsLinkManager getLbsLinkManager() {
        return mLinkManager;
    }

    public boolean isLogining() {
        return isLogining.get();
    }

    public void setisLogin(boolean logining) {
        isLogining.set(logining);
    }

    /**
     * Starts a cookie-authenticated linkd request built from the uid, name and cookie in mConfig.
     * Returns false if a login is already running or an LbsGetLinkd is already queued. True means
     * the operation was posted or queued, not that it succeeded.
     */
    public boolean requestLinkdIp(IResultListener listener) {
        Log.v(TAG, "requestLinkdIp");
        // compareAndSet claims the flag atomically, so of two racing callers only one gets past
        // this check.
        if (!isLogining.compareAndSet(false, true)) {
            Log.i(TAG, "LbsManager#requestLinkdIp isLogining");
            return false;
        } else {
            // Rearmed before connecting, so an idle link is torn down 120 s after the latest
            // request.
            restartDisconnectTimeout();
            LbsOperation op = new LbsGetLinkd(mContext, this, mConfig, listener, LoginLbsAuthType.COOKIE,
                    mConfig.uid(), mConfig.name(), mConfig.cookie());

            if (isConnected()) {
                mHandler.post(op);
            } else {
                // The link is down, so the operation is queued for onLbsLinkConnect to run. A
                // second LbsGetLinkd is refused rather than queued twice.
                synchronized (mPendingOps) {
                    for (LbsOperation pendingOp : mPendingOps) {
                        if (pendingOp instanceof LbsGetLinkd) {
                            Log.w(TAG, "LbsManager.requestLinkd: a same request is pending, ignore.");
                            return false;
                        }
                    }
                    mPendingOps.add(op);
                }
                // Link selection runs on the handler thread, not on the caller's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLinkManager.selectFastestLink();
                    }
                });
            }
        }
        return true;
    }

    /**
     * Same flow as requestLinkdIp but with a caller-chosen auth type. A null authType is rejected
     * before the login flag is touched, so it does not block later calls.
     */
    public boolean login(LoginLbsAuthType authType, IResultListener listener) {
        Log.v(TAG, "login");
        if (authType == null) {
            Log.w(TAG, "LbsManager#login null authType");
            return false;
        } else if (!isLogining.compareAndSet(false, true)) {
            Log.i(TAG, "LbsManager#login isLogining");
            return false;
        } else {
            restartDisconnectTimeout();
            LbsOperation op = new LbsGetLinkd(mContext, this, mConfig, listener, authType);

            if (isConnected()) {
                mHandler.post(op);
            } else {
                synchronized (mPendingOps) {
                    for (LbsOperation pendingOp : mPendingOps) {
                        if (pendingOp instanceof LbsGetLinkd) {
                            Log.w(TAG, "LbsManager.login:a same request is pending, ignore");
                            return false;
                        }
                    }
                    mPendingOps.add(op);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLinkManager.selectFastestLink();
                    }
                });
            }
        }
        return true;
    }

    /**
     * Closes all links and cancels the pending idle-disconnect task. This is also what that task
     * runs when it fires.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        mLinkManager.clearLinks();
        stopDisconnectTimeout();
    }

    /**
     * 120 * 1000 ms = 120000 ms, i.e. two minutes.
     */
    private static final int DISCONNECT_TIMEOUT = 120 * 1000;
    private Runnable mDisconnectTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mDisconnectTask run()");
            disconnect();
        }
    };

    private void restartDisconnectTimeout() {
        Log.v(TAG, "restartDisconnectTimeout");
        // Removing first keeps at most one disconnect task queued, so each call pushes the
        // deadline back instead of adding another task.
        mHandler.removeCallbacks(mDisconnectTask);
        mHandler.postDelayed(mDisconnectTask, DISCONNECT_TIMEOUT);
    }

    private void restartDisconnectTimeout(int delay) {
        Log.v(TAG, "restartDisconnectTimeout");
        mHandler.removeCallbacks(mDisconnectTask);
        mHandler.postDelayed(mDisconnectTask, delay);
    }

    private void stopDisconnectTimeout() {
        Log.v(TAG, "stopDisconnectTimeout");
        mHandler.removeCallbacks(mDisconnectTask);
    }

    @Override
    public boolean isConnecting() {
        return mLinkManager.isConnecting();
    }

    @Override
    public boolean isConnected() {
        return mLinkManager.isConnected();
    }

    @Override
    public boolean send(ByteBuffer data) {
        return mLinkManager.send(data);
    }

    @Override
    public boolean ensureSend(ByteBuffer data, int uriForStat) {
        return mLinkManager.ensureSend(data, uriForStat);
    }

    @Override
    public void regUriHandler(int uri, UriDataHandler h) {
        mLinkManager.regUriHandler(uri, h);
    }

    @Override
    public void unregUriHandler(int uri, UriDataHandler h) {
        mLinkManager.unregUriHandler(uri, h);
    }

    @Override
    public void regWrapUriHandler(int uri, WrapUriDataHandler h) {
        mLinkManager.regWrapUriHandler(uri, h);
    }

    @Override
    public void unregWrapUriHandler(int uri, WrapUriDataHandler h) {
        mLinkManager.unregWrapUriHandler(uri, h);
    }

    /**
     * Called when a connect attempt ends. A failure releases the login flag. The external listener
     * is told before the queued operations are handled.
     */
    @Override
    public void onLbsLinkConnect(boolean connected) {
        if (!connected) {
            isLogining.set(false);
        }
        Log.i(TAG, "onLbsLinkConnect: " + connected);
        if (mLbsLinkConnectListener != null) {
            mLbsLinkConnectListener.onLbsLinkConnect(connected);
        }
        // The queue is copied and cleared under the lock, and the operations then run outside it,
        // so operation code never executes while mPendingOps is locked.
        ArrayList<LbsOperation> tmp = new ArrayList<LbsOperation>();
        synchronized (mPendingOps) {
            if (mPendingOps.isEmpty()) {
                return;
            }
            tmp.addAll(mPendingOps);
            mPendingOps.clear();
        }
        if (connected) {
            for (LbsOperation op : tmp) {
                mHandler.post(op);
            }
        } else {
            // On failure, each waiting operation is failed through onTimeout instead of being run.
            for (LbsOperation op : tmp) {
                op.onTimeout();
            }
        }
    }

    public void setLbsLinkListener(LbsLinkManager.OnLbsLinkConnectListener listener) {
        mLbsLinkConnectListener = listener;
    }

    /**
     * Returns true only if the link is already up. Otherwise it posts a connect to the fastest
     * link and returns false without waiting for the outcome.
     */
    public boolean connectLbsLink() {
        if (!mLinkManager.isConnected()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLinkManager.selectFastestLink();
                }
            });
            return false;
        }
        return true;
    }

}
