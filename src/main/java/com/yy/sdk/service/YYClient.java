/*
 * Builds and wires the SDK's managers around one shared config, SDK state and linkd connection,
 * and exposes them to other processes through the binder stub. login() picks among several paths:
 * waiting for an LBS login already in progress, reusing a live linkd link, reconnecting with the
 * stored cookie, or doing a full LBS login. It guards that login with a timeout posted on the
 * daemon handler, and the next linkd state change cancels it. Linkd state, kick-off, 1v1 message,
 * user-query and transmit events are forwarded to the one ISdkClientListener stored by login().
 * The logged-in-once flag and the keep-background setting together decide whether the reconnect
 * scheduler runs after a disconnect or after failed connect attempts.
 */
package com.yy.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.call.CallManager;
import com.yy.sdk.config.SDKUserData;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.lbs.LbsManager;
import com.yy.sdk.linkd.ILinkdConnStatListener;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.module.group.GroupManager;
import com.yy.sdk.module.group.IGroupManager;
import com.yy.sdk.module.msg.IMsgManager;
import com.yy.sdk.module.msg.MsgManager;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.network.NIORunner;
import com.yy.sdk.offline.OfflineProcessor;
import com.yy.sdk.offline.OfflineWrapDispatcher;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.contacts.AppUserQuerier;
import com.yy.sdk.proto.lbs.LoginLbsAuthType;
import com.yy.sdk.sleep.ScreenMonitor;
import com.yy.sdk.sleep.SleepyDetector;
import com.yy.sdk.stat.IStatManager;
import com.yy.sdk.stat.StatManager;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.FileLogger;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.One2OneSequenceGenerator;
import com.yy.sdk.util.Utils;
import com.yy.sdk.util.YYDebug;
import com.yy.sdk.util.YYPhoneStateListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the IYYClient binder stub, and as the listener for linkd connection state and events,
 * for 1v1 messages (it passes itself into MsgManager) and for user query results (it passes itself
 * into UserQuerier).
 */
public class YYClient extends IYYClient.Stub implements ILinkdConnStatListener,
        LinkdManager.OnLinkdEventListener, MsgManager.On1v1MessageListener, UserQuerier.IUserQueryListener {

    private static final String TAG = "lorlator-svc";
    /**
     * Name of an empty marker file in the app's files directory; only whether the file exists
     * matters, and since it lives on disk it outlasts the process.
     */
    private static final String KICK_FLAG_FILE = "lorlator_kicked";

    // SDK configuration and user data.
    private YYConfig mConfig;
    /**
     * A single instance is handed to the LBS, linkd, call and group managers and returned by
     * sdkState(), so all of them share the same state object.
     */
    private SDKState mSdkState;

    // Lbs manager.
    private LbsManager mLbs;

    // Linkd related managers.
    private LinkdManager mLinkd;
    /**
     * Created by initTransparentTrasmitter() during construction; transmitMsg() delegates to it.
     */
    private TransparentTrasmitter mTransparentTrasmitter;

    // Screen On/Off monitor. For inner usages.
    private ScreenMonitor mScreenMonitor;

    // Sleep detector.
    private SleepyDetector mSleepDetector;

    // Reconnection scheduler.
    private ReconnectScheduler mReconnector;

    // Transparent transmitter control struct.
    private TransparentTrasmitterMonitor mTrasmitterMonitor;

    // Call manager.
    private CallManager mCallManager;

    // phone call state listener
    private YYPhoneStateListener mYYPhoneStateListener;

    private GroupManager mGroupManager;
    private StatManager mStatManager;
    private UserQuerier mUserQuerier;
    /**
     * Serves queryUserByUid() and queryUserByName(), passing the caller's listener straight
     * through.
     */
    private AppUserQuerier mAppUserQuerier = null;
    private OfflineWrapDispatcher mOfflineWrapDispatcher;
    /**
     * Fetches offline data after each linkd connect and hands it to the handler registered with it
     * in the constructor.
     */
    private OfflineProcessor mOfflineProcessor;
    private MsgManager mMsgManager;

    // Context
    private Context mContext;

    /**
     * Replaced on every login() call and null before the first one; every forwarding method checks
     * it for null before calling across the binder.
     */
    private ISdkClientListener mSdkClientListener;

    /**
     * Daemon handler; used here only to schedule and cancel the login timeout.
     */
    private Handler mHandler;

    // Is login at least once?
    private AtomicBoolean mLoginedOnce = new AtomicBoolean(false);

    /**
     * constructor with context set.
     * 
     * @param ctx
     */
    public YYClient(Context ctx)
    {
        // Fetched first so that startLoginTimeout() always has a handler to post to.
        mHandler = Daemon.reqHandler();
        mContext = ctx;

        // Created before any manager so that the same instance can be passed to each one that
        // takes it.
        mSdkState = new SDKState();
        // Config initialize
        mConfig = new YYConfig(ctx);

        // Lbs manager instance construction
        mLbs = new LbsManager(ctx, mConfig, mSdkState);

        // screen monitor instance construction
        mScreenMonitor = new ScreenMonitor(ctx);
        // sleep detector
        mSleepDetector = new SleepyDetector(mContext, mScreenMonitor);

        // linkd manager instance construction
        mLinkd = new LinkdManager(ctx, mConfig, mLbs, mScreenMonitor, mSdkState);
        // Registering here sends linkd connection-state changes to onLinkdConnStat() and linkd
        // events such as kick-off back to this client.
        mLinkd.addConnStatListener(this);
        mLinkd.setEventListener(this);
        // Screen on/off changes are routed to the linkd manager, so linkd has to be built before
        // this call.
        mScreenMonitor.setStateListener(mLinkd);

        // Call Manager
        mCallManager = new CallManager(ctx, mConfig, mSdkState);

        // The call manager gets the display size in pixels and the SDK version code, and uses
        // linkd as its data source.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        mCallManager.setVersion(YYMobileSDK.getVersionCode());
        mCallManager.setResolution(dm.widthPixels, dm.heightPixels);
        mCallManager.setDataSource(mLinkd);

        // Re-connection scheduler
        mReconnector = new ReconnectScheduler(mContext, mLinkd);

        // Contacts package
        mAppUserQuerier = new AppUserQuerier(ctx, mLinkd, mConfig);

        // stat manager
        mStatManager = new StatManager(mContext, mLinkd, mConfig);

        // groupManager manager
        mGroupManager = new GroupManager(ctx, mConfig, mLinkd, mCallManager, mSdkState);

        mOfflineWrapDispatcher = new OfflineWrapDispatcher();
        mOfflineProcessor = new OfflineProcessor(mLinkd, mConfig, ctx);
        // MsgManager shares linkd, config and the group manager, and reports 1v1 message events
        // back to on1v1MessageEvent().
        mMsgManager = new MsgManager(ctx, mLinkd, mOfflineWrapDispatcher, mConfig, mGroupManager,
                this, mOfflineProcessor);
        // The message manager's offline handler is registered under key 0, so data from
        // fetchOffline() after a connect reaches it.
        mOfflineProcessor.regOfflineUriHandler(0, mMsgManager.offlineHandler());

        mYYPhoneStateListener = new YYPhoneStateListener();
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only call-state changes are subscribed to on the telephony service.
        tm.listen(mYYPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Runs after config and linkd exist, because the transmitter takes both.
        initTransparentTrasmitter();
        
        // user query manager.
        mUserQuerier = new UserQuerier(mConfig, mLinkd, this);
    }

    /**
     * Auto-connects at startup only when a valid cookie exists and keep-background is on. Without
     * a network it skips the connect but still starts the sleep detector.
     */
    public void init()
    {
        boolean login = false;
        if (mConfig.isCookieValid() && mConfig.userData().keepBackground)
            login = true;

        if (login && Utils.isNetworkAvailable(mContext))
        {
            Log.v(TAG, "[client]connect linkd when init()...");
            // connect linkd
            mLinkd.connect(mConnectResultListener);
        }

        if (login)
        {
            // start the screen on/off monitor
            mSleepDetector.startMonitor();
        }
    }

    /**
     * Stops only the sleep detector; the linkd connection and the other managers keep running.
     */
    public void deinit()
    {
        // stop the screen monitor.
        mSleepDetector.stopMonitor();
    }

    public SleepyDetector sleepDetector()
    {
        return mSleepDetector;
    }

    public ScreenMonitor screenMonitor()
    {
        return mScreenMonitor;
    }

    public ReconnectScheduler reconnector()
    {
        return mReconnector;
    }

    /**
     * Set true only where a connect is reported to a non-null client listener, and cleared by
     * login() and logout(). Together with keepBackground it decides whether a disconnect turns on
     * the reconnector.
     */
    public boolean isLoginedOnce()
    {
        return mLoginedOnce.get();
    }

    @Override
    public YYConfig config()
    {
        return mConfig;
    }

    @Override
    public LbsManager lbs()
    {
        return mLbs;
    }

    @Override
    public LinkdManager linkd()
    {
        return mLinkd;
    }

    @Override
    public CallManager callManager()
    {
        return mCallManager;
    }

    /**
     * interface notify control interface. Need all-stop and disconnection.
     */
    @Override
    public void logout()
    {
        // Clearing this flag here, and keepBackground just below, makes any later disconnect
        // handling compute reconnect as false.
        mLoginedOnce.set(false);
        // Stop reconnector first
        mReconnector.enable(false);

        // Stop the screen monitor.
        mSleepDetector.stopMonitor();

        // reset background flag
        mConfig.userData().keepBackground = false;
        mConfig.userData().broadcastAction = null;
        // Both background fields are cleared and saved together, so init() no longer sees
        // keep-background as on.
        mConfig.userData().save();

        // stop daemon thread.
        Daemon.tryStop();

        // lbs logout
        mLbs.disconnect();
        
        // linkd logout
        mLinkd.disconnect();
        
        // reset Message
        mMsgManager.reset();

        // stop network IO
        NIORunner.getInstance().tryStop();
    }

    /**
     * enable sdk debug mode
     */
    @Override
    public void setDebug(boolean isDebug)
    {
        // The debug flag is a static field, so the change applies to the whole process and not
        // just this client.
        YYDebug.DEBUG = isDebug;
        if (isDebug) {
            // The file logger is initialised before the first logfile write that follows.
            FileLogger.init(mContext);
            YYDebug.logfile(TAG, "### lorlator service debug enabled.");
            // verbose
            Log.setLogLevel(2);
        } else {
            // error
            Log.setLogLevel(6);
        }
    }

    /**
     * YY sdk log-in function
     */
    LoginLbsAuthType mAuthType = null;

    /**
     * Decides among these paths. If LBS is logging in, it only stores the credentials. If linkd is
     * connected with the same credentials, it reports success at once; with different ones it
     * tears the session down first. With no network it reports failure code 1. While linkd is
     * connecting, it restarts only for changed credentials. Otherwise it posts the login timeout
     * and connects, reusing the cookie when it can.
     */
    @Override
    public void login(String appId, String appSecret, int envType, int authType, String userId,
            String userToken, ISdkClientListener listener)
    {
        // LBS server changed.
        if (mLbs.getLbsLinkManager().getEnvIndex() != envType)
        {
            Log.e(TAG, "LBS environment changed to:" + envType);
            // A different envType switches the LBS server selection before any connect below.
            mLbs.selectLbs(envType);
        }
        // from int to enum
        mAuthType = LoginLbsAuthType.fromInt(authType);
        // The token is stored even on the paths that return early.
        mConfig.userData().token = userToken;
        // Restarts the failure count: mConnectResultListener increments it and retries while it is
        // below 3. So one failure leads to a retry, two lead to a retry, and the third failure is
        // reported through onClientFail.
        retryCount = 0;

        // store call back
        mSdkClientListener = listener;
        // Cleared so that, until a connect succeeds, reconnect decisions for this login depend
        // only on keepBackground.
        mLoginedOnce.set(false);
        // The reconnect scheduler will use the same auth type as this login.
        mReconnector.setLoginLbsAuthType(mAuthType);

        // The new credentials are written where the running LBS login will read them, no timeout
        // is posted, and the listener swapped in above receives that login's result.
        if (mLbs.isLogining())
        {
            Log.i(TAG, "[client]lbs is logining. set login parameters and wait for response");
            SDKUserData userData = mConfig.userData();
            userData.appIdStr = appId;
            userData.appSecret = appSecret;
            userData.name = userId;
            return;
        }
        else
        {
            if (mLinkd.isConnected())
            {
                SDKUserData userdata = mConfig.userData();
                // appId, appSecret and userId are dereferenced from this point on, so they must
                // not be null unless LBS is logging in.
                if (appId.equals(userdata.appIdStr) && appSecret.equals(userdata.appSecret)
                        && userId.equals(userdata.name))
                {
                    Log.i(TAG, "[client]linkd is already connected.");
                    if (mSdkClientListener != null)
                    {
                        try
                        {
                            // Set before the remote call, so the flag holds even if the callback
                            // throws.
                            mLoginedOnce.set(true);
                            mSdkClientListener.onLinkdConnected();
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return;
                }

                // Changed credentials: tears down like logout() but does not stop the daemon
                // thread or network runner and does not reset messages.
                Log.i(TAG, "[client] login with another account");
                mReconnector.enable(false);

                // Stop the screen monitor.
                mSleepDetector.stopMonitor();

                // reset background flag
                mConfig.userData().keepBackground = false;
                mConfig.userData().broadcastAction = null;
                mConfig.userData().save();

                // lbs logout
                mLbs.disconnect();
                
                // linkd logout
                mLinkd.disconnect();
            }

            // With no network the client gets failure code 1 at once; no retry is made and no
            // timeout is posted.
            if (!Utils.isNetworkAvailable(mContext))
            {
                Log.w(TAG, "[client]" + "login fail due to no network.");
                if (mSdkClientListener != null)
                {
                    try
                    {
                        // no network
                        mSdkClientListener.onClientFail(1);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
                return;
            }

            // Check if connecting
            if (mLinkd.isConnecting())
            {
                // If the credentials are unchanged, the pending attempt is left alone. If they
                // changed, it is dropped and a full LBS-auth connect starts. Either way this path
                // posts no timeout.
                Log.w(TAG, "[client]linkd is connecting, wait for the response.");
                // reconnect only if the user info changed
                SDKUserData userData = mConfig.userData();
                if (!appId.equals(userData.appIdStr) || !appSecret.equals(userData.appSecret)
                        || !userId.equals(userData.name))
                {
                    mLinkd.disconnect();
                    // set user info
                    userData.appIdStr = appId;
                    userData.appSecret = appSecret;
                    userData.name = userId;
                    // actually connect
                    mLinkd.connect(mAuthType, mConnectResultListener);
                }
                return;
            }
            else
            {
                //set login process timeout
                startLoginTimeout(mConnectResultListener);
            }
        }

        // Reuse the stored cookie if the user info is unchanged, otherwise login lbs again.
        SDKUserData data = mConfig.userData();
        // Cookie reuse needs a stored cookie and all three credentials to match. For example, the
        // same appId and secret with a new userId falls to the else branch and does a full LBS
        // login.
        if (data.cookie != null && appId.equals(data.appIdStr)
                && appSecret.equals(data.appSecret) && userId.equals(data.name))
        {
            // One-off listener for the cookie connect. Error 22 starts a full LBS-auth connect
            // without counting a failure. Any other error counts one failure and retries through
            // mConnectResultListener, whose later failures keep counting.
            IResultListener resultListener = new IResultListener()
            {
                @Override
                public IBinder asBinder()
                {
                    return null;
                }

                @Override
                public void onOpFailed(int error) throws RemoteException
                {
                    mLbs.setisLogin(false);
                    // invalid cookie
                    if (error == 22)
                    {
                        Log.i(TAG,
                                "[client]lbs connect with stored cookie fail, re-login lbs.");
                        mLinkd.connect(mAuthType, mConnectResultListener);
                    }
                    else
                    {
                        Log.e(TAG, "[client]linkd connect fail. retry");
                        retryCount++;
                        // The single-argument connect is the cookie form; later failures of this
                        // attempt go to mConnectResultListener, which retries with mAuthType.
                        mLinkd.connect(mConnectResultListener);
                    }
                }

                @Override
                public void onOpSuccess() throws RemoteException
                {
                    Log.i(TAG, "[client]linkd connect with stored cookie done.");
                    if (mSdkClientListener != null)
                    {
                        try
                        {
                            mLoginedOnce.set(true);
                            mSdkClientListener.onLinkdConnected();
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            };
            // Connects by cookie, with no LBS auth type; the result comes back to the listener
            // above.
            mLinkd.connect(resultListener);
        }
        else
        {
            // Credentials are stored before connecting, so later login() calls and cookie checks
            // compare against them.
            data.appIdStr = appId;
            data.appSecret = appSecret;
            data.name = userId;
            mLinkd.connect(mAuthType, mConnectResultListener);
        }
    }

    /**
     * set whether to keep running in background and the broadcast action to notify with
     * 
     * @param enable
     * @param broadcastAction
     */
    @Override
    public void setKeepBackground(boolean enable, String broadcastAction)
    {
        Log.d(TAG, "[client]set keep background=" + enable);
        // keepBackground feeds init() and the reconnect decisions; broadcastAction is the action
        // sendTrasmitterBroadcast() uses when no client listener can be called.
        mConfig.userData().keepBackground = enable;
        mConfig.userData().broadcastAction = broadcastAction;
        mConfig.userData().save();
    }

    @Override
    public boolean isKeepBackground() throws RemoteException
    {
        // Reads the in-memory user data and does not reload or save it.
        boolean keep = mConfig.userData().keepBackground;
        Log.d(TAG,
                "[client]isKeepBackground:" + keep + ",broadcast:"
                        + mConfig.userData().broadcastAction);
        return keep;
    }

    /**
     * Linkd network connection status input here!
     * 
     * @param stat
     */
    @Override
    public void onLinkdConnStat(int stat)
    {
        boolean reconnect = false;
        Log.d(TAG, "[client]linkd state changes:" + stat);

        // Every state change, whatever its value, cancels the pending login timeout; the timeout
        // therefore fires only if linkd reports nothing within its delay.
        stopLoginTimeout();

        // make sure the service is running
        LorlaTorService.check(mContext);

        // connected
        if (stat == 2)
        {
            // stop reconnector if there's any
            mReconnector.enable(false);
            // start the screen on/off monitor
            mSleepDetector.startMonitor();
            // The call manager learns of the connection before the client listener does.
            mCallManager.onLinkdConnected();
            // Notify connected
            if (mSdkClientListener != null)
            {
                try
                {
                    // Set before the remote call, so a throwing listener still leaves the flag
                    // true.
                    mLoginedOnce.set(true); 
                    mSdkClientListener.onLinkdConnected();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            
            // Runs after every connect, reconnects included, and only after the client has been
            // notified.
            mOfflineProcessor.fetchOffline();
        }
        // disconnected
        else if (stat == 0)
        {
            // reconnect if kept in background or logged in once
            reconnect = mConfig.userData().keepBackground || mLoginedOnce.get();
            Log.d(TAG, "[client]should reconnect:" + reconnect);
            // Example: keepBackground false but logged in once gives reconnect true, so the
            // scheduler is turned on. After logout() both are false and it stays off.
            mReconnector.enable(reconnect);
            // Pending messages are flushed on disconnect; logout() resets them instead.
            mMsgManager.flush();
            if (mSdkClientListener != null)
            {
                try
                {
                    mSdkClientListener.onLinkdDisconnected();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * notify listener in the current thread
     * 
     * @param listener
     * @param isSuccess
     * @param errCode
     */
    private void notifyResult(IResultListener listener, boolean isSuccess, int errCode)
    {
        // A RemoteException is only logged, so callers such as LoginTimeout carry on with their
        // next step.
        try
        {
            if (isSuccess)
                listener.onOpSuccess();
            else
                listener.onOpFailed(errCode);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "notifyResult", e);
        }
    }

    /**
     * Fires on the daemon handler when no linkd state change arrives in time. With
     * mConnectResultListener, the code 13 failure counts as one more attempt: it either retries
     * or, at the third failure, reports to the client.
     */
    class LoginTimeout implements Runnable {
        private IResultListener mListener = null;
        public LoginTimeout(IResultListener l) {
            mListener = l;
        }
        @Override
        public void run() {
            // login process timeout
            notifyResult(mListener, false, 13);
            
            // Turned on after the listener has run, so the scheduler ends up on even when that
            // listener's own check chose not to reconnect.
            mReconnector.enable(true);
        }
    }

    /**
     * Holds only the most recent timeout; each startLoginTimeout() replaces the reference, and
     * stopLoginTimeout() removes only the one it holds.
     */
    private Runnable mLoginTimeout; 
    private void startLoginTimeout(IResultListener l) {
        // The delay is two TCP connect timeouts plus three IP read timeouts. For example, with
        // 10000 ms and 5000 ms it would fire after 35000 ms.
        mLoginTimeout = new LoginTimeout(l);
        // login process timeout
        mHandler.postDelayed(mLoginTimeout, 2*SDKTimeouts.TCP_CONN_TIMEOUT+3*SDKTimeouts.IP_READ_TIMEOUT);
    }

    private void stopLoginTimeout() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mLoginTimeout);
        }
    }

    /**
     * Shared result listener for linkd connects. On failure it retries the full LBS-auth connect
     * until three failures are counted, then reports the error, resets the counter and decides
     * whether to reconnect.
     */
    private IResultListener mConnectResultListener = new IResultListener() {
        @Override
        public IBinder asBinder()
        {
            return null;
        }

        @Override
        public void onOpFailed(int error) throws RemoteException
        {
            Log.e(TAG, "[client]linkd connect fail.");
            retryCount++;
            if (retryCount < 3)
                mLinkd.connect(mAuthType, mConnectResultListener);
            else
            {
                if (mSdkClientListener != null)
                {
                    try
                    {
                        mSdkClientListener.onClientFail(error);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Resetting the counter gives the next login or scheduled reconnect a fresh budget
                // of three attempts.
                retryCount = 0;
                // reconnect if kept in background or logged in once
                boolean reconnect = mConfig.userData().keepBackground || mLoginedOnce.get();
                Log.d(TAG, "[client]should reconnect:" + reconnect);
                // When no reconnect is wanted, the LBS login flag and the linkd connection are
                // released, so the next login() starts from scratch.
                if (!reconnect)
                {
                    // dis-login
                    mLbs.setisLogin(false);
                    
                    // release the current linkd connection
                    mLinkd.disconnect();
                }
                mReconnector.enable(reconnect);
            }
        }

        @Override
        public void onOpSuccess() throws RemoteException
        {
            Log.i(TAG, "[client]linkd connect done.");
            if (mSdkClientListener != null)
            {
                try
                {
                    mLoginedOnce.set(true);
                    mSdkClientListener.onLinkdConnected();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Package-private failure counter shared by login(), the cookie listener and
     * mConnectResultListener.
     */
    int retryCount = 0;

    public static void createKickFlag(Context context)
    {
        File flag = new File(context.getFilesDir(), KICK_FLAG_FILE);
        try {
            // createNewFile leaves an existing file as it is, so repeated kick-offs keep a single
            // marker; I/O errors are only printed.
            flag.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isKickedOff(Context context)
    {
        File flag = new File(context.getFilesDir(), KICK_FLAG_FILE);
        // The flag persists across process restarts until clearKickFlag() deletes the file.
        return flag.exists();
    }

    public static void clearKickFlag(Context context)
    {
        File flag = new File(context.getFilesDir(), KICK_FLAG_FILE);
        // The result of delete is ignored, so clearing an absent flag is not an error.
        flag.delete();
    }

    @Override
    public void onLinkdKickOff()
    {
        // Writes the kick marker first, then wipes user data and tears down like logout(). It also
        // resets the one-to-one sequence generator and flushes messages rather than resetting
        // them, and tells the client last.
        Log.e(TAG, "[client]you are global kicked off :(");
        createKickFlag(mContext);
        mConfig.userData().clear();
        mReconnector.enable(false);
        // stop the screen on/off monitor
        mSleepDetector.stopMonitor();
        One2OneSequenceGenerator.getInstance().reset();
        // clean up
        Daemon.tryStop();
        // lbs logout
        mLbs.disconnect();
        // linkd logout
        mLinkd.disconnect();
        
        NIORunner.getInstance().tryStop();
        mMsgManager.flush();
        if (mSdkClientListener != null)
        {
            try
            {
                mSdkClientListener.onClientKicked();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    // transparent transmitter
    void initTransparentTrasmitter() {
        // Each callback tries the client listener first and falls back to a broadcast when the
        // listener is null or throws RemoteException. The broadcast is sent only if a
        // broadcastAction is stored.
        mTrasmitterMonitor = new TransparentTrasmitterMonitor() {
            @Override
            public void onTransmitMessageRes(int messageid, int resultcode)
            {
                if (mSdkClientListener != null)
                {
                    try
                    {
                        mSdkClientListener.onClientTrasmitMessageRes(messageid, resultcode);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                        sendTrasmitterBroadcast(null, null, messageid, resultcode);
                    }
                }
                else
                {
                    sendTrasmitterBroadcast(null, null, messageid, resultcode);
                }
            }

            @Override
            public void onRecvTransmitMessage(String userid, String message)
            {
                if (mSdkClientListener != null)
                {
                    try
                    {
                        mSdkClientListener.onClientRecvTrasmitMessage(userid, message);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                        // Passing -1 for both ids marks a received message;
                        // sendTrasmitterBroadcast() chooses the extras by whether the message text
                        // is empty.
                        sendTrasmitterBroadcast(userid, message, -1, -1);
                    }
                }
                else
                {
                    sendTrasmitterBroadcast(userid, message, -1, -1);
                }
            }
        };
        mTransparentTrasmitter = new TransparentTrasmitter(mConfig, mLinkd, mTrasmitterMonitor);
    }

    private void sendTrasmitterBroadcast(String userid, String message, int messageid,
            int resultcode)
    {
        Log.v(TAG, "sendTrasmitterBroadcast ");
        // With no stored broadcastAction, nothing is sent and the event is only logged.
        if (!TextUtils.isEmpty(mConfig.userData().broadcastAction))
        {
            Intent intent = new Intent(mConfig.userData().broadcastAction);
            // A null or empty message sends message_id and message_res; otherwise user_id and
            // message_value are sent. So a received empty message goes out as a result carrying -1
            // and -1.
            if(TextUtils.isEmpty(message))
            {
                intent.putExtra("message_id", messageid);
                intent.putExtra("message_res", resultcode);
            }
            else
            {
                intent.putExtra("user_id", userid);
                intent.putExtra("message_value", message);
            }
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(mContext.getPackageName());
            Log.i(TAG, "sending incoming call broadcast to package:" + mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
        else
        {
            Log.e(TAG, "sendTrasmitterBroadcast but no way");
        }
    }

    @Override
    public int transmitMsg(String userId, String msg)
    {
        Log.i(TAG, "transmitMsg userId=" + userId + ", msg=" + msg);
        // The return value comes straight from the transmitter and is not checked here.
        return mTransparentTrasmitter.transparentMsg(userId, msg);
    }

    @Override
    public void onResult(String userName, int regState)
    {
        if (mSdkClientListener != null)
        {
            try
            {
                // Results from queryUser() arrive here and are dropped when no client listener is
                // set.
                mSdkClientListener.onUserQueryResult(userName, regState);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void queryUser(String userName) {
        // Returns at once; the result comes back later through onResult().
        mUserQuerier.queryUser(userName);
    }

    @Override
    public void queryUserByUid(int[] uIds, IAppUserQueryListener listener) throws RemoteException
    {
        // The caller's own listener receives the results, so they do not go through
        // mSdkClientListener.
        mAppUserQuerier.queryUserNamesViaUid(uIds, listener);
    }

    public interface IForceReconnectLinkdListener {
        void onForceReconnectLinkdReq();
    }

    @Override
    public IStatManager statManager()
    {
        return mStatManager;
    }

    @Override
    public void on1v1MessageEvent(YYMessage msg, long reason)
    {
        if (mSdkClientListener != null)
        {
            try
            {
                // 1v1 message events are dropped when no client listener is set.
                mSdkClientListener.on1v1MessageEvent(msg, reason);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IMsgManager msgManager() throws RemoteException
    {
        return mMsgManager;
    }

    @Override
    public void queryUserByName(String[] names, IAppUserQueryListener listener)
            throws RemoteException
    {
        mAppUserQuerier.queryUserViaNames(names, listener);
    }

    @Override
    public IGroupManager groupManager() throws RemoteException
    {
        return mGroupManager;
    }

    @Override
    public ISDKState sdkState() throws RemoteException {
        return mSdkState;
    }
    
    
    /**
     * Callback contract between TransparentTrasmitter and this client; initTransparentTrasmitter()
     * supplies the implementation used here.
     */
    interface TransparentTrasmitterMonitor {
        public void onTransmitMessageRes(int messageid, int resultcode);

        public void onRecvTransmitMessage(String userid, String message);
    }
}
