/*
 * Holds the SDK's proxy settings and call-busy state behind the ISDKState.Stub binder interface.
 * Every typed accessor is synchronized on this instance, and the int and String overloads only
 * convert their arguments and delegate to those accessors, so both paths share one lock. The SDK
 * counts as busy when the call state is anything other than SDK_IDLE or when the outside-busy flag
 * is set.
 */
package com.yy.sdk.service;

import com.yy.sdk.SDKCache;
import com.yy.sdk.util.Log;

import java.net.InetSocketAddress;

/**
 * 专门存储 状态信息
 */
public class SDKState extends ISDKState.Stub {

    private static final String TAG = SDKState.class.getSimpleName();
    /**
     * IP 代理
     */
    // 是否使用代理
    private boolean bEnableProxy = false;
    // 代理的地址
    private InetSocketAddress mProxy = null;
    // 是否设置用户名和密码
    private boolean bAuthNamePasswd = false;
    // 用户名和密码，如果设置了bAuthNamePasswd为true
    private String[] mProxyAuthInfo = null;

    /**
     * 设置通话中 或者通话初始化中状态
     */
    // 通话状态的记录
    private SDKCache.SDK_CALL_STATE mSdkCallState = SDKCache.SDK_CALL_STATE.SDK_IDLE;
    /**
     * Set only through setOutsideBusy; it makes isSdkBusy return true even while the call state is
     * SDK_IDLE.
     */
    private boolean mOutsideBusy = false;

    /** 代理相关 开始 */
    public synchronized void setProxy(InetSocketAddress ip, boolean bAuth, String name, String passwd) {
        mProxy = ip;
        // Enabling follows only from a non-null address, while bAuth is stored separately, so auth
        // can be flagged while the proxy is disabled.
        bEnableProxy = (mProxy != null);
        bAuthNamePasswd = bAuth;
        if (bAuth) {
            // A fresh two-slot array holding name then passwd, stored as given even when either is
            // null.
            mProxyAuthInfo = new String[2];
            mProxyAuthInfo[0] = name;
            mProxyAuthInfo[1] = passwd;
        } else {
            mProxyAuthInfo = null;
        }
    }

    public synchronized boolean isEnableProxy() {
        return bEnableProxy;
    }

    public synchronized boolean isEnableProxyAuthName() {
        return bAuthNamePasswd;
    }

    public synchronized InetSocketAddress getProxy() {
        return mProxy;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this object's state.
     */
    public synchronized String[] getProxyAuthInfo() {
        return mProxyAuthInfo;
    }
    /** 代理相关 结束 */

    /** 通话状态  */
    @Override
    public synchronized boolean isSdkBusy() {
        // Logs at error level on every query, not only when the SDK is busy.
        Log.error(TAG, this, "state = " + mSdkCallState);
        return !(mSdkCallState == SDKCache.SDK_CALL_STATE.SDK_IDLE)
                || mOutsideBusy;
    }

    @Override
    public synchronized boolean isOutsideBusy() {
        return mOutsideBusy;
    }

    @Override
    public synchronized void setOutsideBusy(boolean outsideBusy) {
        mOutsideBusy = outsideBusy;
    }

    public synchronized void setSdkCallState(SDKCache.SDK_CALL_STATE newState) {
        Log.error(TAG, this, "state = " + newState);
        mSdkCallState = newState;
    }

    public synchronized SDKCache.SDK_CALL_STATE getState() {
        return mSdkCallState;
    }

    @Override
    public void setProxy(String ip, int port, boolean bAuth, String name, String passwd) {
        // The InetSocketAddress(String, int) constructor tries to resolve the host and throws
        // IllegalArgumentException for a port outside 0 to 65535.
        InetSocketAddress socket = new InetSocketAddress(ip, port);
        setProxy(socket, bAuth, name, passwd);
    }

    @Override
    public void setSdkCallState(int newSDKCallState) {
        // Converts through SDK_CALL_STATE.fromInt and then takes the typed setter's lock.
        setSdkCallState(SDKCache.SDK_CALL_STATE.fromInt(newSDKCallState));
    }

    @Override
    public int getSdkCallState() {
        return getState().intValue();
    }
}
