/*
 * A media SDK manager switched into group mode at construction that carries two extra flags:
 * whether config parameters have been applied and whether peer-not-alive notices may be sent. Both
 * flags are reset when the SDK is unprepared.
 */
package com.yy.sdk.module.group.call;

import android.content.Context;
import android.os.Handler;

import com.yy.sdk.call.MediaSdkManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class GroupMediaSdkManager extends MediaSdkManager {
    /**
     * AtomicBoolean lets the flags be set and read from different threads without extra locking;
     * only setHasConfigParam sets this one, and only unprepareMSSDK clears it.
     */
    private AtomicBoolean mHasConfigParam=new AtomicBoolean(false);
    private AtomicBoolean mCanNotifyPeerNotAlive=new AtomicBoolean(false);

    public GroupMediaSdkManager(final Context sContext, Handler sHandler, OnMediaSDKStatusListener listener) {
        super(sContext, sHandler, listener);
        setGroup(true);
    }

    public boolean hasConfigParam() { return mHasConfigParam.get(); }
    public void setHasConfigParam() { mHasConfigParam.set(true); }
    public boolean canNotifyPeerNotAlive() { return mCanNotifyPeerNotAlive.get(); }
    public void setCanNotifyPeerNotAlive(boolean can) { mCanNotifyPeerNotAlive.set(can); }

    @Override
    public void unprepareMSSDK() {
        // The flags are cleared after the base teardown, so the next prepare starts with neither
        // flag set.
        super.unprepareMSSDK();
        mHasConfigParam.set(false);
        mCanNotifyPeerNotAlive.set(false);
    }
}
