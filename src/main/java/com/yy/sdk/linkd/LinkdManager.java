/*
 * Keeps one logged-in TCP connection to a linkd server and routes every packet that arrives on it
 * to the handlers registered for its URI. connect() either dials straight from a queue of server
 * addresses built from user data, or first asks LbsManager for addresses. doConnect() takes the
 * next address from that queue and hands it to a new LinkdConn with the stored cookie. That
 * connection's callback either promotes it to mTcpConn or passes the failure to onDisconnected,
 * and the outcome is then given to the queued login listeners and the state listeners. Screen
 * sleep and wake events switch the live connection between push-ping and active-ping modes, and
 * this work is posted to one Handler and runs under the instance lock.
 */
package com.yy.sdk.linkd;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.yy.sdk.config.SDKUserData;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.lbs.LbsManager;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.EnsureSender;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.WrapUriDataHandler;
import com.yy.sdk.proto.lbs.LoginLbsAuthType;
import com.yy.sdk.proto.linkd.PCS_WrapRequest;
import com.yy.sdk.proto.sleep.PCS_IMSleepPing;
import com.yy.sdk.proto.sleep.PCS_IMSleepPingRes;
import com.yy.sdk.service.IResultListener;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.sleep.ISleepDataListener;
import com.yy.sdk.sleep.SafeWakeLock;
import com.yy.sdk.sleep.ScreenMonitor;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;
import com.yy.sdk.util.YYDebug;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves as the Binder stub behind ILinkd and is passed as the ConnectionMonitor to every
 * LinkdConn it creates, so dial and drop events come back through onDisconnected. It is also
 * handed to EnsureSender at construction.
 */
public class LinkdManager extends ILinkd.Stub implements LinkdConn.ConnectionMonitor, DataSource, UriDataHandler,
        ScreenMonitor.IPowerStateListener {

    /**
     * Notified only when onDisconnected sees reason 18 for the current connection or while none is
     * current.
     */
    public static interface OnLinkdEventListener {
        public void onLinkdKickOff();
    }

    /**
     * Values held in mLinkdState, returned by connectState() and broadcast to every
     * ILinkdConnStatListener.
     */
    public static final int LINKD_STATE_DISCONNECT = 0;
    public static final int LINKD_STATE_CONNECTING = 1;
    public static final int LINKD_STATE_CONNECTED = 2;
    private final static String TAG = "lorlator-linkd";

    //for tcp
    private LinkedList<InetSocketAddress> mTcpAddrs;
    /**
     * Guards mTcpAddrs, the queue of addresses still to try. The queue is null until the first
     * connect call and is consumed from its head by doConnect, one address per dial.
     */
    private Object mTcpAddrGuard = new Object();
    /**
     * The connection whose handshake is still running. It is closed and replaced when a new dial
     * starts, and cleared when its callback reports success or failure.
     */
    private LinkdConn mConnConnecting;
    /**
     * The logged-in connection that carries sends, keep-alives and mode switches; null whenever
     * the link is down.
     */
    private LinkdConn mTcpConn;

    /**
     * Atomic so the state getters can read it from binder threads without taking the instance
     * lock.
     */
    private AtomicInteger mLinkdState = new AtomicInteger(LINKD_STATE_DISCONNECT);
    private Context mContext;
    private YYConfig mConfig;
    private LbsManager mLbs;
    private ScreenMonitor mScreenMonitor;
    private SDKState mSdkState;
    /**
     * Listeners waiting on the current login attempt. notifyLoginResult drains the set so each
     * listener hears one result, and a listener added twice is held once.
     */
    private HashSet<IResultListener> mLoginListeners = new HashSet<IResultListener>();
    /**
     * Volatile and changed only under mReconnWlockGuard; held until a login succeeds or the
     * current connection drops.
     */
    private volatile SafeWakeLock mReconnWlock = null;
    private Object mReconnWlockGuard = new Object();
    /**
     * Retries, sends, keep-alives and sleep transitions are all posted here, which keeps them off
     * binder threads.
     */
    private Handler mHandler = Daemon.reqHandler();

    /**
     * Starts at 5, so on the first call updateNetworkInfo treats any other reported type as a
     * change and clears the address queue.
     */
    private int mLastNetType = 5;
    private String mLastWifiSSID = null;
    /**
     * A single reusable task: setConn retargets it for each dial, and both connect callbacks
     * cancel it with removeCallbacks.
     */
    private ConnTimeoutTask mConnTimeoutTask = new ConnTimeoutTask();

    /**
     * Uptime of the latest LBS address request. It is reset to 0 when that request ends either
     * way, so the next request is not held back by the 30 s gate.
     */
    private AtomicLong mLastRequestingLinkIpTs = new AtomicLong(0L);
    /**
     * Example: a request is made at uptime 100000 ms. A second call at 120000 ms is dropped
     * because 20000 < 30000, while a call at 130000 ms goes through.
     */
    private static final long MS_MIN_REQUEST_LINKD_INTERV = 30000L;
    private HashSet<ILinkdConnStatListener> mConnListeners = new HashSet<ILinkdConnStatListener>();

    /**
     * In-process handlers per URI, kept in registration order with no duplicates.
     */
    private HashMap<Integer, ArrayList<UriDataHandler>> mHandlers = new HashMap<Integer, ArrayList<UriDataHandler>>();
    private HashMap<Integer, ArrayList<WrapUriDataHandler>> mWrapHandlers =
            new HashMap<Integer, ArrayList<WrapUriDataHandler>>();

    /**
     * Flipped only inside the posted onWakeup and onEnterSleep tasks. It is volatile so
     * isInSleepMode can be read from any thread.
     */
    private volatile boolean mIsSleepMode = false;
    private ISleepDataListener mPushListener;
    private ISleepStateChangeListener mStateChangeListener;

    private boolean mIsForeground;
    /**
     * ensureSend goes through this sender, and onData reports every response URI it sees to it
     * through onRes.
     */
    private EnsureSender mEnsureSender;

    /**
     * Registered for URI 12055 in the constructor. It parses a PCS_IMSleepPingRes and passes any
     * non-empty payload to the push listener.
     */
    private UriDataHandler mPushDataHandler = new UriDataHandler() {

        @Override
        public void onData(int uri, ByteBuffer data, boolean hasHead) {
            PCS_IMSleepPingRes ping = new PCS_IMSleepPingRes();
            if (hasHead) {
                // Moves the buffer past the protocol header so unmarshall starts at the body.
                IProtoHelper.skipHeader(data);
            }

            if (uri == 12055) {
                try {
                    // A packet that fails to parse is dropped without reaching the push listener.
                    ping.unmarshall(data);
                } catch (InvalidProtocolData e) {
                    e.printStackTrace();
                    return;
                }
            }

            Log.d(TAG, "[linkd]recv push res:" + ping.data);
            YYDebug.logfile(TAG, "[linkd]recv push res:" + ping.data);
            // An empty payload, or a missing listener, means nothing is forwarded.
            if (!ping.data.isEmpty() && mPushListener != null) {
                mPushListener.onPushMessages(ping.data, null);
            }

        }
    };
    /**
     * Remote handlers per URI. RemoteCallbackList drops callbacks whose process has died and
     * supports snapshot broadcast with beginBroadcast.
     */
    private HashMap<Integer, RemoteCallbackList<IUriDataHandler>> mIHandlers = new HashMap<Integer, RemoteCallbackList<IUriDataHandler>>();
    private HashMap<Integer, RemoteCallbackList<IWrapUriDataHandler>> mIWrapHandlers = new HashMap<Integer, RemoteCallbackList<IWrapUriDataHandler>>();

    /**
     * Only stores its collaborators and registers the push handler; no connection is made until
     * connect is called.
     */
    public LinkdManager(Context ctx, YYConfig config, LbsManager lbs, ScreenMonitor sm, SDKState sdkState) {
        mContext = ctx;
        mConfig = config;
        mLbs = lbs;
        mScreenMonitor = sm;
        mSdkState = sdkState;
        mEnsureSender = new EnsureSender(this);

        regUriHandler(12055, mPushDataHandler);
    }

    /**
     * 设置wakelock，这个wakelock会在本次连接结束或连接成功时关闭
     */
    public void setReconnWakeLock(SafeWakeLock wlock) {
        // Releases any lock still held from an earlier attempt before replacing it, so this
        // manager holds at most one reconnect wake lock.
        synchronized (mReconnWlockGuard) {
            if (mReconnWlock != null) {
                mReconnWlock.release();
            }

            mReconnWlock = wlock;
        }
    }

    /**
     * Called on login success and when the current connection drops; it does nothing when no lock
     * is held.
     */
    private void releaseReconnWakeLock() {
        synchronized (mReconnWlockGuard) {
            if (mReconnWlock != null) {
                mReconnWlock.release();
                mReconnWlock = null;
            }
        }
    }

    public SDKUserData getUserData() {
        return mConfig.userData();
    }

    /**
     * Promotes a freshly logged-in connection. A null conn only releases the wake lock.
     */
    private synchronized void onLoginSuccess(LinkdConn conn) {
        releaseReconnWakeLock();
        if (conn != null) {
            if (mTcpConn != null) {
                // Closes the previous connection with reason 9 first, so it is not left open
                // beside the new one.
                mTcpConn.close(9);
            }
            if (conn.isTcp()) {
                mTcpConn = conn;
            }

            updateConnectStat(LINKD_STATE_CONNECTED);
            Log.i(TAG, "##linkd onLoginSuccess(),state=" + mLinkdState);
            YYDebug.logfile(TAG, "## linkd onLoginSuccess:" + conn);
            // Chooses the ping mode from the current sleep flag. Later onWakeup and onEnterSleep
            // switch the live connection with switchMode.
            if (isInSleepMode()) {
                conn.startPushPing();
            } else {
                conn.startActivePing();
            }
        }
    }

    /**
     * Acts only when the reporting connection is current or when none is current. Events from
     * stale connections are logged and ignored. Example: with A logged in, a failed dial B calls
     * here, mTcpConn is A, so A stays up and the state stays CONNECTED.
     */
    @Override
    public synchronized void onDisconnected(LinkdConn conn, int reason) {
        Log.e(TAG, "##linkd onDisconnected(), conn=" + conn + ", reason=" + reason);
        YYDebug.logfile(TAG, "## linkd onDisconnected, conn=" + conn + ", reason=" + reason);

        if (mTcpConn == null || conn == mTcpConn) {
            mTcpConn = null;
            updateConnectStat(LINKD_STATE_DISCONNECT);
            releaseReconnWakeLock();

            // Reason 29 clears the cookie and starts a fresh LBS login whose own listener ignores
            // the result. Listeners already queued stay queued and hear the outcome of that new
            // login.
            if (reason == 29) {
                mConfig.userData().cookie = null;
                // login again
                connect(LoginLbsAuthType.NAME_MAPPING, new IResultListener() {
                    @Override
                    public void onOpSuccess() throws RemoteException {
                    }

                    @Override
                    public void onOpFailed(int errCode) throws RemoteException {
                    }

                    @Override
                    public IBinder asBinder() {
                        return null;
                    }
                });
            } else if (reason == 18 && mEventListener != null) {
                mEventListener.onLinkdKickOff();
            }
        }
    }

    /**
     * Rebuilds the address queue from the server list. A null list leaves the queue untouched, and
     * callers create mTcpAddrs before calling, since clear() needs it to be non-null.
     */
    private void parseIpInfo(List<IpInfo> ipInfoList) {
        if (ipInfoList != null) {
            synchronized (mTcpAddrGuard) {
                mTcpAddrs.clear();
                ArrayList<ArrayList<InetSocketAddress>> tcpAddrs = new ArrayList<ArrayList<InetSocketAddress>>();

                for (IpInfo info : ipInfoList) {
                    ArrayList<InetSocketAddress> addrs = new ArrayList<InetSocketAddress>();
                    tcpAddrs.add(addrs);

                    int ip = info.getIP();
                    for (Short port : info.getTcpPorts()) {
                        try {
                            // Masks the signed short to an unsigned port; for example, a stored
                            // -25536 becomes 40000.
                            int p = port.shortValue() & 0xffff;
                            addrs.add(new InetSocketAddress(InetAddress.getByAddress(Utils.getIPArray(ip)), p));
                        } catch (UnknownHostException e) {
                            // An address that cannot be built is logged and skipped, and the other
                            // ports of the same server still go in.
                            Log.e(TAG, "parse tcp addr", e);
                        }
                    }
                }

                // interleave the addresses: take one address of each server per round
                while (!tcpAddrs.isEmpty()) {
                    // Takes one address per server per round. Example: A has ports a1 and a2, B
                    // has b1. Round one queues a1 then b1 and drops B, round two queues a2, giving
                    // a1, b1, a2. Servers with no ports are removed on the first pass.
                    Iterator<ArrayList<InetSocketAddress>> it = tcpAddrs.iterator();
                    InetSocketAddress addr;
                    ArrayList<InetSocketAddress> addrs;
                    while (it.hasNext()) {
                        if ((addrs = it.next()).isEmpty()) {
                            it.remove();
                            continue;
                        }

                        addr = addrs.remove(0);
                        Log.v(TAG, "tcp addr: " + addr);
                        mTcpAddrs.add(addr);

                        if (addrs.isEmpty()) {
                            it.remove();
                        }
                    }
                }

                YYDebug.logfile(TAG, "##parse linkd IPs:"+mTcpAddrs);
            }
        }
    }

    /**
     * Runs under the instance lock. When already connected it reports success to the waiting
     * listeners at once. While connecting it ignores the call, so those listeners wait on the
     * attempt in progress. Otherwise it dials the next queued address.
     */
    private synchronized void doConnect() {
        if (mLinkdState.get() == LINKD_STATE_CONNECTED) {
            Log.e(TAG, "already connected.");
            notifyLoginResult(true, 0);
        } else if (mLinkdState.get() == LINKD_STATE_CONNECTING) {
            Log.e(TAG, "duplicated linkd connect request while connecting/connected: " + mLinkdState.get());
            YYDebug.logfile(TAG, "error: duplicate linkd conn request!");
        } else {
            final byte[] cookie = mConfig.userData().cookie;
            if (cookie != null && cookie.length > 0) {
                InetSocketAddress tcpAddr;
                synchronized (mTcpAddrGuard) {
                    // poll removes the head, so each call tries a new address until parseIpInfo
                    // refills the queue.
                    tcpAddr = mTcpAddrs.poll();
                }

                if (tcpAddr == null) {
                    Log.e(TAG, "start connecting but no addr");
                    YYDebug.logfile(TAG, "start connecting linkd but no addr!!");
                    // With an empty queue the listeners get error 20 and the state is left as it
                    // was.
                    notifyLoginResult(false, 20);
                } else {
                    updateConnectStat(LINKD_STATE_CONNECTING);
                    Log.i(TAG, "## linkd start connecting, state="+mLinkdState);

                    if (mConnConnecting != null) {
                        // A dial still pending is closed with reason 19 before its replacement is
                        // created.
                        mConnConnecting.close(19);
                    }

                    mConnConnecting = new LinkdConn(mContext, tcpAddr, true, this, mScreenMonitor, mSdkState);
                    YYDebug.logfile(TAG, "## linkd start connecting, conn=" + mConnConnecting+" ->"+tcpAddr.toString());
                    android.util.Log.e("mark","## linkd start connecting, conn=" + mConnConnecting+" ->"+tcpAddr.toString());
                    mConnTimeoutTask.setConn(mConnConnecting);
                    // The wait is TCP_CONN_TIMEOUT plus three IP_READ_TIMEOUTs. If it expires,
                    // ConnTimeoutTask reports reason 13 for this connection through
                    // onDisconnected.
                    mHandler.postDelayed(mConnTimeoutTask, SDKTimeouts.TCP_CONN_TIMEOUT + SDKTimeouts.IP_READ_TIMEOUT * 3);
                    mConnConnecting.connect(cookie, new IResultListener() {

                        @Override
                        public IBinder asBinder() {
                            return null;
                        }

                        @Override
                        public void onOpSuccess() throws RemoteException {
                            mHandler.removeCallbacks(mConnTimeoutTask);
                            // The connection is promoted before listeners are told, so a listener
                            // that checks isConnected() during onOpSuccess sees CONNECTED.
                            onLoginSuccess(mConnConnecting);
                            mConnConnecting = null;
                            notifyLoginResult(true, 0);
                        }

                        @Override
                        public void onOpFailed(int errCode) throws RemoteException {
                            mHandler.removeCallbacks(mConnTimeoutTask);
                            // Sends the failure through onDisconnected so the state drops to
                            // DISCONNECT and the wake lock is released when no other connection is
                            // current.
                            onDisconnected(mConnConnecting, errCode);
                            mConnConnecting = null;

                            // try next address when connect failed.
                            if (errCode == 10 && Utils.isNetworkAvailable(mContext)) {
                                boolean hasTcpAddr = false;
                                synchronized (mTcpAddrGuard) {
                                    if (mTcpAddrs != null && !mTcpAddrs.isEmpty()) {
                                        hasTcpAddr = true;
                                    }
                                }

                                if (hasTcpAddr) {
                                    Log.i(TAG, "doconnect fail with connect_fail and try next.");
                                    // Posted rather than called directly, so the retry runs after
                                    // this callback returns.
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            doConnect();
                                        }
                                    });
                                    return;
                                } else {
                                    Log.i(TAG, "doconnect fail with connect_fail can try next but no tcpAddrs.");
                                }
                            }
                            notifyLoginResult(false, errCode);
                        }
                    });
                }
            } else {
                Log.e(TAG, "cannot connect without cookie.");
                YYDebug.logfile(TAG, "error: cannot connect without cookie!");
                // Error 22 makes notifyLoginResult restart with a full LBS login instead of
                // reporting to listeners.
                notifyLoginResult(false, 22);
            }
        }
    }

    /**
     * Codes 22 and 29 are not reported. They clear the cookie and start a full LBS login, leaving
     * the queued listeners to hear that login's result. Any other code drains the listener set and
     * calls each listener with the outcome.
     */
    private void notifyLoginResult(boolean succ, int errCode) {

        if (errCode == 22 || errCode == 29) {
            mConfig.userData().cookie = null;

            connect(LoginLbsAuthType.NAME_MAPPING, new IResultListener() {
                @Override
                public void onOpSuccess() throws RemoteException {
                }

                @Override
                public void onOpFailed(int errCode) throws RemoteException {
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });

        } else {
            // Snapshots and clears under the lock, then calls outside it, so a listener that calls
            // connect again registers for the next attempt and not this one.
            LinkedList<IResultListener> listeners = new LinkedList<IResultListener>();
            synchronized (mLoginListeners) {
                listeners.addAll(mLoginListeners);
                mLoginListeners.clear();
            }

            if (errCode == 22) {
                mConfig.userData().cookie = null;
            }

            for (IResultListener l : listeners) {
                try {
                    if (succ) {
                        l.onOpSuccess();
                    } else {
                        l.onOpFailed(errCode);
                    }
                } catch (RemoteException e) {
                    // A failing remote listener is logged and the rest are still notified.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binder entry point. It queues the listener and returns without waiting; the dial or the LBS
     * request runs on the handler. Without a cookie it goes down the error-22 path.
     */
    @Override
    public void connect(IResultListener l) {
        YYDebug.logfile(TAG, "linkdMgr->connect(),l="+l);
        synchronized (mLoginListeners) {
            mLoginListeners.add(l);
        }

        boolean isCookieExpired = true;
        final byte[] cookie = mConfig.userData().cookie;
        if (cookie != null && cookie.length > 0) {
            isCookieExpired = false;
        }

        if (isCookieExpired) {
            Log.e(TAG, "cannot connect without cookie.");
            YYDebug.logfile(TAG, "error: cannot connect without cookie!");
            notifyLoginResult(false, 22);
        } else {
            // The queue is filled from stored addresses only on the first call. Later calls reuse
            // whatever is left in it, including an emptied queue.
            synchronized (mTcpAddrGuard) {
                if (mTcpAddrs == null) {
                    mTcpAddrs = new LinkedList<InetSocketAddress>();
                    parseIpInfo(mConfig.userData().linkAddrs);
                }
            }

            // Runs after the lazy fill. A network change since the last call therefore discards
            // even freshly parsed addresses and forces an LBS request.
            updateNetworkInfo();

            boolean hasTcpAddr = false;
            synchronized (mTcpAddrGuard) {
                if (!mTcpAddrs.isEmpty()) {
                    hasTcpAddr = true;
                }
            }

            if (!hasTcpAddr) {
                mHandler.post(new Runnable() {
                    public void run() {
                        doRequestLinkdIp();
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    public void run() {
                        doConnect();
                    }
                });
            }
        }
    }

    /**
     * Asks LBS for fresh addresses, at most once per 30 s. On success it parses the addresses and
     * dials, with the listeners still queued. On failure it reports the error and sets DISCONNECT.
     */
    private void doRequestLinkdIp() {
        long now = SystemClock.uptimeMillis();
        if (now - mLastRequestingLinkIpTs.get() >= MS_MIN_REQUEST_LINKD_INTERV) {
            YYDebug.logfile(TAG, "linkdMgr->doRequestLinkdIp() request linkd addr from lbs!!!");
            mLastRequestingLinkIpTs.set(now);

            boolean ret = mLbs.requestLinkdIp(new IResultListener() {
                @Override
                public void onOpSuccess() {
                    mLastRequestingLinkIpTs.set(0L);
                    Log.v(TAG, "requestLinkdIp.onOpSuccess");
                    YYDebug.logfile(TAG, "linkdMgr->connect() get linkd addr success!");
                    parseIpInfo(mConfig.userData().linkAddrs);
                    doConnect();
                }

                @Override
                public void onOpFailed(int errCode) {
                    mLastRequestingLinkIpTs.set(0L);
                    Log.v(TAG, "requestLinkdIp.onOpFailed:" + errCode);
                    notifyLoginResult(false, errCode);
                    updateConnectStat(LINKD_STATE_DISCONNECT);
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });

            if (ret) {
                // When the request was started, the unchanged state is broadcast again to the
                // connection listeners.
                forceRefreshConnectStat();
            }
        } else {
            // A throttled call does not notify anyone, so its listener waits for the outstanding
            // request's result.
            Log.w(TAG, "linkdMgr->doRequestLinkdIp:already requesting linkd ip @" + mLastRequestingLinkIpTs.get()
                    + ",now:" + now);
            YYDebug.logfile(TAG, "linkdMgr->doRequestLinkdIp: already requesting link ip, ignore. "
                + mLastRequestingLinkIpTs.get()+",now:"+now);
        }
    }

    /**
     * Full login through LBS with the given auth type. It discards the address queue and the
     * request throttle, then on success parses the new addresses and dials. Internal callers pass
     * a listener that ignores the result.
     */
    public void connect(LoginLbsAuthType authType, IResultListener l) {
        YYDebug.logfile(TAG, "linkdMgr->connect(),authType="+authType+"l="+l);
        synchronized (mLoginListeners) {
            mLoginListeners.add(l);
        }

        synchronized (mTcpAddrGuard) {
            if (mTcpAddrs == null) {
                mTcpAddrs = new LinkedList<InetSocketAddress>();
            } else {
                mTcpAddrs.clear();
            }

            mLastRequestingLinkIpTs.set(0L);
        }

        updateNetworkInfo();

        boolean ret = mLbs.login(authType, new IResultListener() {
            @Override
            public void onOpSuccess() {
                Log.v(TAG, "login lbs.onOpSuccess");
                parseIpInfo(mConfig.userData().linkAddrs);
                doConnect();
            }

            @Override
            public void onOpFailed(int errCode) {
                Log.v(TAG, "login lbs.onOpFailed:" + errCode);
                notifyLoginResult(false, errCode);
                updateConnectStat(LINKD_STATE_DISCONNECT);
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });

        if (ret) {
            forceRefreshConnectStat();
        }
    }

    /**
     * Empties the queue but keeps the list object. A later connect(IResultListener) then finds it
     * non-null and empty and asks LBS, instead of re-parsing the stored addresses.
     */
    public synchronized void clearAddrs() {
        synchronized (mTcpAddrGuard) {
            if (mTcpAddrs != null) {
                Log.d(TAG, "clearAddrs cleared:" + mTcpAddrs.size());
                mTcpAddrs.clear();
            }
        }
    }

    /**
     * Listeners are called synchronously on whichever thread changes the state.
     */
    public void addConnStatListener(ILinkdConnStatListener l) {
        Log.d(TAG, "linkdMgr->addConnStatListener:" + l);
        synchronized (mConnListeners) {
            mConnListeners.add(l);
        }
    }

    public void removeConnStatListener(ILinkdConnStatListener l) {
        Log.d(TAG, "linkdMgr->removeConnStatListener:" + l);
        synchronized (mConnListeners) {
            mConnListeners.remove(l);
        }
    }

    @Override
    public int connectState() {
        return mLinkdState.get();
    }

    @Override
    public boolean isConnected() {
        return mLinkdState.get() == LINKD_STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return mLinkdState.get() == LINKD_STATE_CONNECTING;
    }

    /**
     * Every call broadcasts, even when the state does not change.
     */
    private void updateConnectStat(int stat) {
        Log.v(TAG, "updateConnectStat:" + stat);
        mLinkdState.set(stat);
        forceRefreshConnectStat();
    }

    /**
     * Iterates a copy and re-checks membership, so a listener removed by an earlier listener in
     * the same pass is not called.
     */
    private void forceRefreshConnectStat() {
        ArrayList<ILinkdConnStatListener> ls = new ArrayList<ILinkdConnStatListener>();
        ls.addAll(mConnListeners);
        for (ILinkdConnStatListener l : ls) {
            if (mConnListeners.contains(l)) {
                l.onLinkdConnStat(mLinkdState.get());
            }
        }
    }

    /**
     * Reports reason 13 for the dial it was last set to; onDisconnected ignores it if a different
     * connection is current by then.
     */
    class ConnTimeoutTask implements Runnable {

        private LinkdConn mConn;

        public void setConn(LinkdConn conn) {
            mConn = conn;
        }

        @Override
        public void run() {
            Log.w(TAG, "ConnTimeoutTask.run mConn=" + mConn);
            onDisconnected(mConn, 13);
        }
    }

    private OnLinkdEventListener mEventListener;

    public void setEventListener(OnLinkdEventListener l) {
        mEventListener = l;
    }

    /**
     * Sets DISCONNECT first so listeners see it, then closes both connections with reason 19. The
     * address queue and the queued login listeners are kept.
     */
    @Override
    public synchronized void disconnect() {
        Log.i(TAG, "##linkd disconnect(). state:"+mLinkdState+"->"+LINKD_STATE_DISCONNECT);
        updateConnectStat(LINKD_STATE_DISCONNECT);
        YYDebug.logfile(TAG, "## linkd disconnecting. tcp-conn="+mTcpConn);
        if (mConnConnecting != null) {
            mConnConnecting.close(19);
            mConnConnecting = null;
        }

        if (mTcpConn != null) {
            mTcpConn.close(19);
            mTcpConn = null;
        }
    }

    /**
     * Returns whether a logged-in connection existed at call time. The write happens later on the
     * handler and re-checks mTcpConn there, since the link may drop in between, so true does not
     * mean the data was sent.
     */
    @Override
    public boolean send(final ByteBuffer data) {
        if (mTcpConn != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mTcpConn != null) {
                        mTcpConn.send(data);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues the data with EnsureSender, matched against resUri. onData later reports each
     * response URI to EnsureSender through onRes.
     */
    @Override
    public boolean ensureSend(final ByteBuffer data, final int resUri) {
        if (mTcpConn != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    mEnsureSender.send(data, resUri);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * URI 68119 carries a PCS_WrapRequest. Its inner URI and payload go to the wrap handlers, and
     * every other URI goes to the plain handlers. Each kind is delivered first in-process, then to
     * remote handlers.
     */
    @Override
    public void onData(int uri, ByteBuffer data, boolean hasHead) {
        if (uri == 68119) {
            // unwrap
            IProtoHelper.skipHeader(data);
            PCS_WrapRequest unwrapped = new PCS_WrapRequest();

            try {
                unwrapped.unmarshall(data);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
                return;
            }

            Log.v(TAG, "[linkdconn]recv wrapped: uri="+unwrapped.mUri+",size="+unwrapped.mPacketData.length);
            // EnsureSender is given the inner URI, not 68119.
            mEnsureSender.onRes(unwrapped.mUri);

            ArrayList<WrapUriDataHandler> whList = mWrapHandlers.get(unwrapped.mUri);
            if (whList != null) {
                // Uses a copy with a membership check, so a handler unregistered by an earlier one
                // in this dispatch is skipped. Each handler gets its own ByteBuffer over the same
                // payload array.
                ArrayList<WrapUriDataHandler> hl = new ArrayList<WrapUriDataHandler>();
                hl.addAll(whList);
                for (WrapUriDataHandler h : hl) {
                    if (whList.contains(h)) {
                        h.onWrappedData(unwrapped.mUri, ByteBuffer.wrap(unwrapped.mPacketData));
                    }
                }
            }

            RemoteCallbackList<IWrapUriDataHandler> iwhList = mIWrapHandlers.get(unwrapped.mUri);
            if (iwhList != null) {
                // beginBroadcast must be paired with finishBroadcast. A RemoteException from one
                // handler is logged and the loop goes on.
                final int N = iwhList.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    IWrapUriDataHandler h = iwhList.getBroadcastItem(i);
                    try {
                        h.onWrappedData(unwrapped.mUri, unwrapped.mPacketData);
                    } catch (RemoteException e) {
                        Log.e(TAG, "linkdManager.onWrappedData failed", e);
                    }
                }
                iwhList.finishBroadcast();
            }

        } else {
            mEnsureSender.onRes(uri);

            ArrayList<UriDataHandler> hList = mHandlers.get(uri);
            if (hList != null) {
                ArrayList<UriDataHandler> hl = new ArrayList<UriDataHandler>();
                hl.addAll(hList);
                // The start offset is restored before each handler, so every in-process handler
                // reads the packet from the same point even if an earlier one consumed the buffer.
                final int position = data.position();
                for (UriDataHandler h : hl) {
                    if (hList.contains(h)) {
                        data.position(position);
                        h.onData(uri, data, hasHead);
                    }
                }
            }

            RemoteCallbackList<IUriDataHandler> ihList = mIHandlers.get(uri);
            if (ihList != null) {
                // All remote handlers share one byte array made from the buffer.
                byte[] bytes = Utils.toBytes(data);
                final int N = ihList.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        IUriDataHandler h = ihList.getBroadcastItem(i);
                        h.onData(uri, bytes, hasHead);
                    } catch (RemoteException ex) {
                        Log.e(TAG, "linkd.urihandler failed, uri:" + uri + ",bytes:" + bytes.length, ex);
                    }
                }
                ihList.finishBroadcast();
            }
        }
    }

    /**
     * Creates the URI's list on first use and ignores a repeat registration, so a handler runs
     * once per packet.
     */
    @Override
    public void regUriHandler(int uri, UriDataHandler h) {
        ArrayList<UriDataHandler> handlerList = mHandlers.get(uri);
        if (handlerList == null) {
            handlerList = new ArrayList<UriDataHandler>();
            mHandlers.put(uri, handlerList);
        }

        if (!handlerList.contains(h)) {
            handlerList.add(h);
        }
    }

    /**
     * Removing a handler that was never registered does nothing, and an emptied list stays in the
     * map.
     */
    @Override
    public void unregUriHandler(int uri, UriDataHandler h) {
        ArrayList<UriDataHandler> handlerList = mHandlers.get(uri);
        if (handlerList != null && handlerList.contains(h)) {
            handlerList.remove(h);
        }
    }

    /**
     * Same rules as regUriHandler, applied to the inner URI of wrapped packets.
     */
    @Override
    public void regWrapUriHandler(int uri, WrapUriDataHandler h) {
        ArrayList<WrapUriDataHandler> handlerList = mWrapHandlers.get(uri);
        if (handlerList == null) {
            handlerList = new ArrayList<WrapUriDataHandler>();
            mWrapHandlers.put(uri, handlerList);
        }
        if (!handlerList.contains(h)) {
            handlerList.add(h);
        }
    }

    @Override
    public void unregWrapUriHandler(int uri, WrapUriDataHandler h) {
        ArrayList<WrapUriDataHandler> handlerList = mWrapHandlers.get(uri);
        if (handlerList != null && handlerList.contains(h)) {
            handlerList.remove(h);
        }
    }

    /**
     * Called on the handler thread after the sleep flag has flipped.
     */
    public interface ISleepStateChangeListener {
        void onEnterPushMode();

        void onEnterNormalMode();
    }

    /**
     * Receives the non-empty payloads parsed by mPushDataHandler.
     */
    public void setPushListener(ISleepDataListener listener) {
        mPushListener = listener;
    }

    public void setPushStateChangeListener(ISleepStateChangeListener listener) {
        mStateChangeListener = listener;
    }


    /**
     * Posted to the handler. When connected it sends a PCS_IMSleepPing as URI 11799 directly on
     * mTcpConn and counts it. The given wake lock is released in every case, including when no
     * connection exists.
     */
    public void sendKeepAlive(final SafeWakeLock wlock) {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (LinkdManager.this) {
                    boolean sendSuc = false;

                    if (isConnected()) {
                        PCS_IMSleepPing ping = new PCS_IMSleepPing();
                        ByteBuffer data = IProtoHelper.protoToByteBuffer(11799, ping);
                        if (mTcpConn != null && mTcpConn.send(data)) {
                            Log.d(TAG, "[linkd]send push ping success.");
                            YYDebug.logfile(TAG, "push-conn sent a keep-alive:" + String.valueOf(mTcpConn));
                            sendSuc = true;
                            mTcpConn.incPushPingCount();
                        }

                        if (!sendSuc) {
                            Log.w(TAG, "[linkd]send push ping failed, close cur conn.");
                            // A failed send reports reason 11 through onDisconnected, which clears
                            // mTcpConn and sets DISCONNECT.
                            onDisconnected(mTcpConn, 11);
                        }
                    }

                    if (wlock != null) {
                        wlock.release();
                    }
                }
            }
        });
    }

    /**
     * Leaves sleep mode only if the flag is set, so repeated wake events switch the connection
     * once. A connection that logs in later takes its mode from the flag in onLoginSuccess.
     */
    @Override
    public void onWakeup() {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (LinkdManager.this) {
                    Log.i(TAG, "[linkd]system wakeup.");
                    if (mIsSleepMode) {
                        mIsSleepMode = false;
                        if (isConnected()) {
                            mTcpConn.switchMode();
                        }

                        if (mStateChangeListener != null) {
                            mStateChangeListener.onEnterNormalMode();
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirror of onWakeup: enters sleep mode once, switches the live connection and tells the state
     * listener.
     */
    @Override
    public void onEnterSleep() {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (LinkdManager.this) {
                    Log.i(TAG, "[linkd]system enter sleep.");
                    YYDebug.logfile(TAG, "[linkd]system enter sleep.");
                    if (!mIsSleepMode) {
                        mIsSleepMode = true;
                        if (isConnected()) {
                            mTcpConn.switchMode();
                        }
                        if (mStateChangeListener != null) {
                            mStateChangeListener.onEnterPushMode();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isInSleepMode() {
        return mIsSleepMode;
    }

    /**
     * Binder-facing overload; ByteBuffer.wrap shares the array, so the caller must not change it
     * before the posted send runs.
     */
    @Override
    public boolean send(byte[] data) {
        return send(ByteBuffer.wrap(data));
    }

    @Override
    public boolean ensureSend(byte[] data, int resUri) {
        return ensureSend(ByteBuffer.wrap(data), resUri);
    }

    /**
     * RemoteCallbackList keeps one registration per binder, so registering the same binder again
     * does not double delivery.
     */
    @Override
    public void regUriHandler(int uri, IUriDataHandler h) {
        Log.v(TAG, "regUriHandler uri=" + uri + ", ih=" + h);

        RemoteCallbackList<IUriDataHandler> handlerList = mIHandlers.get(uri);
        if (handlerList == null) {
            handlerList = new RemoteCallbackList<IUriDataHandler>();
            mIHandlers.put(uri, handlerList);
        }
        handlerList.register(h);
    }

    @Override
    public void unregUriHandler(int uri, IUriDataHandler h) {
        Log.v(TAG, "unregUriHandler uri=" + uri + ", ih=" + h);

        RemoteCallbackList<IUriDataHandler> handlerList = mIHandlers.get(uri);
        if (handlerList != null) {
            handlerList.unregister(h);
        }
    }

    /**
     * Remote handlers for the inner URI of wrapped packets.
     */
    @Override
    public void regWrapUriHandler(int uri, IWrapUriDataHandler h) {
        Log.v(TAG, "regWrapUriHandler uri=" + uri + ", ih=" + h);

        RemoteCallbackList<IWrapUriDataHandler> handlerList = mIWrapHandlers.get(uri);
        if (handlerList == null) {
            handlerList = new RemoteCallbackList<IWrapUriDataHandler>();
            mIWrapHandlers.put(uri, handlerList);
        }
        handlerList.register(h);
    }

    @Override
    public void unregWrapUriHandler(int uri, IWrapUriDataHandler h) {
        Log.v(TAG, "unregWrapUriHandler uri=" + uri + ", ih=" + h);

        RemoteCallbackList<IWrapUriDataHandler> handlerList = mIWrapHandlers.get(uri);
        if (handlerList != null) {
            handlerList.unregister(h);
        }
    }

    /**
     * Only stored here and read back by isForeground.
     */
    public void setForeground(boolean b) {
        mIsForeground = b;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    /**
     * Clears the address queue when the network type or the SSID has changed since the last call.
     * The SSID is read only for type 1, and it is recorded on a type change only when the new type
     * is 1.
     */
    private void updateNetworkInfo() {
        int netType = Utils.getMyNetworkType(mContext);
        String wifiSSID = null;
        if (netType == 1) {
            WifiManager mng = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mng.getConnectionInfo();
            if (wifiInfo != null) {
                wifiSSID = wifiInfo.getSSID();
            }
        }

        if (mLastNetType != netType) {
            YYDebug.logfile(TAG, "[yyservice]clear cur linkd addrs due to net type change:"
                    + mLastNetType + " -> " + netType);
            clearAddrs();
            mLastNetType = netType;
            if (netType == 1) {
                mLastWifiSSID = wifiSSID;
            }
        } else {
            // Within type 1, a different SSID also clears the queue. Example: moving from one
            // type-1 network to another with a new SSID empties the queue, so the next connect
            // asks LBS for addresses.
            if (mLastNetType == 1 && !TextUtils.equals(mLastWifiSSID, wifiSSID)) {
                YYDebug.logfile(TAG, "[yyservice]clear cur linkd addrs due to wifi SSID change:"
                        + mLastWifiSSID + " -> " + wifiSSID);
                clearAddrs();
                mLastWifiSSID = wifiSSID;
            }
        }
    }
}
