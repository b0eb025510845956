/*
 * Runs one call at a time and keeps its state in the single InternalCall held in mInternalCall. It
 * reacts to call-service events registered through CallLet, media SDK status callbacks from
 * MediaSdkManager, network changes from NetworkReceiver and system phone-call state. An outgoing
 * call goes call(), then onMSSDKBound, then start-AV, alerting and accept, and becomes ESTABLISHED
 * once the media state reaches 3. An incoming call goes handleIncomingCall or getIncomingCall,
 * then answer(). Ending paths run through stopCall, which sends statistics via StatSdkManager,
 * stops the call at CallLet, unprepares media and resets the call. A main-thread keep-alive task
 * pings the call service each second and ends the call when the ping counter passes its limit.
 */
package com.yy.sdk.call;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.yy.sdk.SDKCache;
import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallDetails;
import com.yy.sdk.call.data.CallDirection;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.call.data.CallState;
import com.yy.sdk.call.data.CallType;
import com.yy.sdk.linkd.ILinkd;
import com.yy.sdk.outlet.Call;
import com.yy.sdk.outlet.CallLet;
import com.yy.sdk.outlet.CallListener;
import com.yy.sdk.outlet.HangupReason;
import com.yy.sdk.outlet.YYGlobals;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.ClientVerUtil;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.NetworkReceiver;
import com.yy.sdk.util.NetworkStatUtils;
import com.yy.sdk.util.Utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * YY Internal Control Class;
 */
public class CallController implements InternalCall.InternalCallListener, MediaSdkManager.OnMediaSDKStatusListener,
        NetworkReceiver.NetworkStateListener {
    private static final String TAG = "lorlator-call";

    /**
     * Keys sent through CallLet.exChangeInfo with an empty value; handleExchange matches the same
     * strings on receipt to raise the open-video or close-video listener events.
     */
    private static final String REQUEST_VIDEO_START = "startVideoCall";
    private static final String REQUEST_VIDEO_STOP = "stopVideoCall";

    /**
     * Key for sending this device's network type to the peer; exchangeNetworkType writes the value
     * as a decimal string and handleExchange parses it back with Integer.valueOf.
     */
    private static final String EXCHANGE_NEWORK_TYPE = "exchangeNetworkType";
    /**
     * Internal event codes for notifyCallListener: codes 1 to 10 are dispatched by the
     * one-argument overload and code 11 by the key/value overload.
     */
    private static final int CALL_EVENT_ALERTING = 1;
    private static final int CALL_EVENT_REJECT = 2;
    private static final int CALL_EVENT_ACCEPT = 3;
    private static final int CALL_EVENT_ESTABLISHED = 4;
    private static final int CALL_EVENT_RECONNECTING = 5;
    private static final int CALL_EVENT_END = 6;
    private static final int CALL_EVENT_REMOTE_END = 7;
    private static final int CALL_EVENT_REQUEST_OPENVIDEO = 8;
    private static final int CALL_EVENT_REQUEST_CLOSEVIDEO = 9;
    private static final int CALL_EVENT_FIRST_VIDEO_FRAME = 10;
    private static final int CALL_EVENT_EXCHANGEINFO = 11;
    private static final int CALL_EVENT_MEDIASDK_BOUND = 12;
    private static final int CALL_EVENT_VIDEO_LOW_QUALITY = 13;
    private static final int CALL_EVENT_VIDEO_NORMAL_QUALITY = 14;
    private static final int CALL_EVENT_VIDEO_RECONNECTING = 15;
    private static final int CALL_EVENT_VIDEO_RECONNECTED = 16;
    private static final int CALL_EVENT_VIDEO_DISCONNECTED = 17;

    /**
     * Each keep-alive tick increments mCallPingCount, and any matching call event resets it to 0.
     * After a reset, ticks 1 to 8 give counts 1 to 8 and keep pinging. Tick 9 gives 9 > 8 and ends
     * the call, about 9 seconds after the last event.
     */
    private static final int CALL_PING_LIMIT = 8;
    private static final int CALL_ALIVE_INTERVAL = 1000; // 1s;

    private Context mContext;
    /**
     * Main-looper handler, passed to MediaSdkManager and used to post mCallAliveTask, so the
     * keep-alive task always runs on the main thread.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private MediaSdkManager mMediaSdkManager;
    private StatSdkManager mStatSdkManager;
    /**
     * The one current call. The constructor, call(), handleIncomingCall and getIncomingCall are
     * the only places that assign it, and each assigns a new InternalCall.
     */
    private InternalCall mInternalCall;
    private TelephonyManager mTelephonyManager;
    /**
     * Held from onMSSDKBound until stopCall; null whenever no lock is held.
     */
    private WifiManager.WifiLock mWifiLock;
    /**
     * Peer client version and platform, taken from alerting or start-AV info;
     * ClientVerUtil.getProtoVer turns the version into the protocol level that gates the P2P and
     * RS features.
     */
    private int mPeerUVersion = 0;
    private int mPeerPlatform = 0;

    /**
     * Process-wide singleton created lazily by instance().
     */
    private static CallController sInstance;

    /**
     * Ends a call that is in progress (state neither UNKNOWN nor TERMINATED) when a system phone
     * call rings or goes off-hook. Reason 768 is classed as BUSY by getCallEndCause and described
     * by getCallFailDesc as "End for local has a system call".
     */
    private PhoneStateListener mPhoneCallStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:

                if (mInternalCall.getState() != CallState.UNKNOWN && mInternalCall.getState() != CallState.TERMINATED) {
                    int yycallStopReason = 768;
                    int yycallStopCause = 6144;
                    mStatSdkManager.callStat().stopCallReason = yycallStopReason;
                    stopCallandNotifyOut(yycallStopReason, yycallStopCause);
                }
                // Logged on every RINGING or OFFHOOK change, including when no call was active.
                Log.w(TAG, "#drop yycall session as a phone call comes.");
                break;

            case TelephonyManager.CALL_STATE_IDLE:
            default:
                break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Builds the media and statistics managers and a placeholder call with id -1 in state
     * TERMINATED. Every event handler and media callback then finds no live call until call() or
     * an incoming call replaces it. The telephony listener is registered once, for the life of the
     * singleton.
     */
    private CallController(Context context) {
        mContext = context;
        mMediaSdkManager = new MediaSdkManager(mContext, mUIHandler, this);
        mStatSdkManager = new StatSdkManager(mContext);
        mInternalCall = new InternalCall(-1, -1, "", CallType.AUDIO_ONLY, CallType.AUDIO_ONLY, CallDirection.OUTGOING,
                this, mMediaSdkManager, mMediaSdkManager);
        mInternalCall.setState(CallState.TERMINATED);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one controller; the Context of the
     * first caller is kept and later ctx arguments are ignored.
     */
    public synchronized static CallController instance(final Context ctx) {
        if (null == sInstance) {
            CallController controller = new CallController(ctx);
            sInstance = controller;
        }
        return sInstance;
    }

    /**
     * Registers an ICallListener with CallLet. Each callback first resets the ping counter when
     * the id matches the current call, then runs the matching handler, then acknowledges with its
     * own fixed code through CallLet.ackCallMsg. The acknowledgement therefore comes only after
     * the state has been updated. Incoming-call and ping-response callbacks send no
     * acknowledgement. The keep-alive task calls this method again once two pings have gone
     * unanswered.
     */
    public void setEventListener() {
        ICallListener eventListener = new ICallListener() {

            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onCallAlerting(CallAlertingInfo info) throws RemoteException {
                resetCallPingCount(info.mSSrcId);
                handleAlerting(info);
                CallLet.ackCallMsg(2);
            }

            @Override
            public void onCallReject(CallRejectInfo info) throws RemoteException {
                resetCallPingCount(info.mSSrcId);
                handleReject(info);
                CallLet.ackCallMsg(4);
            }

            @Override
            public void onCallAccept(CallAcceptInfo info) throws RemoteException {
                resetCallPingCount(info.mSSrcId);
                handleAccept(info);
                CallLet.ackCallMsg(3);
            }

            @Override
            public void onCallEnd(CallEndInfo info) throws RemoteException {
                resetCallPingCount(info.mSSrcId);
                handleEnd(info);
                CallLet.ackCallMsg(6);
            }

            @Override
            public void onCallStartAV(CallStartAVInfo av, PYYMediaServerInfo info) throws RemoteException {
                resetCallPingCount(av.mSSrcId);
                handleStartAV(av, info);
                CallLet.ackCallMsg(5);
            }

            @Override
            public void onCallIdle(int ssrcid, boolean uiTimeout) throws RemoteException {
                resetCallPingCount(ssrcid);
                handleCallIdle(ssrcid, uiTimeout);
                CallLet.ackCallMsg(7);
            }

            @Override
            public void onCallExchange(CallExChangeInfo info) throws RemoteException {
                resetCallPingCount(info.mSSrcId);
                handleExchange(info);
                CallLet.ackCallMsg(8);
            }

            // Media-server list results are matched by sid in handleRegetMSRes, not by call id, so
            // this callback does not reset the ping counter.
            @Override
            public void onCallRegetRes(int sid, PYYMediaServerInfo info) throws RemoteException {
                handleRegetMSRes(sid, info);
                CallLet.ackCallMsg(9);
            }

            @Override
            public void onCallIncoming(CallStartUIInfo callinfo) throws RemoteException {
                resetCallPingCount(callinfo.mSsrcid);
                handleIncomingCall(callinfo);
            }

            // A ping response only resets the counter; this is what stops mCallAliveTask from
            // ending a healthy call.
            @Override
            public void onCallPingRes(int ssrcId) throws RemoteException {
                resetCallPingCount(ssrcId);
            }
        };

        // If registration throws, the method returns before adding the network listener, so
        // network changes are not observed until a later call succeeds.
        try {
            CallLet.setCallListener(eventListener);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        NetworkReceiver.addNetworkStateListener(this);
    }

    /**
     * Runs the listener method that matches the event for each listener on the current call. It
     * iterates while holding the lock of the listener list itself, so code that also synchronizes
     * on that list waits, and callbacks run on the caller's thread with the lock held. A code with
     * no case calls nothing.
     */
    private void notifyCallListener(int event) {
        if (mInternalCall.mCallListeners == null) {
            Log.e(TAG, "notifyCallListener return for CallListener null, event:" + event);
            return;
        }
        synchronized (mInternalCall.mCallListeners) {
            Log.v(TAG, "notifyCallListener event:" + event);
            for (CallListener one : mInternalCall.mCallListeners) {
                switch (event) {
                case CALL_EVENT_ALERTING:
                    one.onCallAlerting(mInternalCall);
                    break;

                case CALL_EVENT_REJECT:
                    Log.v(TAG, "notifyCallListener rejectinfo:" + mInternalCall.getDetails().toString());
                    one.onCallReject(mInternalCall);
                    break;

                case CALL_EVENT_ACCEPT:
                    one.onCallAccept(mInternalCall);
                    break;

                case CALL_EVENT_ESTABLISHED:
                    one.onCallEstablished(mInternalCall);
                    break;

                case CALL_EVENT_RECONNECTING:
                    one.onCallReconnecting(mInternalCall);
                    break;

                case CALL_EVENT_END:
                    Log.v(TAG, "notifyCallListener endinfo:" + mInternalCall.getDetails().toString());
                    one.onCallEnd(mInternalCall);
                    break;

                case CALL_EVENT_REMOTE_END:
                    one.onCallRemoteEnd(mInternalCall);
                    break;

                case CALL_EVENT_REQUEST_OPENVIDEO:
                    one.onVideoRemoteReqOpen(mInternalCall);
                    break;

                case CALL_EVENT_REQUEST_CLOSEVIDEO:
                    one.onVideoRemoteReqClose(mInternalCall);
                    break;

                case CALL_EVENT_FIRST_VIDEO_FRAME:
                    one.onVideoFirstFrameArrived(mInternalCall);
                    break;
                }
            }
        }
    }

    /**
     * Key/value overload: only CALL_EVENT_EXCHANGEINFO is dispatched, and the key and value
     * received from the peer go to onCallExchangeInfo unchanged.
     */
    private void notifyCallListener(int event, String key, String value) {
        if (mInternalCall.mCallListeners == null) {
            Log.e(TAG, "notifyCallListener return for CallListener null, event:" + event);
            return;
        }
        synchronized (mInternalCall.mCallListeners) {
            Log.v(TAG, "notifyCallListener event:" + event);
            for (CallListener one : mInternalCall.mCallListeners) {
                switch (event) {
                case CALL_EVENT_EXCHANGEINFO:
                    one.onCallExchangeInfo(key, value);
                    break;
                }
            }
        }
    }

    /**
     * The peer is ringing for our outgoing call. The handler stores the peer version and enables
     * features by protocol level: audio P2P from 2, audio RS on from 3 (off below 3), and modified
     * video P2P from 4 for audio-video calls only. It then records the remote uid, moves to
     * ALERTING and notifies listeners.
     */
    private void handleAlerting(CallAlertingInfo info) {
        Log.v(TAG, "handleAlerting");
        if (mInternalCall.getCallId() != info.mSSrcId) {
            Log.e(TAG, "handleAlerting return in SSrcId = " + info.mSSrcId + ", internalCall ssrcId = "
                    + mInternalCall.getCallId());
            return;
        }
        if (mInternalCall.getState() == CallState.TERMINATED) {
            Log.e(TAG, "handleAlerting return for state is Terminated");
            return;
        }
        mPeerUVersion = info.mPeerUVersion;
        mPeerPlatform = info.mPeerPlatform;
        Log.v(TAG, "mPeerUVersion = " + mPeerUVersion + ", mPeerPlatform = " + mPeerPlatform);

        int peerProtoVer = ClientVerUtil.getProtoVer(mPeerUVersion);
        android.util.Log.i("mark", "## CallController,handleAlerting, peer version=" + peerProtoVer);

        // Example: protocol level 3 on an audio-only call enables audio P2P, sets RS to true and
        // leaves the video setting untouched; level 1 only turns RS off.
        if (peerProtoVer >= 2)
            mMediaSdkManager.enableAudioP2p();
        if (peerProtoVer >= 3)
            mMediaSdkManager.enableAudioRS(true);
        else
            mMediaSdkManager.enableAudioRS(false);

        if (mInternalCall.getCallType() == CallType.AUDIO_VIDEO) {
            if (peerProtoVer >= 4)
                mMediaSdkManager.enableVideoP2pModified(true);
            else
                mMediaSdkManager.enableVideoP2pModified(false);
        }
        mInternalCall.setRemoteUid(info.mFromUid);
        mInternalCall.setState(CallState.ALERTING);
        mMediaSdkManager.enablePeerAliveCheck();
        // notify
        mStatSdkManager.callStat().callRecvAlertTime = (int) (SystemClock.elapsedRealtime()
                - mStatSdkManager.mCallStartTime);
        notifyCallListener(CALL_EVENT_ALERTING);
    }

    /**
     * The peer rejected the call. The handler records the end cause, fail code and description
     * from the peer's reason, marks the call TERMINATED, stops it with service cause 5632 and only
     * then notifies listeners.
     */
    private void handleReject(CallRejectInfo rejectInfo) {
        Log.v(TAG, "handleReject reason:" + rejectInfo.mReason);
        if (mInternalCall.getCallId() != rejectInfo.mSSrcId) {
            Log.e(TAG, "handleReject return in SSrcId = " + rejectInfo.mSSrcId + ", internalCall ssrcId = "
                    + mInternalCall.getCallId());
            return;
        }
        if (mInternalCall.getState() == CallState.TERMINATED) {
            Log.e(TAG, "handleReject return for state is Terminated");
            return;
        }

        // Computed before setState(TERMINATED) because, for reasons 256 and 5632, getCallEndCause
        // reads the current state to choose between CANCELED and HUNG_UP.
        CallDetails.CallEndCause endCause = getCallEndCause(rejectInfo.mReason);
        mInternalCall.mCallDetails.mCallEndCause = endCause;
        mInternalCall.mCallDetails.mCallFail.mFailCode = rejectInfo.mReason;
        mInternalCall.mCallDetails.mCallFail.mFailDesc = getCallFailDesc(rejectInfo.mReason);
        mInternalCall.setState(CallState.TERMINATED);
        // statistics
        mStatSdkManager.callStat().stopCallReason = rejectInfo.mReason;
        mStatSdkManager.callStat().callStartCallResTime = (int) (SystemClock.elapsedRealtime()
                - mStatSdkManager.mCallStartTime);
        // stopCall checks only ids, not state, so it still tears the call down after the state was
        // set to TERMINATED above.
        stopCall(rejectInfo.mSSrcId, 5632);
        notifyCallListener(CALL_EVENT_REJECT);
    }

    /**
     * The peer accepted our outgoing call. Audio media, and video media for an audio-video call,
     * must exist; otherwise the handler returns and leaves the state unchanged. It then adopts the
     * accepted call type, configures audio, applies the recorder mute flag, resumes media,
     * configures video and moves to CONNECTING.
     */
    private void handleAccept(CallAcceptInfo info) {
        Log.v(TAG, "handleAccept");
        if (mInternalCall.getCallId() != info.mSSrcId) {
            Log.e(TAG, "handleAccept return in SSrcId = " + info.mSSrcId + ", internalCall ssrcId = "
                    + mInternalCall.getCallId());
            return;
        }
        if (mInternalCall.getState() == CallState.TERMINATED) {
            Log.e(TAG, "handleAccept return for state is Terminated");
            return;
        }
        if (mMediaSdkManager.getYYMedia() == null) {
            Log.e(TAG, "handleAccept return for yymeida = null");
            return;
        } else if (mMediaSdkManager.getYYVideo() == null && mInternalCall.getCallType() == CallType.AUDIO_VIDEO) {
            Log.e(TAG, "handleAccept return for yyvideo == null");
            return;
        }

        // Example: mCallAcceptType 2 gives AUDIO_VIDEO, while 0 or any other value gives
        // AUDIO_ONLY, so a video call accepted as type 0 is downgraded to audio.
        CallType acceptType = CallType.AUDIO_ONLY;
        if (info.mCallAcceptType == 2) {
            acceptType = CallType.AUDIO_VIDEO;
        }
        if (acceptType != mInternalCall.getCallType()) {
            mInternalCall.setCallType(acceptType);
        }

        mMediaSdkManager.setPeerInfo(info.mNetworkType, info.mRemoteW, info.mRemoteH);
        mMediaSdkManager.configAudioParams();
        if (mMediaSdkManager.isRecorderMuted()) {
            mMediaSdkManager.getYYMedia().muteMe(true);
        } else {
            mMediaSdkManager.getYYMedia().muteMe(false);
        }
        mMediaSdkManager.getYYMedia().resumeMedia();
        mMediaSdkManager.configVideoParams();

        mMediaSdkManager.setPeerNetworkType(info.mNetworkType);
        mMediaSdkManager.enablePeerAliveCheck();
        mStatSdkManager.callStat().callStartCallResTime = (int) (SystemClock.elapsedRealtime()
                - mStatSdkManager.mCallStartTime);
        mStatSdkManager.callStat().peerNetType = (short) info.mNetworkType;

        mInternalCall.setState(CallState.CONNECTING);
        notifyCallListener(CALL_EVENT_ACCEPT);
        // onMSSDKStatusChange promotes only CONNECTING or RECONNECTING calls to ESTABLISHED. If
        // media reached state 3 while the call was still ALERTING, this check is the only way the
        // call becomes ESTABLISHED.
        if (mMediaSdkManager.getMSState() == 3) {
            mInternalCall.setState(CallState.ESTABLISHED);
            notifyCallListener(CALL_EVENT_ESTABLISHED);
        }
    }

    /**
     * The call service reports the call ended. The end details are recorded as in handleReject and
     * the call is stopped. Reasons below 5376 are reported as onCallEnd and others as
     * onCallRemoteEnd: for example, 4096 raises END and 5632 raises REMOTE_END.
     */
    private void handleEnd(CallEndInfo endInfo) {
        Log.v(TAG, "handleEnd");
        if (mInternalCall.getCallId() != endInfo.mSSrcId) {
            Log.e(TAG, "handleEnd return in SSrcId = " + endInfo.mSSrcId + ", internalCall ssrcId = "
                    + mInternalCall.getCallId());
            return;
        }
        if (mInternalCall.getState() == CallState.TERMINATED) {
            Log.e(TAG, "handleEnd return for CallState = TERMINATED");
            return;
        }
        CallDetails.CallEndCause endCause = getCallEndCause(endInfo.mReason);
        mInternalCall.mCallDetails.mCallEndCause = endCause;
        mInternalCall.mCallDetails.mCallFail.mFailCode = endInfo.mReason;
        mInternalCall.mCallDetails.mCallFail.mFailDesc = getCallFailDesc(endInfo.mReason);
        mInternalCall.setState(CallState.TERMINATED);
        mStatSdkManager.callStat().stopCallReason = endInfo.mReason;
        stopCall(endInfo.mSSrcId, 5632);
        if (endInfo.mReason < 5376) {
            notifyCallListener(CALL_EVENT_END);
        } else {
            notifyCallListener(CALL_EVENT_REMOTE_END);
        }
    }

    /**
     * If the media SDK is not bound yet, the start-AV info is stored on the call and onMSSDKBound
     * replays it later. This makes the order in which bind and start-AV arrive irrelevant.
     */
    private void handleStartAV(CallStartAVInfo avInfo, PYYMediaServerInfo info) {
        Log.v(TAG, "handleStartAV");
        if (mInternalCall == null) {
            Log.e(TAG, "handleStartAV return for mInternalCall == null");
            return;
        }
        if (mInternalCall.getCallId() != avInfo.mSSrcId) {
            Log.e(TAG, "handleStartAV return for SSrcId = " + avInfo.mSSrcId + ", internalCall ssrcId = "
                    + mInternalCall.getCallId());
            return;
        }
        if (mInternalCall.getState() == CallState.TERMINATED) {
            Log.e(TAG, "handleStartAV return for state is Terminated");
            return;
        }
        if (!mMediaSdkManager.hasMediaSDKBounded()) {
            mInternalCall.setMediaSdkInfo(avInfo, info);
        } else {
            doHandleStartAV(avInfo, info);
        }
    }

    /**
     * Sets the session id, logs call start for outgoing calls (incoming calls log in initIncoming)
     * and starts the media SDK. If start fails, the call ends with reason 1024 (FAILURE, "Media
     * connection was broken") and service cause 11264. On success it records the peer version,
     * applies feature gating and rebases the call timings on the start-AV timestamps.
     */
    private void doHandleStartAV(CallStartAVInfo avInfo, PYYMediaServerInfo info) {
        mInternalCall.setSid(avInfo.mSid);
        if (mInternalCall.getDirection() == CallDirection.OUTGOING && mStatSdkManager.callStat() != null) {
            try {
                mStatSdkManager.callStat().sid = mInternalCall.getSid();
                mStatSdkManager.logCallStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        boolean ret = mMediaSdkManager.startMSSDK(avInfo.mSid, info, mInternalCall.getCallType());
        if (!ret) {
            int yycallStopReason = 1024;
            int yycallStopCause = 11264;
            CallDetails.CallEndCause endCause = getCallEndCause(yycallStopReason);
            mInternalCall.mCallDetails.mCallEndCause = endCause;
            mInternalCall.mCallDetails.mCallFail.mFailCode = yycallStopReason;
            mInternalCall.mCallDetails.mCallFail.mFailDesc = getCallFailDesc(yycallStopReason);
            mInternalCall.setState(CallState.TERMINATED);
            mStatSdkManager.callStat().stopCallReason = yycallStopReason;
            stopCall(mInternalCall.getCallId(), yycallStopCause);
            notifyCallListener(CALL_EVENT_END);
        } else {
            mPeerPlatform = avInfo.mPeerPlatform;
            mPeerUVersion = avInfo.mPeerUVersion;
            Log.v(TAG, "mPeerUVersion = " + mPeerUVersion + ", mPeerPlatform = " + mPeerPlatform);

            int peerProtoVer = ClientVerUtil.getProtoVer(mPeerUVersion);

            // Applies the same protocol-level gating as handleAlerting, only when
            // getCallDirection() returns false.
            if (mMediaSdkManager.getCallDirection() == false) {
                android.util.Log.i("mark", "## CallController, handleStartAV, peer version=" + peerProtoVer);
                if (peerProtoVer >= 2)
                    mMediaSdkManager.enableAudioP2p();
                if (peerProtoVer >= 3)
                    mMediaSdkManager.enableAudioRS(true);
                else
                    mMediaSdkManager.enableAudioRS(false);

                if (mInternalCall.getCallType() == CallType.AUDIO_VIDEO) {
                    if (peerProtoVer >= 4)
                        mMediaSdkManager.enableVideoP2pModified(true);
                    else
                        mMediaSdkManager.enableVideoP2pModified(false);
                }
            }

            // Later timings are measured from this value. Example: mBeginTs 1000, mReqTs 1150 and
            // mResTs 1400 give callStartReqTime 150 and callReqChannTime 400 for the caller, or
            // callJoinChannTime 400 for the callee.
            mStatSdkManager.mCallStartTime = avInfo.mBeginTs;

            mStatSdkManager.callStat().sid = avInfo.mSid;
            if (mStatSdkManager.callStat().isCaller) {
                mStatSdkManager.callStat().callStartReqTime = (int) (avInfo.mReqTs - mStatSdkManager.mCallStartTime);
                mStatSdkManager.callStat().callReqChannTime = (int) (avInfo.mResTs - mStatSdkManager.mCallStartTime);
            } else {
                mStatSdkManager.callStat().callJoinChannTime = (int) (avInfo.mResTs - mStatSdkManager.mCallStartTime);
            }
        }
    }

    /**
     * Asks the peer to open video on the current audio-video call. It first checks the video
     * connection, then sends REQUEST_VIDEO_START. It returns true once the message has been handed
     * to CallLet; the result of CallLet is not checked.
     */
    public boolean requestVideoStart(int ssrcId) {
        boolean ret = false;
        if ((mInternalCall != null) && (ssrcId == mInternalCall.getCallId())) {
            if (mInternalCall.getCallType() == CallType.AUDIO_ONLY) {
                Log.v(TAG, "requestVideoStart but calltype not support");
                return ret;
            }
            mMediaSdkManager.getYYVideo().checkConnect();
            CallLet.exChangeInfo(mInternalCall.getRemoteUid(), REQUEST_VIDEO_START, "", ssrcId);
            ret = true;
        } else {
            Log.v(TAG, "requestVideoStart but ssrcId(" + ssrcId + ") != mSsrcId("
                    + ((mInternalCall == null) ? -1 : mInternalCall.getCallId()) + ")");
        }
        return ret;
    }

    /**
     * Same as requestVideoStart but sends REQUEST_VIDEO_STOP, and does not touch the video
     * connection.
     */
    public boolean requestVideoStop(int ssrcId) {
        boolean ret = false;
        if ((mInternalCall != null) && (ssrcId == mInternalCall.getCallId())) {
            if (mInternalCall.getCallType() == CallType.AUDIO_ONLY) {
                Log.v(TAG, "requestVideoStop but calltype not support");
                return ret;
            }
            CallLet.exChangeInfo(mInternalCall.getRemoteUid(), REQUEST_VIDEO_STOP, "", ssrcId);
            ret = true;
        } else {
            Log.v(TAG, "requestVideoStop but ssrcId(" + ssrcId + ") != mSsrcId("
                    + ((mInternalCall == null) ? -1 : mInternalCall.getCallId()) + ")");
        }
        return ret;
    }

    /**
     * Sends this device's network type to the peer as a decimal string; refreshNetworkType is the
     * only caller.
     */
    private boolean exchangeNetworkType(int ssrcId, int networkType) {
        boolean ret = false;
        if ((mInternalCall != null) && (ssrcId == mInternalCall.getCallId())) {
            Log.i(TAG, "exchangeNetworkType: " + networkType);
            CallLet.exChangeInfo(mInternalCall.getRemoteUid(), EXCHANGE_NEWORK_TYPE, "" + networkType, ssrcId);
            ret = true;
        } else {
            Log.v(TAG, "exchangeNetworkType but ssrcId(" + ssrcId + ") != mSsrcId("
                    + ((mInternalCall == null) ? -1 : mInternalCall.getCallId()) + ")");
        }
        return ret;
    }

    /**
     * Handles a key/value message from the peer, with the key at index 0 and the value at index 1
     * of mInfo. The network-type key updates media with both network types, but only while the
     * media service reports OK. The video keys raise the open or close events, and any other key
     * goes to listeners unchanged.
     */
    private void handleExchange(CallExChangeInfo info) {
        if ((mInternalCall == null) || (info.mSSrcId != mInternalCall.getCallId())) {
            Log.v(TAG,
                    "handleExchange but ssrcId(" + info.mSSrcId + ") != mSsrcId("
                            + ((mInternalCall == null) ? -1 : mInternalCall.getCallId()) + ")");
            return;
        }
        String key = info.mInfo.get(0);
        String value = info.mInfo.get(1);

        if (EXCHANGE_NEWORK_TYPE.equals(key)) {
            if ((mMediaSdkManager.getYYMedia() != null) && (mMediaSdkManager.getYYMedia().IsServiceOK())) {
                int myNetworkType = Utils.getMyNetworkType(mContext);
                int herNetworkType = Integer.valueOf(info.mInfo.get(1));
                Log.i(TAG, "updatePeersNetworkType: " + myNetworkType + ", " + herNetworkType);
                mMediaSdkManager.getYYMedia().updatePeersNetworkType(myNetworkType, herNetworkType);
                // Video parameters are reconfigured after the peer's type changes, and the
                // peer-alive check is re-enabled only on an established call.
                mMediaSdkManager.configVideoParams();
                if ((mInternalCall != null) && (mInternalCall.getState() == CallState.ESTABLISHED)) {
                    mMediaSdkManager.enablePeerAliveCheck();
                }
            }
        } else if (REQUEST_VIDEO_START.equals(key)) {
            if (mMediaSdkManager.getYYVideo() != null) {
                mMediaSdkManager.getYYVideo().checkConnect();
            }
            notifyCallListener(CALL_EVENT_REQUEST_OPENVIDEO);
        } else if (REQUEST_VIDEO_STOP.equals(key)) {
            notifyCallListener(CALL_EVENT_REQUEST_CLOSEVIDEO);
        } else {
            notifyCallListener(CALL_EVENT_EXCHANGEINFO, key, value);
        }
    }

    /**
     * Matched by sid rather than call id, because onMSSDKStatusChange event 1 requests the list
     * with the session id; a matching result is passed to MediaSdkManager.
     */
    private void handleRegetMSRes(int sid, PYYMediaServerInfo msListInfo) {
        Log.v(TAG, "CallController.handleRegetMSRes");
        if (sid != mInternalCall.getSid()) {
            Log.e(TAG, "handleRegetMSRes return in sid = " + sid + ", internalCall sid = " + mInternalCall.getSid());
            return;
        }
        mMediaSdkManager.handleRegetMSRes(sid, msListInfo);
    }

    /**
     * The call service reports the current call idle. The call ends as FAILURE with statistics
     * reason 256 and service cause 5632, or 9984 when uiTimeout is set, and listeners receive END
     * after stopCall.
     */
    private void handleCallIdle(int ssrcId, boolean uiTimeout) {
        if (mInternalCall == null) {
            Log.e(TAG, "handleCallIdle return for mInternalCall == null");
            return;
        }

        if (mInternalCall.getCallId() != ssrcId) {
            Log.e(TAG, "handleCallIdle return for SSrcId = " + ssrcId + ", internalCall ssrcId = "
                    + mInternalCall.getCallId());
            return;
        }
        mInternalCall.mCallDetails.mCallEndCause = CallDetails.CallEndCause.FAILURE;
        mStatSdkManager.callStat().stopCallReason = 256;
        int yyCallStopCause = 5632;
        if (uiTimeout) {
            yyCallStopCause = 9984;
        }
        stopCall(mInternalCall.getCallId(), yyCallStopCause);
        notifyCallListener(CALL_EVENT_END);
    }

    /**
     * Handles a pushed incoming call. The remote name is cached first. If the missed flag is 1,
     * the client is told of a missed call and no call object is created. Otherwise the current
     * call is replaced by a RINGING incoming call. The call is then either refused because the
     * client reports being busy, or media is prepared as the callee and bound to the call id.
     * onMSSDKBound continues the setup after the bind.
     */
    private void handleIncomingCall(CallStartUIInfo info) {
        Log.i(TAG, "handleIncomingCall");
        int uid = info.mUid;
        int calltype = info.mCalltype;
        int initCalltype = info.mInitCalltype;
        int width = info.mWidth;
        int height = info.mHeight;
        int ssrcid = info.mSsrcid;
        int dsrcid = info.mDsrcid;
        int networkType = info.mNetworkType;
        String remoteUserName = info.mRemoteUserName;
        int isMiss = info.mIsMissed;
        int sid = info.mSid;
        SDKCache.getInstance().updateUidUserName(uid, remoteUserName);

        if (isMiss == 1) {
            // yycall sdk is busy
            Log.e(TAG, "handleIncomingCall return for YYCall Sdk is busy notify missingcall");
            YYMobileSDK.getSDKClient(mContext).onMissIncomingCall(remoteUserName);
            return;
        }
        CallType inCallType = CallType.AUDIO_ONLY;
        CallType inInitCallType = CallType.AUDIO_ONLY;
        // Type 0 gives AUDIO_ONLY and any other value gives AUDIO_VIDEO, the inverse of the 0/2
        // encoding used by call().
        if (calltype == 0) {
            inCallType = CallType.AUDIO_ONLY;
        } else {
            inCallType = CallType.AUDIO_VIDEO;
        }
        if (initCalltype == 0) {
            inInitCallType = CallType.AUDIO_ONLY;
        } else {
            inInitCallType = CallType.AUDIO_VIDEO;
        }

        mInternalCall = new InternalCall(ssrcid, uid, remoteUserName, inCallType, inInitCallType,
                CallDirection.INCOMING, this, mMediaSdkManager, mMediaSdkManager);
        mInternalCall.setSid(sid);
        mInternalCall.setRemoteDSrcId(dsrcid);
        mInternalCall.setState(CallState.RINGING);
        if (YYMobileSDK.getSDKClient(mContext).isOutSideBusy()) {
            Log.e(TAG, "handleIncomingCall return for YYMobileSDK detect outside is busy");
            // Refused at the call service with cause 6656, which getCallEndCause classes as BUSY.
            // The local record instead gets HUNG_UP with fail code 256, and the client is told of
            // a missed call.
            CallLet.stopCall(6656, ssrcid);
            if (mInternalCall.getState() != CallState.TERMINATED) {
                mInternalCall.mCallDetails.mCallEndCause = CallDetails.CallEndCause.HUNG_UP;
                mInternalCall.mCallDetails.mCallFail.mFailCode = 256;
                mInternalCall.mCallDetails.mCallFail.mFailDesc = getCallFailDesc(mInternalCall.mCallDetails.mCallFail
                        .mFailCode);
                mInternalCall.setState(CallState.TERMINATED);
            }
            YYMobileSDK.getSDKClient(mContext).onMissIncomingCall(remoteUserName);
        } else {
            // Unprepare comes before prepare, the same order used by call() and getIncomingCall.
            // setPeerInfo runs before prepareMSSDK so the peer's size and network type are set
            // when media is prepared.
            mMediaSdkManager.unprepareMSSDK();
            mMediaSdkManager.setPeerInfo(networkType, width, height);
            mMediaSdkManager.prepareMSSDK(true, mInternalCall.getCallType());
            mMediaSdkManager.bindMSSDK(ssrcid, mInternalCall.getCallType());
            mMediaSdkManager.setPeerNetworkType(networkType);
            YYMobileSDK.getSDKClient(mContext).onIncomingCall(mInternalCall);
        }
    }

    /**
     * Zeroes the keep-alive counter for events about the current call. The placeholder id -1 never
     * matches, so events that arrive while no call exists are only logged.
     */
    private void resetCallPingCount(int ssrcId) {
        int curssrcId = (mInternalCall == null) ? -1 : mInternalCall.getCallId();
        if (curssrcId != -1 && (ssrcId == curssrcId)) {
            mCallPingCount.set(0);
        } else {
            Log.v(TAG, "resetCallPingCount but ssrcId(" + ssrcId + ") != mSsrcId(" + curssrcId + ")");
        }
    }

    /**
     * Atomic so that resets from event callbacks and increments from the keep-alive task need no
     * shared lock.
     */
    private AtomicInteger mCallPingCount = new AtomicInteger();

    /**
     * Keep-alive tick. It stops without rescheduling when there is no call or the id is 0 or less.
     * Past CALL_PING_LIMIT the call ends with reason 4864 (FAILURE, "No response from remote") and
     * cause 9728. From count 3 on, every tick registers the event listener again. A false return
     * from onUIPing ends the call with reason 256 and cause 9984; otherwise the task reschedules
     * itself.
     */
    private Runnable mCallAliveTask = new Runnable() {

        @Override
        public void run() {
            Log.v(TAG, "ping CallAlive");
            if (mInternalCall == null || mInternalCall.getCallId() <= 0) {
                return;
            }
            int count = mCallPingCount.incrementAndGet();
            if (count > CALL_PING_LIMIT) {
                Log.v(TAG, "mCallPingCount exceed CALL_PING_LIMIT: " + mInternalCall.getCallId());
                mStatSdkManager.callStat().stopCallReason = 4864;
                stopCall(mInternalCall.getCallId(), 9728);
                notifyCallListener(CALL_EVENT_END);
            } else {
                if (count > 2) {
                    setEventListener();
                }
                if (CallLet.onUIPing(mInternalCall.getCallId())) {
                    mUIHandler.postDelayed(mCallAliveTask, CALL_ALIVE_INTERVAL);
                } else {
                    mInternalCall.mCallDetails.mCallEndCause = CallDetails.CallEndCause.FAILURE;
                    mInternalCall.setState(CallState.TERMINATED);
                    mStatSdkManager.callStat().stopCallReason = 256;
                    stopCall(mInternalCall.getCallId(), 9984);
                    notifyCallListener(CALL_EVENT_END);
                }
            }
        }
    };

    /**
     * Started once per call from onMSSDKBound; stopCall removes the pending task, which ends the
     * ping loop.
     */
    private void startCallAlive() {
        mUIHandler.postDelayed(mCallAliveTask, CALL_ALIVE_INTERVAL);
    }

    private void stopCallAlive() {
        mUIHandler.removeCallbacks(mCallAliveTask);
    }

    ////////////////////////////////////// Interface Methods////////////////////////////////////

    public Call call(String remoteUserName, CallType calltype, CallType initCalltype) {
        // Places an outgoing call. It refuses while the SDK reports busy, and only marks the SDK
        // as calling out after CallLet returns a positive call id. Then it creates the call as
        // INITIATING with remote uid -1 (alerting supplies the real uid) and prepares and binds
        // media as the caller.
        if (SDKCache.getInstance().isSdkBusy()) {
            Log.error(TAG, this, "call failed, state = " + SDKCache.getInstance().getSdkCallState());
            return null;
        }

        // AUDIO_ONLY is sent as 0 and anything else as 2, the same encoding used by answer(),
        // handup() and the accept type in handleAccept.
        int outCallType = 0;
        if (calltype == CallType.AUDIO_ONLY) {
            outCallType = 0;
        } else {
            outCallType = 2;
        }

        int outInitCallType = 0;
        if (initCalltype == CallType.AUDIO_ONLY) {
            outInitCallType = 0;
        } else {
            outInitCallType = 2;
        }

        int cssrcid = CallLet.startCall(false, remoteUserName, outCallType, outInitCallType);
        if (cssrcid <= 0) {
            return null;
        }
        SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_1V1_CALLOUT);

        mInternalCall = new InternalCall(cssrcid, -1, remoteUserName, calltype, initCalltype, CallDirection.OUTGOING,
                this, mMediaSdkManager, mMediaSdkManager);
        mInternalCall.setState(CallState.INITIATING);
        mMediaSdkManager.unprepareMSSDK();
        mMediaSdkManager.prepareMSSDK(false, mInternalCall.getCallType());
        mMediaSdkManager.bindMSSDK(cssrcid, mInternalCall.getCallType());
        // Kept as 5 until the peer's real type arrives in accept info or through a network-type
        // exchange.
        mMediaSdkManager.setPeerNetworkType(5);
        return mInternalCall;
    }

    /**
     * Fetches a pending incoming call by id from CallLet and makes it the current RINGING call,
     * preparing media as handleIncomingCall does. It skips the missed and busy checks and the
     * client notification. It returns null when CallLet has no such call.
     */
    public Call getIncomingCall(int ssrcid) {
        CallStartUIInfo callinfo = new CallStartUIInfo();
        if (!CallLet.getIncomingCall(callinfo, ssrcid)) {
            return null;
        }
        CallType inCallTpye = CallType.AUDIO_ONLY;
        CallType inInitCallType = CallType.AUDIO_ONLY;
        if (callinfo.mCalltype == 0) {
            inCallTpye = CallType.AUDIO_ONLY;
        } else {
            inCallTpye = CallType.AUDIO_VIDEO;
        }
        if (callinfo.mInitCalltype == 0) {
            inInitCallType = CallType.AUDIO_ONLY;
        } else {
            inInitCallType = CallType.AUDIO_VIDEO;
        }

        mInternalCall = new InternalCall(callinfo.mSsrcid, callinfo.mUid, callinfo.mRemoteUserName, inCallTpye,
                inInitCallType, CallDirection.INCOMING, this, mMediaSdkManager, mMediaSdkManager);
        mInternalCall.setState(CallState.RINGING);
        mInternalCall.setSid(callinfo.mSid);
        mInternalCall.setRemoteDSrcId(callinfo.mDsrcid);
        mMediaSdkManager.unprepareMSSDK();
        mMediaSdkManager.setPeerInfo(callinfo.mNetworkType, callinfo.mWidth, callinfo.mHeight);
        mMediaSdkManager.prepareMSSDK(true, mInternalCall.getCallType());
        mMediaSdkManager.bindMSSDK(callinfo.mSsrcid, mInternalCall.getCallType());
        mMediaSdkManager.setPeerNetworkType(callinfo.mNetworkType);
        return mInternalCall;
    }

    /**
     * Answers the current call, and only while it is RINGING. It moves to CONNECTING, accepts at
     * CallLet with type 0 or 2, unmutes and resumes media and switches to call mode, then
     * configures media and records accept in statistics. As in handleAccept, the call is
     * established at once if media is already in state 3.
     */
    @Override
    public void answer(Call call, CallType calltype) {
        if (call.getCallId() != mInternalCall.getCallId()) {
            Log.e(TAG, "answer call but callId not correct, in callId = " + call.getCallId() + " internal callId = "
                    + mInternalCall.getCallId());
            return;
        }
        if (mInternalCall.getState() != CallState.RINGING) {
            Log.e(TAG, "answer call but CallState is not ringing, CallState = " + mInternalCall.getState());
            return;
        }
        mInternalCall.setState(CallState.CONNECTING);
        int answerType = calltype == CallType.AUDIO_ONLY ? 0 : 2;
        CallLet.answerCall(true, call.getCallId(), answerType);
        if (mMediaSdkManager.getYYMedia() != null) {
            mMediaSdkManager.getYYMedia().muteMe(false);
            mMediaSdkManager.getYYMedia().resumeMedia();
            mMediaSdkManager.getYYMedia().switchToCallMode(true);
            mMediaSdkManager.enablePeerAliveCheck();
        }
        mMediaSdkManager.configAudioParams();
        mMediaSdkManager.configVideoParams();
        if (mStatSdkManager.callStat() != null) {
            mStatSdkManager.callStat().callPressAcceptOrReject = 1; // click accept
        }
        if (mMediaSdkManager.getMSState() == 3) {
            mInternalCall.setState(CallState.ESTABLISHED);
            notifyCallListener(CALL_EVENT_ESTABLISHED);
        }
    }

    /**
     * Ends the current call from this side, with reason 256 and cause 5632 by default. A RINGING
     * incoming call is rejected at CallLet first. The statistics reason is set before stopCall,
     * which reads it to derive peerOnlineStatus. Listeners are not notified from this method.
     */
    @Override
    public void handup(Call call, HangupReason reason) {
        Log.i(TAG, "hangup call");
        if (call.getCallId() != mInternalCall.getCallId()) {
            Log.e(TAG, "handup call but callId not correct, in callId = " + call.getCallId() + " internal callId = "
                    + mInternalCall.getCallId());
            return;
        }
        int yycallStopReason = 256;
        int yycallStopCause = 5632;
        // Example: REMOTE_USER_OFFLINE gives reason 10496, so stopCall reports peerOnlineStatus 4
        // and the description becomes "Remote user was not online".
        if (reason == HangupReason.CALL_ALREADY_HANDLED) {
            yycallStopReason = 5120;
            yycallStopCause = 11008;
        } else if (reason == HangupReason.REMOTE_USER_OFFLINE) {
            yycallStopReason = 10496;
            yycallStopCause = 5632;
            mInternalCall.mCallDetails.mCallFail.mFailCode = yycallStopReason;
            mInternalCall.mCallDetails.mCallFail.mFailDesc = getCallFailDesc(mInternalCall.mCallDetails.mCallFail
                    .mFailCode);
        }
        if (mInternalCall.getState() == CallState.RINGING) {
            int answerType;
            if (mInternalCall.getCallType() == CallType.AUDIO_ONLY) {
                answerType = 0;
            } else {
                answerType = 2;
            }
            CallLet.answerCall(false, call.getCallId(), answerType);
            if (mStatSdkManager.callStat() != null) {
                mStatSdkManager.callStat().callPressAcceptOrReject = 2; // click hang off
            }
        }
        if (mStatSdkManager.callStat() != null) {
            mStatSdkManager.callStat().stopCallReason = yycallStopReason;
        }

        stopCall(mInternalCall.getCallId(), yycallStopCause);
        if (mInternalCall.getState() != CallState.TERMINATED) {
            // An outgoing call ended before it was established counts as CANCELED; every other
            // case counts as HUNG_UP, matching getCallEndCause for reason 256.
            if (mInternalCall.getState() != CallState.ESTABLISHED
                    && mInternalCall.getDirection() == CallDirection.OUTGOING) {
                mInternalCall.mCallDetails.mCallEndCause = CallDetails.CallEndCause.CANCELED;
            } else {
                mInternalCall.mCallDetails.mCallEndCause = CallDetails.CallEndCause.HUNG_UP;
            }
            mInternalCall.mCallDetails.mCallFail.mFailCode = yycallStopReason;
            mInternalCall.mCallDetails.mCallFail.mFailDesc = getCallFailDesc(mInternalCall.mCallDetails.mCallFail
                    .mFailCode);
            mInternalCall.setState(CallState.TERMINATED);
        }
    }

    ////////////////////////////////////// OnMediaSDKStatusListener////////////////////////////////////

    @Override
    public void onMSSDKStatusChange(boolean isAudio, int status, int event) {
        // Media status callback. The event codes are checked first (1, 2, 3, 10, 13, 14), and only
        // when none of them matches is the status code checked. Event 1 asks the call service for
        // a new media-server list, which comes back through handleRegetMSRes. Event 2 ends the
        // call with 4352 ("Local Recorder is unavailable"). Status 3 establishes the call, 4 moves
        // to RECONNECTING, 1 and 5 end the call, and 11, 12 and 13 raise video reconnect events.
        Log.v(TAG, "onMSSDKStatusChange isAudio:" + isAudio + ", status:" + status + ", event:" + event
                + ", callstate:" + mInternalCall.getState());
        if (mInternalCall.getState() == CallState.TERMINATED) {
            Log.e(TAG, "onMSSDKStatusChange return for state is Terminated");
            return;
        }
        if (event == 1) {// call center reget msList
            CallLet.regetMsList(mInternalCall.getSid(), mInternalCall.getCallId());
        } else if (event == 2) {
            if (mInternalCall.getState() != CallState.TERMINATED) {
                mStatSdkManager.callStat().stopCallReason = 4352;
                stopCallandNotifyOut(4352, 9472);
            }
        } else if (event == 3) {// for update join media server time
            mStatSdkManager.callStat().callLoginMSTime = (int) (SystemClock.elapsedRealtime()
                    - mStatSdkManager.mCallStartTime);
        } else if (event == 10) {
            if (mInternalCall.getState() != CallState.TERMINATED) {
                notifyCallListener(CALL_EVENT_FIRST_VIDEO_FRAME);
            }
        } else if (event == 13) { // video quality
            if (mInternalCall.getState() != CallState.TERMINATED) {
                notifyCallListener(CALL_EVENT_VIDEO_LOW_QUALITY);
            }
        } else if (event == 14) {
            if (mInternalCall.getState() != CallState.TERMINATED) {
                notifyCallListener(CALL_EVENT_VIDEO_NORMAL_QUALITY);
            }
        } else {
            if (status == 3) {// connect media success
                // Timed only while still 0, so only the first successful media connection of the
                // call is measured.
                if (mStatSdkManager.callStat().callFirstVoiceTime == 0) {
                    mStatSdkManager.callStat().callFirstVoiceTime = (int) (SystemClock.elapsedRealtime()
                            - mStatSdkManager.mCallStartTime);
                }

                if (mInternalCall.getState() == CallState.CONNECTING
                        || mInternalCall.getState() == CallState.RECONNECTING) {
                    mInternalCall.setState(CallState.ESTABLISHED);
                    notifyCallListener(CALL_EVENT_ESTABLISHED);
                }
            } else if (status == 4) {// network broken
                // Only an established call drops to RECONNECTING; a call still being set up keeps
                // its state.
                if (mInternalCall.getState() == CallState.ESTABLISHED) {
                    mInternalCall.setState(CallState.RECONNECTING);
                    notifyCallListener(CALL_EVENT_RECONNECTING);
                }
            } else if (status == 1) { // connect media fail
                if (mInternalCall.getState() != CallState.TERMINATED) {
                    mStatSdkManager.callStat().stopCallReason = 4096;
                    stopCallandNotifyOut(4096, 9216);
                }
            } else if (status == 5) {// reinvite failure
                if (mInternalCall.getState() != CallState.TERMINATED) {
                    mStatSdkManager.callStat().stopCallReason = 3840;
                    stopCallandNotifyOut(3840, 8960);
                }
            } else if (status == 12) { // try begin reinvite to re-listen
                if (mInternalCall.getState() != CallState.TERMINATED) {
                    notifyCallListener(CALL_EVENT_VIDEO_RECONNECTING);
                }
            } else if (status == 11) { // reinvite success and re-listen
                if (mInternalCall.getState() != CallState.TERMINATED) {
                    notifyCallListener(CALL_EVENT_VIDEO_RECONNECTED);
                }
            } else if (status == 13) {// reinvite to connect timeout
                if (mInternalCall.getState() != CallState.TERMINATED) {
                    notifyCallListener(CALL_EVENT_VIDEO_DISCONNECTED);
                }
            }
        }
    }

    /**
     * Media SDK bound for the current live call. A failed bind, or a false return from
     * CallLet.onUIStarted, returns silently and leaves the call where it is. Otherwise statistics
     * start for the call's direction, the keep-alive task begins, the Wi-Fi lock is taken and
     * media is marked bound. Any start-AV info that arrived earlier is replayed and then cleared.
     */
    @Override
    public void onMSSDKBound(boolean success, int ssrcId) {
        Log.v(TAG, "onMSSDKBound success = " + success + " SSrcId = " + ssrcId);
        if ((mInternalCall == null) || (mInternalCall.getCallId() != ssrcId)) {
            Log.v(TAG, "onCallInited but ssrcId(" + ssrcId + ") != mSsrcId("
                    + ((mInternalCall == null) ? -1 : mInternalCall.getCallId()) + ")");
            return;
        }
        if (mInternalCall.getState() == CallState.TERMINATED) {
            Log.e(TAG, "onMSSDKBound return for state is Terminated");
            return;
        }
        if (success == false) {
            Log.v(TAG, "onMSSDKBound success = false");
            return;
        }
        if (!CallLet.onUIStarted(ssrcId)) {
            Log.v(TAG, "CallLet.onUIStarted return false");
            return;
        }
        Log.v(TAG, "CallLet.onUIStarted");

        if (mInternalCall.getDirection() == CallDirection.INCOMING) {
            initIncoming();
        } else {
            initCallOut();
        }
        startCallAlive();

        lockWiFiAndCpu();
        // Marked bound before the replay, so any later start-AV goes straight to doHandleStartAV
        // instead of being stored.
        mMediaSdkManager.setMediaSDKBounded();
        PYYMediaServerInfo info = mInternalCall.getPYYMediaServerInfo();
        CallStartAVInfo avInfo = mInternalCall.getCallStartAVInfo();
        if (info != null && avInfo != null) {// start-AV info arrived before the media SDK was bound
            doHandleStartAV(avInfo, info);
            mInternalCall.setMediaSdkInfo(null, null);
        }
        notifyCallListener(CALL_EVENT_MEDIASDK_BOUND);
    }

    ////////////////////////////////////// Internal Methods////////////////////////////////////

    private void initIncoming() {
        // Callee statistics are logged as started right away, because the incoming info already
        // carries the sid; caller statistics wait for start-AV in doHandleStartAV.
        try {
            mStatSdkManager.initStat(true);
            mStatSdkManager.callStat().sid = mInternalCall.getSid();
            mStatSdkManager.callStat().peerNetType = (short) mMediaSdkManager.getPeerNetworkType();
            mStatSdkManager.logCallStart();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void initCallOut() {
        // Caller statistics are set up without logging start, since the sid is known only once
        // start-AV arrives.
        try {
            mStatSdkManager.initStat(false);
            mStatSdkManager.callStat().peerNetType = (short) mMediaSdkManager.getPeerNetworkType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Common local ending path. The end cause is computed before the state becomes TERMINATED,
     * then the call is stopped with the given service cause and listeners receive END. Callers set
     * statistics stopCallReason first, because stopCall reads it and sends the statistics.
     */
    private void stopCallandNotifyOut(int yyreason, int stopCallReason) {
        CallDetails.CallEndCause endCause = getCallEndCause(yyreason);
        mInternalCall.setState(CallState.TERMINATED);
        mInternalCall.mCallDetails.mCallEndCause = endCause;
        mInternalCall.mCallDetails.mCallFail.mFailCode = yyreason;
        mInternalCall.mCallDetails.mCallFail.mFailDesc = getCallFailDesc(yyreason);
        stopCall(mInternalCall.getCallId(), stopCallReason);
        notifyCallListener(CALL_EVENT_END);
    }

    /**
     * Reports connected only when linkd exists and connectState() returns 2; a null linkd or a
     * RemoteException leaves state 0 and gives false.
     */
    private boolean isLinkdConnected() {
        ILinkd linkd = YYGlobals.linkd();
        int state = 0;
        if (linkd != null) {
            try {
                state = linkd.connectState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state == 2;
    }

    /**
     * Tears down the current call; negative ids and ids other than the current call are ignored.
     * It sets the SDK to idle so call() can start again, stops the keep-alive and releases Wi-Fi.
     * Statistics are read from the media objects before unprepareMSSDK releases them. They are
     * then sent, the call is stopped at CallLet with the given reason, and the call object is
     * reset.
     */
    private void stopCall(int ssrcId, int reason) {
        if (ssrcId < 0) {
            Log.v(TAG, "stopCall but ssrcId < 0 maybe has been reset");
            return;
        }
        if (ssrcId != mInternalCall.getCallId()) {
            Log.v(TAG, "stopCall but ssrcId(" + ssrcId + ") != mSsrcId(" + mInternalCall.getCallId() + ")");
            return;
        }
        SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
        stopCallAlive();
        unlockWifiAndCpu();
        if (mMediaSdkManager.getYYMedia() != null && mMediaSdkManager.getYYMedia().IsServiceOK()
                && mStatSdkManager.callStat() != null) {
            mMediaSdkManager.getYYMedia().stopStatistics();
            mStatSdkManager.callStat().callBrokenCount = mMediaSdkManager.getYYMedia().getVoiceBrokenCount();
            mStatSdkManager.callStat().callBrokenTime = mMediaSdkManager.getYYMedia().getVoiceBrokenTime();
        }
        if (mMediaSdkManager.getYYVideo() != null) {
            if (mStatSdkManager.callStat() != null) {
                mStatSdkManager.callStat().videoDuration = mMediaSdkManager.getYYVideo().getVideoDuration();
            }
        }
        if (mStatSdkManager.callStat() != null) {
            mStatSdkManager.callStat().sid = mInternalCall.getSid();
            mStatSdkManager.callStat().isLinkdConnected = isLinkdConnected();
            mStatSdkManager.callStat().isNetworkAvailable = NetworkStatUtils.isNetworkAvailable(mContext);// check isnetworkavailable
            if (mInternalCall.getCallType() == CallType.AUDIO_ONLY) {
                mStatSdkManager.callStat().mediaType = 2;
            } else {
                mStatSdkManager.callStat().mediaType = 3;
            }
            // Total call time is recorded only when a positive start time was set.
            if (mStatSdkManager.mCallStartTime > 0) {
                mStatSdkManager.callStat().callAllTime = (int) (SystemClock.elapsedRealtime()
                        - mStatSdkManager.mCallStartTime);
            }

            // peerOnlineStatus follows the statistics reason: 10240 gives 8, 10496 or 10752 gives
            // 4, and anything else gives 1.
            int localReason = mStatSdkManager.callStat().stopCallReason;
            if (localReason == 10240) {
                mStatSdkManager.callStat().peerOnlineStatus = 8;
            } else if (localReason == 10496 || localReason == 10752) {
                mStatSdkManager.callStat().peerOnlineStatus = 4;
            } else {
                mStatSdkManager.callStat().peerOnlineStatus = 1;
            }
            // send the extra info in callStat
            Log.i(TAG, "[call-stat]sending~~");
            // Extra info key 200 carries the device model as bytes in the platform default
            // charset.
            mStatSdkManager.callStat().infoMap.put((short) 200, Build.MODEL.getBytes());
            mStatSdkManager.sendStat();
        }
        CallLet.stopCall(reason, ssrcId);
        mMediaSdkManager.unprepareMSSDK();
        mInternalCall.reset();
    }

    /**
     * Classifies a reason code, with unmatched codes giving UNKNOWN. Codes 256 and 5632 depend on
     * the current state and direction. An outgoing call that is not ESTABLISHED gives CANCELED; an
     * established call, or any incoming call, gives HUNG_UP. For this reason callers compute it
     * before setting TERMINATED.
     */
    private CallDetails.CallEndCause getCallEndCause(int yyCallReason) {
        CallDetails.CallEndCause endCause = CallDetails.CallEndCause.UNKNOWN;
        if (yyCallReason == 512
                || yyCallReason == 2048
                || yyCallReason == 2304
                || yyCallReason == 3840
                || yyCallReason == 1024
                || yyCallReason == 4096
                || yyCallReason == 4352
                || yyCallReason == 7424
                || yyCallReason == 8960
                || yyCallReason == 11264
                || yyCallReason == 9216
                || yyCallReason == 9472
                || yyCallReason == 10240
                || yyCallReason == 10496
                || yyCallReason == 10752) {
            endCause = CallDetails.CallEndCause.FAILURE;
        } else if (yyCallReason == 768
                || yyCallReason == 6144
                || yyCallReason == 6400
                || yyCallReason == 6656
                || yyCallReason == 6912
                || yyCallReason == 7168) {
            endCause = CallDetails.CallEndCause.BUSY;
        } else if (yyCallReason == 256 || yyCallReason == 5632) {
            if (mInternalCall.getState() != CallState.ESTABLISHED
                    && mInternalCall.getDirection() == CallDirection.OUTGOING) {
                endCause = CallDetails.CallEndCause.CANCELED;
            } else {
                endCause = CallDetails.CallEndCause.HUNG_UP;
            }
        } else if (yyCallReason == 8192
                || yyCallReason == 3072) {
            endCause = CallDetails.CallEndCause.NO_ANSWER;
        } else if (yyCallReason == 8704) {
            endCause = CallDetails.CallEndCause.DENIED;
        } else if (yyCallReason == 2560
                || yyCallReason == 2816
                || yyCallReason == 7680
                || yyCallReason == 7936
                || yyCallReason == 4864
                || yyCallReason == 9728) {
            endCause = CallDetails.CallEndCause.FAILURE;
        }
        return endCause;
    }

    /**
     * Text for a reason code, with "No Desc" for codes not listed, including 256 and 5632. The
     * text is stored as mFailDesc next to the numeric fail code.
     */
    private String getCallFailDesc(int yyCallReason) {
        String desc = "No Desc";
        if (yyCallReason == 512) {
            desc = "Network is unavailable";
        } else if (yyCallReason == 2048
                || yyCallReason == 2304) {
            desc = "Local Request Media Server fail";
        } else if (yyCallReason == 7424) {
            desc = "Remote Request Media Server fail";
        } else if (yyCallReason == 3840
                || yyCallReason == 1024
                || yyCallReason == 4096
                || yyCallReason == 8960
                || yyCallReason == 11264
                || yyCallReason == 9216) {
            desc = "Media connection was broken";
        } else if (yyCallReason == 4352) {
            desc = "Local Recorder is unavailable";
        } else if (yyCallReason == 9472) {
            desc = "Remote Recorder is unavailable";
        } else if (yyCallReason == 2560
                || yyCallReason == 2816
                || yyCallReason == 7680
                || yyCallReason == 7936
                || yyCallReason == 4864
                || yyCallReason == 9728) {
            desc = "No response from remote";
        } else if (yyCallReason == 10240) {
            desc = "Remote user was not registerd";
        } else if (yyCallReason == 10496) {
            desc = "Remote user was not online";
        } else if (yyCallReason == 10752) {
            desc = "Remote user query timeout";
        } else if (yyCallReason == 6144) {
            desc = "End for remote has a system call";
        } else if (yyCallReason == 768) {
            desc = "End for local has a system call";
        }
        return desc;
    }

    /**
     * Releases any lock held from an earlier bind before creating and acquiring a new one, so
     * repeated binds do not stack locks; exceptions are only printed.
     */
    private void lockWiFiAndCpu() {
        unlockWifiAndCpu();
        Log.v(TAG, "lockWiFiAndCpu");
        try {
            WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            mWifiLock = mWifiManager.createWifiLock("lorlator_wifilock");
            mWifiLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the lock and clears the field, so further calls do nothing until the next
     * lockWiFiAndCpu.
     */
    private void unlockWifiAndCpu() {
        Log.v(TAG, "unlockWifiAndCpu");
        if (mWifiLock != null) {
            mWifiLock.release();
            mWifiLock = null;
        }
    }

    /**
     * Sends this device's current network type to the peer, then updates media with it and the
     * last known peer type. It re-enables the peer-alive check only on an established call.
     */
    private void refreshNetworkType() {
        int myNetworkType = Utils.getMyNetworkType(mContext);
        int herNetworkType = mMediaSdkManager.getPeerNetworkType();
        Log.v(TAG, "refreshNetworkType myType:" + myNetworkType + ", hisType:" + herNetworkType);
        exchangeNetworkType(mInternalCall.getCallId(), myNetworkType);
        mMediaSdkManager.getYYMedia().updatePeersNetworkType(myNetworkType, herNetworkType);
        if ((mInternalCall != null) && (mInternalCall.getState() == CallState.ESTABLISHED)) {
            mMediaSdkManager.enablePeerAliveCheck();
        }
    }

    /**
     * Ignored when no call is live. ESTABLISHED and RECONNECTING calls always refresh the network
     * type, even when the network went away. A call still being set up refreshes when the network
     * is available and otherwise ends with 512 ("Network is unavailable", FAILURE) and cause 5376.
     * Example: an ALERTING call with isAvail false ends, while an ESTABLISHED one refreshes.
     */
    @Override
    public void onNetworkStateChanged(boolean isAvail) {
        Log.v(TAG, "onNetworkStateChanged available:" + isAvail);
        if ((mInternalCall == null) || (mInternalCall.getState() == CallState.TERMINATED)) {
            return;
        }
        if ((mInternalCall.getState() == CallState.ESTABLISHED) || (mInternalCall.getState() == CallState.RECONNECTING)
                || isAvail) {
            refreshNetworkType();
        } else {
            int yycallStopReason = 512;
            int yycallStopCause = 5376;
            mStatSdkManager.callStat().stopCallReason = yycallStopReason;
            stopCallandNotifyOut(yycallStopReason, yycallStopCause);
        }
    }

    @Override
    public void reqRemoteOpenVideo(Call call) {
        // The boolean returned by requestVideoStart is dropped, so a refusal for an audio-only
        // call or an id mismatch is only logged.
        requestVideoStart(call.getCallId());
    }

    @Override
    public void reqRemoteCloseVideo(Call call) {
        requestVideoStop(call.getCallId());
    }

    /**
     * Sends any key/value to the peer on the current call. On receipt, handleExchange treats
     * REQUEST_VIDEO_START, REQUEST_VIDEO_STOP and EXCHANGE_NEWORK_TYPE specially and passes any
     * other key to onCallExchangeInfo.
     */
    @Override
    public void exchangeInfo(Call call, String key, String value) {
        int ssrcId = call.getCallId();
        if ((mInternalCall == null) || (ssrcId != mInternalCall.getCallId())) {
            Log.v(TAG, "exchangeInfo but ssrcId(" + ssrcId + ") != mSsrcId("
                    + ((mInternalCall == null) ? -1 : mInternalCall.getCallId()) + ")");
            return;
        }
        CallLet.exChangeInfo(mInternalCall.getRemoteUid(), key, value, ssrcId);
    }
}
