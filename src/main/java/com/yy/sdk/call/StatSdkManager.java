/*
 * Gathers per-call statistics into a CallStat and reports them through the client's stat manager.
 * initStat builds a fresh record and clears the flags for each new call. logCallStart reports the
 * start at most once per record. sendStat sends the record at most once, and because it reads
 * mCallStat without a null check, initStat must run first.
 */
package com.yy.sdk.call;

import android.content.Context;
import android.os.RemoteException;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.outlet.YYGlobals;
import com.yy.sdk.stat.CallStat;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;
import com.yy.sdk.util.YYDebug;

public class StatSdkManager {
    /**
     * Each state is a distinct bit value.
     */
    public final static int STATE_ONLINE = (1);
    public final static int STATE_SLEEP = (2);
    public final static int STATE_OFFLINE = (4);
    public final static int STATE_UNREGISTER = (8);
    
    private static final String TAG = "lorlator-call";
    
    private CallStat mCallStat;
    public long mCallStartTime = 0;
    private boolean mCallStatSent = false;
    private boolean mLogCallStart = false;
    private Context mContext;
    
    public StatSdkManager(Context ctx) {
        mContext = ctx;
    }

    public void initStat(boolean isIn) throws RemoteException {
        mCallStat = new CallStat();
        mCallStatSent = false;
        mLogCallStart = false;
        mCallStartTime = 0;
        mCallStat.appType = YYGlobals.client().config().appId();
        mCallStat.netType = (short) Utils.getMyNetworkType(mContext);
        mCallStat.appVersion = YYMobileSDK.getVersionCode();
        // The starting stop reason, kept until the record is changed through callStat().
        mCallStat.stopCallReason = 0x1200;
        mCallStat.uid = YYGlobals.client().config().uid();
        mCallStat.mediaType = 2;
        // An incoming call (isIn true) is recorded with the caller flag false.
        mCallStat.isCaller = (!isIn);
        mCallStat.isDebug = YYDebug.DEBUG;
        mCallStat.mSequence = YYGlobals.client().statManager().getSeq();
    }
    
    public void logCallStart() throws RemoteException {
        if (mCallStat != null && !mLogCallStart) {
            mLogCallStart = true;
            YYGlobals.client().statManager().logCallStart(mCallStat);
        }
    }
    
    public CallStat callStat() {
        return mCallStat;
    }

    public void sendStat() {
        if (!mCallStatSent) {
            Log.i(TAG, "sendStat:" + mCallStat.toString());
            // The flag is set before sending, so a send that throws is not retried until initStat
            // resets it.
            mCallStatSent = true;
            try {
                YYGlobals.client().statManager().sendStat(mCallStat);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
