/*
 * Manages one connection to a linkd server over a TCP or UDP channel, from login through
 * keep-alive to close. connect registers this object for the login and kick replies and opens the
 * channel. onConnected then sends a prepare-login request, a successful prepare reply triggers the
 * login request, and the login reply reports success or failure to the listener passed to connect.
 * Channel callbacks post their work to a handler from Daemon.reqHandler, where incoming packets
 * are routed by uri to registered handlers or else to LinkdManager. While connected, either active
 * pings or push keep-alives run depending on sleep mode, and too many pings without incoming data
 * close the connection.
 */
package com.yy.sdk.linkd;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.config.SDKUserData;
import com.yy.sdk.network.AbstractChannel;
import com.yy.sdk.network.ILinkHandler;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.linkd.PCS_GlobalKick;
import com.yy.sdk.proto.linkd.PCS_LoginLinkd;
import com.yy.sdk.proto.linkd.PCS_LoginLinkdRes;
import com.yy.sdk.proto.linkd.PCS_PingImLinkd;
import com.yy.sdk.proto.linkd.PCS_PrepareLoginLinkd;
import com.yy.sdk.proto.linkd.PCS_PrepareLoginLinkdRes;
import com.yy.sdk.service.IResultListener;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.sleep.KeepAliveUtil;
import com.yy.sdk.sleep.ScreenMonitor;
import com.yy.sdk.util.ClientVerUtil;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.DeviceId;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;
import com.yy.sdk.util.YYDebug;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkdConn implements ILinkHandler, UriDataHandler {
    private static final long LINKD_BG_PING_INTERVAL = 20000;
    /**
     * Number of pings tolerated without any incoming data. incPingCount and incPushPingCount both
     * compare against the same value, 3.
     */
    private static final int kPingCountLimit = 3;
    private boolean mIsTcp;
    private AbstractChannel mChannel;
    private Context mContext;
    private byte[] mCookie;
    private Handler mHandler;
    private boolean mIsChannelOK;
    private boolean mIsConnected;
    private LinkdManager mLinkdManager;
    private ScreenMonitor mScreenMonitor;
    private SDKState mSdkState;

    /**
     * Pings sent since the last received packet. onData resets it to 0 and the ping paths raise
     * it.
     */
    private AtomicInteger mPingCount;

    /**
     * Told the login result once. It is cleared after a callback that did not throw, so later
     * failures or closes do not report again.
     */
    private IResultListener mConnectResultListener;
    /**
     * The outstanding login request and its resend schedule. prepareLogin and login each replace
     * it.
     */
    LoginStepItem mLoginStepItem;
    private ConnectionMonitor mConnMonitor;
    /**
     * Maps a packet uri to its handler. close clears it, so a later connect must register again.
     */
    private SparseArray<UriDataHandler> mUriHandlers;

    /**
     * Polled every second while a login step is outstanding. Once mNextTS has passed, it either
     * closes with 13 when the resend limit is reached, or it resends the same buffer and moves
     * mNextTS on by one interval. With 2 resends over a total T, sends go out at 0, T/3 and 2T/3;
     * at T the count is 2, so the connection closes.
     */
    private Runnable mLoginTimeoutTask = new Runnable() {
        public void run() {
            if (LinkdConn.this.mLoginStepItem != null) {
                if (LinkdConn.this.mLoginStepItem == null || LinkdConn.this.mLoginStepItem.mNextTS <= SystemClock.elapsedRealtime()) {
                    Log.i("lorlator-linkd", "linkd login timeout check resendcount(" + LinkdConn.this.mLoginStepItem.mResendCount + ") max(" + LinkdConn.this.mLoginStepItem.mReSendMaxCount + ")");
                    if (LinkdConn.this.mLoginStepItem.mResendCount >= LinkdConn.this.mLoginStepItem.mReSendMaxCount) {
                        LinkdConn.this.close(13);
                        return;
                    }
                    Log.i("lorlator-linkd", "linkd login timeout check resend.");
                    LinkdConn.this.mLoginStepItem.mResendCount++;
                    LinkdConn.this.mLoginStepItem.mNextTS += (long) (LinkdConn.this.mLoginStepItem.mSendTotalTs / (LinkdConn.this.mLoginStepItem.mReSendMaxCount + 1));
                    LinkdConn.this.send(LinkdConn.this.mLoginStepItem.mLoginItem);
                    LinkdConn.this.startLoginTimeoutCheck();
                    return;
                }
                // The step is not yet due, so the task checks again in one second.
                LinkdConn.this.startLoginTimeoutCheck();
            }
        }
    };
    private Runnable mPingTask;

    /**
     * Runs on the handler thread after the channel connects. If the request cannot be sent, the
     * connection closes with 11.
     */
    class PrepareLoginTask implements Runnable {
        PrepareLoginTask() {
        }

        public void run() {
            if (!LinkdConn.this.prepareLogin(LinkdConn.this.mCookie)) {
                Log.e("lorlator-linkd", "linkd conn login failed.");
                LinkdConn.this.close(11);
            }
        }
    }

    // A login request is resent evenly spread over the total time until the resend limit is hit.
    static class LoginStepItem {
        /**
         * Total time one login step may take. It is split into MAX_SEND_COUNT + 1 equal intervals,
         * one for each send.
         */
        static int TOTAL_TIME = SDKTimeouts.IP_READ_TIMEOUT;
        static int MAX_SEND_COUNT = 2;
        int mItemType;
        ByteBuffer mLoginItem;
        int mReSendMaxCount;
        int mResendCount;
        int mSendTotalTs;
        long mStartTS;
        long mNextTS;

        public LoginStepItem(ByteBuffer bb, int totalTs, int reSendMaxCount) {
            mLoginItem = bb;
            mSendTotalTs = totalTs;
            mReSendMaxCount = reSendMaxCount;
            mResendCount = 0;
            mStartTS = SystemClock.elapsedRealtime();
            // The first resend is due one interval after start. For example, a total of 30000 ms
            // with 2 resends gives an integer interval of 30000 / 3 = 10000 ms.
            mNextTS = mStartTS + (long) (mSendTotalTs / (mReSendMaxCount + 1));
        }
    }

    /**
     * Uses reason 11 if the channel had connected before the error and 10 if it never connected.
     */
    class ErrorTask implements Runnable {
        ErrorTask() {
        }

        public void run() {
            if (LinkdConn.this.mIsChannelOK) {
                LinkdConn.this.close(11);
            } else {
                LinkdConn.this.close(10);
            }
        }
    }

    public interface ConnectionMonitor {
        void onDisconnected(LinkdConn linkd, int reason);
    }

    /**
     * Delivers one copied packet on the handler thread. A packet with no registered handler goes
     * to LinkdManager instead.
     */
    class DispatchTask implements Runnable {
        private final ByteBuffer data;
        private final UriDataHandler handler;
        private final int uri;

        DispatchTask(UriDataHandler handler, int uri, ByteBuffer data) {
            this.handler = handler;
            this.uri = uri;
            this.data = data;
        }

        public void run() {
            if (this.handler != null) {
                this.handler.onData(this.uri, this.data, true);
            } else {
                LinkdConn.this.mLinkdManager.onData(this.uri, this.data, true);
            }
        }
    }

    class PingTask implements Runnable {
        PingTask() {
        }

        /**
         * Reschedules itself only while connected, so the loop stops after close and does not run
         * before login succeeds. In the foreground it pings every IP_READ_TIMEOUT / 2 ms and in
         * the background every 20000 ms. Each ping raises the count before the next is scheduled.
         */
        public void run() {
            if (LinkdConn.this.mIsConnected) {
                PCS_PingImLinkd ping = new PCS_PingImLinkd();
                boolean isInteractive = LinkdConn.this.mScreenMonitor.isScreenOn();
                ping.markIsScreenOn(isInteractive);
                LinkdConn.this.send(IProtoHelper.protoToByteBuffer(791, ping));
                Log.d("lorlator-linkd", "sendPing, screenOn=" + isInteractive);
                LinkdConn.this.incPingCount();
                if (LinkdConn.this.mLinkdManager.isForeground()) {
                    LinkdConn.this.mHandler.postDelayed(LinkdConn.this.mPingTask, SDKTimeouts.IP_READ_TIMEOUT / 2);
                } else {
                    LinkdConn.this.mHandler.postDelayed(LinkdConn.this.mPingTask, LINKD_BG_PING_INTERVAL);
                }
            }
        }
    }

    public LinkdConn(Context context, InetSocketAddress svrAddr, boolean isTcp, LinkdManager lm, ScreenMonitor sm, SDKState sdkState) {
        this.mUriHandlers = new SparseArray<>();
        this.mPingCount = new AtomicInteger();
        this.mHandler = Daemon.reqHandler();
        this.mPingTask = new PingTask();
        Log.v("lorlator-linkd", "new LinkdClient(" + svrAddr + ", " + isTcp + ")");
        this.mContext = context;
        this.mLinkdManager = lm;
        this.mConnMonitor = lm;
        this.mScreenMonitor = sm;
        this.mSdkState = sdkState;
        this.mIsTcp = isTcp;
        // This object receives the channel's onConnected, onError and onData callbacks.
        if (isTcp) {
            this.mChannel = AbstractChannel.createTCPChannel(svrAddr, null, 5380, this);
        } else {
            this.mChannel = AbstractChannel.createUDPChannel(svrAddr, 0, this);
        }
    }

    public boolean isTcp() {
        return this.mIsTcp;
    }

    /**
     * Login is started on the handler thread rather than inside the channel callback.
     */
    public void onConnected() {
        Log.v("lorlator-linkd", "onConnected");
        this.mIsChannelOK = true;
        this.mHandler.post(new PrepareLoginTask());
    }

    public void onError() {
        Log.v("lorlator-linkd", "onError");
        this.mHandler.post(new ErrorTask());
    }

    /**
     * Any packet proves the link alive, so the ping count resets before dispatch. The packet is
     * copied into a new little-endian buffer, and the source is rewound to position 0 afterwards.
     * The posted task therefore reads its own copy.
     */
    public void onData(ByteBuffer bb) {
        this.mPingCount.set(0);
        int uri = IProtoHelper.peekUri(bb);
        Log.v("lorlator-linkd", "onData uri=" + uri + ", len=" + bb.limit());
        UriDataHandler h = this.mUriHandlers.get(uri);
        ByteBuffer data = ByteBuffer.allocate(bb.limit());
        data.order(ByteOrder.LITTLE_ENDIAN);
        bb.rewind();
        data.put(bb);
        bb.rewind();
        data.flip();
        this.mHandler.post(new DispatchTask(h, uri, data));
    }

    private void notifyDisconnect(int reason) {
        YYDebug.dumpStack("lorlator-linkd", this);
        if (this.mConnMonitor != null) {
            this.mConnMonitor.onDisconnected(this, reason);
        }
    }

    /**
     * Setting mIsConnected makes close report a disconnect to LinkdManager instead of a login
     * failure to the listener.
     */
    private void notifyLoginSucceed(int res) {
        this.mIsConnected = true;
        stopLoginTimeoutCheck();
        if (this.mConnectResultListener != null) {
            try {
                this.mConnectResultListener.onOpSuccess();
                this.mConnectResultListener = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyLoginFailed(int res) {
        this.mIsConnected = false;
        stopLoginTimeoutCheck();
        if (this.mConnectResultListener != null) {
            try {
                this.mConnectResultListener.onOpFailed(res);
                this.mConnectResultListener = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers this object for the prepare-login reply, the login reply, the global kick and one
     * more uri before opening, so replies are routed here as soon as they arrive. Returns whether
     * the channel began connecting; the login outcome arrives later through l.
     */
    public boolean connect(byte[] cookie, IResultListener l) {
        boolean ok;
        this.mCookie = cookie;
        this.mConnectResultListener = l;
        regUriHandler(512535, this);
        regUriHandler(513047, this);
        regUriHandler(34839, this);
        regUriHandler(128279, this);
        // Proxy settings must be in place before the channel connects. Credentials are fetched
        // only when proxy name auth is enabled.
        if (this.mSdkState != null && this.mSdkState.isEnableProxy()) {
            InetSocketAddress proxy = this.mSdkState.getProxy();
            boolean authName = this.mSdkState.isEnableProxyAuthName();
            String[] userPwd = null;
            if (authName) {
                userPwd = this.mSdkState.getProxyAuthInfo();
            }
            this.mChannel.setProxy(proxy, authName, userPwd);
        }
        ok = this.mChannel.connect();
        return ok;
    }

    private void startLoginTimeoutCheck() {
        // Fixed one-second poll. The actual resend timing comes from mNextTS in the step item.
        this.mHandler.postDelayed(this.mLoginTimeoutTask, 1000);
    }

    private void stopLoginTimeoutCheck() {
        this.mHandler.removeCallbacks(this.mLoginTimeoutTask);
    }

    /**
     * The cookie argument only gates the request: a null or empty cookie returns false without
     * sending. The message itself takes uid, cookie, secret and name from LinkdManager's user
     * data. It sends status 7 in sleep mode and 0 otherwise. Any pending check is removed before a
     * new one is posted, so only one poll runs.
     */
    private boolean prepareLogin(byte[] cookie) {
        boolean isSent = false;
        if (cookie == null || cookie.length <= 0) {
            Log.e("lorlator-linkd", "cannot prepareLogin with empty login");
        } else {
            SDKUserData userData = this.mLinkdManager.getUserData();
            PCS_PrepareLoginLinkd msg = new PCS_PrepareLoginLinkd();
            msg.uid = userData.uid;
            msg.cookie = userData.cookie;
            msg.secret = userData.appSecret;
            msg.userName = userData.name;
            msg.deviceId = DeviceId.get(this.mContext);
            int networkType = Utils.getMyNetworkType(this.mContext);
            networkType = ClientVerUtil.utilNetTypeToClientNetType(networkType);
            msg.userFlag = ClientVerUtil.composeClientVer(networkType);
            if (this.mLinkdManager.isInSleepMode()) {
                msg.status = 7;
            } else {
                msg.status = 0;
            }
            msg.passwordMd5 = null;
            msg.sdkVersion = YYMobileSDK.getVersionCode();
            Log.d("lorlator-linkd", msg.toString());
            ByteBuffer bb = IProtoHelper.protoToByteBuffer(512279, msg);
            this.mLoginStepItem = new LoginStepItem(bb, LoginStepItem.TOTAL_TIME, LoginStepItem.MAX_SEND_COUNT);
            stopLoginTimeoutCheck();
            startLoginTimeoutCheck();
            isSent = send(bb);
        }
        return isSent;
    }

    /**
     * Second login step, sent after a successful prepare reply. The new step item restarts the
     * resend schedule for this request.
     */
    private boolean login() {
        Log.d("lorlator-linkd", "logining send PCS_LoginLinkd");
        PCS_LoginLinkd msg = new PCS_LoginLinkd();
        ByteBuffer bb = IProtoHelper.protoToByteBuffer(512791, msg);
        this.mLoginStepItem = new LoginStepItem(bb, LoginStepItem.TOTAL_TIME, LoginStepItem.MAX_SEND_COUNT);
        stopLoginTimeoutCheck();
        startLoginTimeoutCheck();
        return send(bb);
    }

    /**
     * The fourth ping without a received packet closes the connection with 11.
     */
    private void incPingCount() {
        if (this.mPingCount.incrementAndGet() > 3) {
            Log.i("lorlator-linkd", "incPingCount mismatch");
            YYDebug.logfile("lorlator-linkd", "close linkd conn as ping not balance.");
            close(11);
        }
    }

    /**
     * A push keep-alive counts as two pings. Two push pings with no data reach 4 and close, as
     * does one push ping after two active pings.
     */
    public void incPushPingCount() {
        if (this.mPingCount.addAndGet(2) > 3) {
            Log.e("lorlator-linkd", "incPushPingCount mismatch");
            YYDebug.logfile("lorlator-linkd", "close linkd conn as push ping not balance.");
            close(11);
        }
    }

    /**
     * Registers the ping reply uri so it is routed here. The reply needs no action, because onData
     * has already reset the count.
     */
    public void startActivePing() {
        regUriHandler(791, this);
        this.mHandler.post(this.mPingTask);
    }

    public void stopActivePing() {
        this.mHandler.removeCallbacks(this.mPingTask);
    }

    public void startPushPing() {
        KeepAliveUtil.startKeepAlives(this.mContext);
    }

    public void stopPushPing() {
        KeepAliveUtil.stopKeepAlives(this.mContext);
    }

    /**
     * hasHead tells whether the protocol header must be skipped before unmarshalling.
     */
    public void onData(int uri, ByteBuffer data, boolean hasHead) {
        try {
            PCS_PrepareLoginLinkdRes msg;
            if (uri == 512535) {
                msg = new PCS_PrepareLoginLinkdRes();
                if (hasHead) {
                    IProtoHelper.skipHeader(data);
                }
                try {
                    msg.unmarshall(data);
                    Log.d("lorlator-linkd", msg.toString());
                    // A successful prepare reply ends here only if the login request was sent. If
                    // login() fails to send, res is still SUCCESS and falls through to the generic
                    // failure 16 below.
                    if (msg.res == LoginResCode.SUCCESS && login()) {
                        return;
                    }
                } catch (InvalidProtocolData e) {
                    e.printStackTrace();
                }
                // Server result codes map to listener codes: invalid cookie 22, app blacklist 24,
                // user blacklist 25, invalid app secret 21, auth failure 23, and anything else 16.
                if (msg.res == LoginResCode.INVALID_COOKIE) {
                    notifyLoginFailed(22);
                } else if (msg.res == LoginResCode.APP_BLACKLIST) {
                    notifyLoginFailed(24);
                } else if (msg.res == LoginResCode.USER_BLACKLIST) {
                    notifyLoginFailed(25);
                } else if (msg.res == LoginResCode.INVALID_APPSECRET) {
                    notifyLoginFailed(21);
                } else if (msg.res == LoginResCode.USER_AUTH_FAIL) {
                    notifyLoginFailed(23);
                } else {
                    notifyLoginFailed(16);
                }
            } else if (513047 == uri) {
                PCS_LoginLinkdRes loginRes = new PCS_LoginLinkdRes();
                if (hasHead) {
                    IProtoHelper.skipHeader(data);
                }
                loginRes.unmarshall(data);
                Log.d("lorlator-linkd", loginRes.toString());
                // Uses the same mapping as the prepare reply, except that success reports 200
                // through notifyLoginSucceed.
                if (loginRes.res == LoginResCode.SUCCESS.intValue()) {
                    notifyLoginSucceed(200);
                } else if (loginRes.res == LoginResCode.INVALID_COOKIE.intValue()) {
                    notifyLoginFailed(22);
                } else if (loginRes.res == LoginResCode.APP_BLACKLIST.intValue()) {
                    notifyLoginFailed(24);
                } else if (loginRes.res == LoginResCode.USER_BLACKLIST.intValue()) {
                    notifyLoginFailed(25);
                } else if (loginRes.res == LoginResCode.INVALID_APPSECRET.intValue()) {
                    notifyLoginFailed(21);
                } else if (loginRes.res == LoginResCode.USER_AUTH_FAIL.intValue()) {
                    notifyLoginFailed(23);
                } else {
                    notifyLoginFailed(16);
                }
            } else if (uri != 791) {
                if (uri == 1047) {
                    close(17);
                } else if (uri == 34839) {
                    PCS_GlobalKick kick = new PCS_GlobalKick();
                    if (hasHead) {
                        IProtoHelper.skipHeader(data);
                    }
                    kick.unmarshall(data);
                    // A cookie-expired kick closes with 29 and any other kick closes with 18.
                    if (kick.kickCause == PCS_GlobalKick.KICK_CAUSE_COOKIE_EXPIRE) {
                        close(29);
                    } else {
                        close(18);
                    }
                }
            }
        } catch (InvalidProtocolData e) {
            // An unmarshal error in the login reply or the kick is logged and the packet is
            // dropped, leaving the state unchanged.
            Log.w("lorlator-linkd", "unmarshal failed uri=0x" + Integer.toHexString(uri), e);
        }
    }

    /**
     * Timers stop before the channel closes, so no ping or resend is posted afterwards. Before
     * login succeeds, the listener gets the reason as a failure; after login, LinkdManager gets a
     * disconnect. mIsConnected is reset last because the branch reads it.
     */
    public void close(int reason) {
        stopActivePing();
        stopPushPing();
        stopLoginTimeoutCheck();
        this.mChannel.close();
        this.mUriHandlers.clear();
        if (this.mIsConnected) {
            notifyDisconnect(reason);
        } else {
            notifyLoginFailed(reason);
        }
        this.mIsConnected = false;
    }

    public boolean send(ByteBuffer data) {
        return this.mChannel.sendData(data);
    }

    private void regUriHandler(int uri, UriDataHandler h) {
        this.mUriHandlers.put(uri, h);
    }

    /**
     * In sleep mode, push keep-alives replace active pings; otherwise active pings replace them.
     * The ping count is not reset by the switch.
     */
    public void switchMode() {
        if (this.mLinkdManager.isInSleepMode()) {
            stopActivePing();
            startPushPing();
            return;
        }
        stopPushPing();
        startActivePing();
    }
}
