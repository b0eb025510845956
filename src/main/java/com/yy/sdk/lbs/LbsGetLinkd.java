/*
 * Sends one login request to the LBS service and stores the returned session in the shared user
 * config. doExecute first registers this object for the response URI, then builds the request from
 * the config and auth type, starts a timeout and sends the request through LbsManager. onData
 * stops the timeout, and onTimeout drops the response handler, so each path cuts off the other.
 * Both paths report through notifyResult to the listener. On success the response's cookie, uid,
 * timestamp, client IP and link addresses are written into SDKUserData and saved.
 */
package com.yy.sdk.lbs;

import android.content.Context;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.config.SDKUserData;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.lbs.CImLinkdInfo;
import com.yy.sdk.proto.lbs.LoginLbsAuthType;
import com.yy.sdk.proto.lbs.PCS_LoginLbs;
import com.yy.sdk.proto.lbs.PCS_LoginLbsRes;
import com.yy.sdk.service.IResultListener;
import com.yy.sdk.util.ClientVerUtil;
import com.yy.sdk.util.DeviceId;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;

import java.nio.ByteBuffer;

public class LbsGetLinkd extends LbsOperation implements UriDataHandler {
    private static final String TAG = "lorlator-lbs";
    private LoginLbsAuthType mAuthType;
    private YYConfig mConfig;
    private IResultListener mResultListener;
    private byte[] mToken;
    private int mUid;
    private String mUserName;

    /**
     * Each longer constructor calls a shorter one and then sets one more field, so all four share
     * the config, listener and auth type setup.
     */
    public LbsGetLinkd(Context myContext, LbsManager lbsManager, YYConfig config, IResultListener resultListener, LoginLbsAuthType authType, byte[] token) {
        super(myContext, lbsManager);
        this.mConfig = config;
        this.mResultListener = resultListener;
        this.mAuthType = authType;
        this.mToken = token;
    }

    public LbsGetLinkd(Context myContext, LbsManager lbsManager, YYConfig config, IResultListener resultListener, LoginLbsAuthType authType) {
        this(myContext, lbsManager, config, resultListener, authType, null);
    }

    public LbsGetLinkd(Context myContext, LbsManager lbsManager, YYConfig config, IResultListener resultListener, LoginLbsAuthType authType, String sesName, byte[] token) {
        this(myContext, lbsManager, config, resultListener, authType, token);
        this.mUserName = sesName;
    }

    public LbsGetLinkd(Context myContext, LbsManager lbsManager, YYConfig config, IResultListener resultListener, LoginLbsAuthType authType, int uid, String sesName, byte[] token) {
        this(myContext, lbsManager, config, resultListener, authType, sesName, token);
        this.mUid = uid;
    }

    /**
     * Most fields come straight from SDKUserData, the device and the current network type; only
     * the token and, for COOKIE, the uid depend on the auth type.
     */
    private PCS_LoginLbs getLoginLbsData() {
        PCS_LoginLbs loginLBS = new PCS_LoginLbs();
        SDKUserData userData = this.mConfig.userData();
        loginLBS.appId = userData.appIdStr;
        loginLBS.appSecret = userData.appSecret;
        loginLBS.authType = this.mAuthType;
        loginLBS.userId = userData.name;
        loginLBS.deviceId = DeviceId.get(this.mContext);
        loginLBS.sdkVersion = YYMobileSDK.getVersionCode();
        loginLBS.userFlag = ClientVerUtil.composeClientVer(ClientVerUtil.utilNetTypeToClientNetType(Utils.getMyNetworkType(this.mContext)));
        // The mapping types send no token. OAUTH and PASSWD send the stored token string as bytes
        // in the platform default charset, or leave the request's token untouched when none is
        // stored. COOKIE reuses the uid and cookie that onData saved after an earlier successful
        // login.
        switch (this.mAuthType) {
            case YYUID_MAPPING:
            case NAME_MAPPING:
                loginLBS.token = null;
                break;
            case OAUTH:
                if (userData.token == null) {
                    userData.token = null;
                    break;
                }
                loginLBS.token = userData.token.getBytes();
                break;
            case PASSWD:
                if (userData.token == null) {
                    userData.token = null;
                    break;
                }
                loginLBS.token = userData.token.getBytes();
                break;
            case COOKIE:
                loginLBS.uid = userData.uid;
                loginLBS.token = userData.cookie;
                break;
        }
        Log.d(TAG, loginLBS.toString());
        return loginLBS;
    }

    protected int doExecute() {
        Log.v(TAG, "LbsGetLinkd.doExecute");
        // The handler is registered before the request goes out, so a reply that arrives quickly
        // still finds its handler.
        this.mLbsManager.regUriHandler(PCS_LoginLbsRes.URI, this);
        PCS_LoginLbs req = getLoginLbsData();
        Log.d(TAG, req.toString());
        // If no PCS_LoginLbsRes arrives within IP_READ_TIMEOUT, onTimeout ends the attempt.
        startTimeoutCheck(SDKTimeouts.IP_READ_TIMEOUT);
        this.mLbsManager.ensureSend(IProtoHelper.protoToByteBuffer(PCS_LoginLbs.URI, req), PCS_LoginLbsRes.URI);
        return 0;
    }

    /**
     * The timeout tears down the whole attempt: the handler is dropped, the connection is closed,
     * the login flag is cleared and code 13 is reported.
     */
    public void onTimeout() {
        Log.d(TAG, "fail LbsGetLinkd.onTimeout");
        this.mLbsManager.unregUriHandler(PCS_LoginLbsRes.URI, this);
        this.mLbsManager.disconnect();
        this.mLbsManager.setisLogin(false);
        notifyResult(this.mResultListener, 13);
    }

    public void onData(int uri, ByteBuffer buffer, boolean fromLinkd) {
        Log.i(TAG, "LbsGetLinkd->recv, uri:" + uri);
        this.mLbsManager.unregUriHandler(PCS_LoginLbsRes.URI, this);
        stopTimeoutCheck();
        if (fromLinkd) {
            // LbsLink delivers packets with fromLinkd set to true, so the header is skipped before
            // the body is parsed.
            IProtoHelper.skipHeader(buffer);
        }
        PCS_LoginLbsRes res = new PCS_LoginLbsRes();
        try {
            res.unmarshall(buffer);
            Log.d(TAG, res.toString());
            SDKUserData userData;
            if (res.resCode == LoginResCode.SUCCESS) {
                Log.i(TAG, "==  LinkD addrs return by LBS  ==");
                for (CImLinkdInfo info : res.linkds) {
                    Log.i(TAG, info.toString());
                }
                Log.i(TAG, "==  LinkD addrs return by LBS  ==");
                // A user id that differs from the config is only logged, and the response is still
                // applied.
                if (!res.userId.equals(this.mConfig.userData().name)) {
                    Log.w(TAG, "login lbs result user id is not consistent with user config. res.userId=" + res.userId + ", config.name=" + this.mConfig.userData().name);
                }
                userData = this.mConfig.userData();
                // The response's appId is applied only for non-COOKIE logins and only when it is
                // zero or more; for example, -1 is logged and the stored appId is kept.
                if (this.mAuthType != LoginLbsAuthType.COOKIE) {
                    if (res.appId >= 0) {
                        userData.appId = res.appId;
                    } else {
                        Log.w(TAG, "oops appId is negative");
                    }
                }
                userData.cookie = res.cookie;
                userData.uid = res.uid;
                userData.loginTS = res.timestamp;
                userData.clientIp = res.clientIp;
                // Link server addresses from the response replace the saved list. save persists
                // them together with the cookie and uid that later COOKIE logins read.
                userData.linkAddrs = Utils.convertIp(res.linkds);
                userData.save();
                notifyResult(this.mResultListener, 200);
                return;
            }
            Log.d(TAG, "lbs login fail: " + res.resCode);
            // A server-side failure code is mapped through LoginResCode.toErrorCode, and the
            // connection is left open, unlike the two parse-failure paths below.
            notifyResult(this.mResultListener, LoginResCode.toErrorCode(res.resCode));
        } catch (InvalidProtocolData e) {
            Log.d(TAG, "fail to unmarshall PCS_LoginLbsRes ->InvalidProtocolData", e);
            notifyResult(this.mResultListener, 15);
            this.mLbsManager.disconnect();
        } catch (Exception e) {
            Log.d(TAG, "fail to unmarshall PCS_LoginLbsRes ", e);
            notifyResult(this.mResultListener, 12);
            this.mLbsManager.disconnect();
        }
    }
}
