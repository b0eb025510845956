/*
 * Tracks the state of a single voice call and forwards every signalling step to mShakeHands while
 * holding its monitor. On the outgoing path, startCall moves to PREPARE_CALL, onRequestChannelRes
 * to DAIL, onPAlertingNeedConfirm to ALERTING, and onStartCallRes to TALK or END. On the incoming
 * path, onStartCall moves to WAIT_REMOTE_CONFIRM, onStartCallConfirm to WAIT_UI_CONFIRM,
 * onUIStarted to RING, and answerCall to TALK or END. Outcomes are reported to CallManager and
 * timings are kept in CallStats. While a call is ringing, a repeating 3-second handler task ends
 * the call if no connection check has refreshed mLastCheckConnectionTs for more than 20 seconds.
 */
package com.yy.sdk.call;

import android.os.SystemClock;

import com.yy.sdk.SDKCache;
import com.yy.sdk.proto.call.PContractAck;
import com.yy.sdk.proto.call.PJoinChannelRes;
import com.yy.sdk.proto.call.PReGetMediaServerRes;
import com.yy.sdk.proto.call.PRequestChannel2Res;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CallSession {
	private static final String TAG = "lorlator-call";
	public static final String TAG_STATE = "call-state";

	/**
	 * Call states, which dumpCallState logs as plain numbers; IDLE and END both mean no live call
	 * to notifyUIEnd and the getCurCallSession getters.
	 */
	public static final int STATE_IDLE				= 1;
	public static final int STATE_CALLING_PREPARE_CALL 	= 2;
	public static final int STATE_CALLING_DAIL         	= 3;
	public static final int STATE_CALLING_ALERTING     	= 4;
	public static final int STATE_TALK                 	= 5;
	public static final int STATE_CALLED_WAIT_REMOTE_CONFIRM = 6;
	public static final int STATE_CALLED_WAIT_UI_CONFIRM 	 = 7;
	public static final int STATE_CALLED_RING 				 = 8;
	public static final int STATE_END 						 = 9;
	public static final int STATE_GROUP_TALK             = 10;
	
	/**
	 * Values of mDirection: startCall sets OUTGOING and onStartCall sets INCOMING, and only
	 * OUTGOING sessions send periodic connection checks.
	 */
	public static final int INCOMING = 1;
	public static final int OUTGOING = 2;
	
	// connnect alive check interval.
	private static final int CHECKCONNECTION_INTERVAL = 3 * 1000;
	// last check connection timestamp.
	private AtomicInteger mLastCheckConnectionTs = new AtomicInteger();
	// the max connection inactive interval, 20 seconds.
	private static final int MAX_CHECKCONNECTION_VALUE = 20 * 1000;
	
	/**
	 * The helper objects are created once in the constructor; mShakeHands also serves as the lock
	 * that orders signalling and state changes.
	 */
	CallStats mCallStats = null;
	CallUserInfo mUserInfo = null;
	CallShakeHands mShakeHands = null;
	CallQualityAssurance mQualityAssurance = null;
	CallManager mVCMgr = null;

	SDKState mSdkState;
	
	boolean mIsGroupCall = false;
	
	/**
	 * Passing true forces the state back to IDLE; passing false leaves the state unchanged.
	 */
	public void setIsGroupCall(boolean isGroupCall) {
		mIsGroupCall = isGroupCall;
		if (isGroupCall) {
			mState = STATE_IDLE;
		}
	}
	
	public boolean isGroupCall() {
		return mIsGroupCall;
	}
	
	/**
	 * The current state; a few writes happen outside the mShakeHands lock, so reads of it are not
	 * all ordered by that lock.
	 */
	int mState = STATE_IDLE;
	int mDirection = OUTGOING;
	/**
	 * Request id; onJoinChannelRes sets it to -1 once the join succeeds.
	 */
	int mReqId = 0;
	int mForwardToUserSeqId = 0;
	int mSid = 0;
	
	/**
	 * user must be non-null, because CallStats is built from user.mUid and user.mTargetUid.
	 */
	public CallSession(CallManager mgr, CallUserInfo user, int reqid, SDKState inSdkState) {
		mReqId = reqid;
		mVCMgr = mgr;
		mUserInfo = user;
		mSid = mUserInfo != null ? mUserInfo.mSid : 0;
		mShakeHands = new CallShakeHands(this);
		mQualityAssurance = new CallQualityAssurance(this);
		mCallStats = new CallStats(user.mUid, user.mTargetUid);
		mSdkState = inSdkState;
	}

	public int getDirection() {
		return mDirection;
	}
	
	/**
	 * Reports the end at most once: after the first call the state is END, so later calls, or
	 * calls made while IDLE, return without notifying.
	 */
	public void notifyUIEnd(int endReason) {
		if (mState == STATE_END || mState == STATE_IDLE) {
			return;
		}		
		mVCMgr.notifyCallEnd(endReason, mUserInfo.mTargetUid, mUserInfo.mSSrcId);
		mState = STATE_END;
	}
	
	/**
	 * The state is set inside the lock before the request is sent, so onRequestChannelRes, which
	 * takes the same lock, sees PREPARE_CALL.
	 */
	public void startCall() {
		Log.v(TAG, "startCall");
		synchronized (mShakeHands) {
			mState = STATE_CALLING_PREPARE_CALL;
			mShakeHands.sendRequestChannel(mUserInfo);
		}
		
		// For an outgoing call, the begin time and the channel request time are the same instant.
		mCallStats.mBeginTime = SystemClock.elapsedRealtime();	
		mCallStats.mChannelReqTs = mCallStats.mBeginTime;
		mCallStats.mErrReason = 5632;
		mDirection = OUTGOING;
		
		dumpCallState("startCall ");
	}

	/**
	 * Stopping the timer and releasing quality assurance happen before the IDLE check, so they run
	 * even when there is no call to stop.
	 */
	public synchronized void stopCall(int endReason, int stopCallType) {
		Log.v(TAG, "stopCall");
		
		stopConnectAliveTimer();
		
		release();
		
		if (mState == STATE_IDLE) {
			Log.i(TAG, "stopCall mState == STATE_IDLE return");
			return;
		}
		
		synchronized (mShakeHands) {
			// No stop message is sent from END or PREPARE_CALL, but leaving the channel is always
			// sent.
			if (mState != STATE_END && mState != STATE_CALLING_PREPARE_CALL) {
				mShakeHands.sendStopCall(endReason, stopCallType);
			}
			
			mShakeHands.sendPLeaveChannel();
			
			if (mState == STATE_CALLING_DAIL) {
				sendMissCallMessage();
			}
			
			mState = STATE_IDLE;
		}
		
		mCallStats.mEndTime = SystemClock.elapsedRealtime();
		mCallStats.mErrReason = endReason;
		
		dumpCallState("stopCall ");
	}
	
	/**
	 * The timer is stopped first because answering ends the ringing phase; accepting moves to TALK
	 * and rejecting moves to END.
	 */
	public void answerCall(boolean accept, int callType) {
		Log.v(TAG, "answerCall");
		
		stopConnectAliveTimer();
		
		synchronized (mShakeHands) {
			mShakeHands.answerCall(accept, callType);
			if (accept) {
				mState = STATE_TALK;
			} else {
				mState = STATE_END;
			}
		}
		
		dumpCallState("answerCall ");
	}
	
	public void exChangeInfo(int scrUid, Map<Integer, String> otherInfo) {
		Log.v(TAG, "exChangeInfo");
		synchronized (mShakeHands) {
			mShakeHands.exChangeInfo(scrUid, otherInfo);
		}
		
		dumpCallState("exChangeInfo ");
	}
	
	public void sendJoinChannel() {
		Log.v(TAG, "sendJoinChannel");
		synchronized (mShakeHands) {
			mShakeHands.sendJoinChannel(mUserInfo);
		}
		
		dumpCallState("sendJoinChannel ");
	}
	
	public void sendLeaveChannel() {
		Log.v(TAG, "sendLeaveChannel");
		synchronized (mShakeHands) {
			mShakeHands.sendPLeaveChannel();
			mCallStats.mEndTime = SystemClock.elapsedRealtime();
		}
		
		dumpCallState("sendLeaveChannel ");
	}
	
	public void sendRegetMSList() {
		Log.v(TAG, "sendRegetMS");
		synchronized (mShakeHands) {
			mShakeHands.sendRegetMSList();
		}
		
		dumpCallState("sendRegetMSList ");
	}
	
	public void onRegetMSListRes(PReGetMediaServerRes reGetMsRes) {
		Log.v(TAG, "onRegetMSListRes");
		synchronized (mShakeHands) {
			mShakeHands.onRegetMSListRes(reGetMsRes);
		}
		
		dumpCallState("onRegetMSListRes ");
	}
	
	/**
	 * The UI is notified before the ack goes back to the sender.
	 */
	public void onExChangeInfo(int srcUid, Map<Integer, String> otherInfo) {
		Log.v(TAG, "onExChangeInfo");
		mVCMgr.notifyCallExchange(srcUid, otherInfo, mUserInfo.mSSrcId);

		synchronized (mShakeHands) {
			mShakeHands.exChangeInfoAck(srcUid);
		}

		dumpCallState("onExChangeInfo ");
	}
	
	public void onExChangeInfoAck(int srcUid) {
		Log.v(TAG, "onExChangeInfoAck");
		synchronized (mShakeHands) {
			mShakeHands.onExChangeInfoAck(srcUid);
		}
		dumpCallState("onExChangeInfoAck ");
	}
	
	/**
	 * Refreshes the timestamp that doCheckConnectAlive compares against, then replies to the peer.
	 */
	public void onCheckConnection() {
		mLastCheckConnectionTs.set((int)SystemClock.elapsedRealtime());
		sendCheckConnectionAck();
		dumpCallState("onCheckConnection ");
	}
		
	public void onCheckConnectionAck() {
		mLastCheckConnectionTs.set((int)SystemClock.elapsedRealtime());		
		dumpCallState("onCheckConnectionAck ");
	}
	
	/**
	 * Maps rescode to an end reason: 1 gives 10496, 3 gives 10752, and any other value, for
	 * example 2, gives 10240.
	 */
	public void onPCSForwardToUseAck(short rescode) {
		Log.v(TAG, "onPCSForwardToUseAck rescode=" + rescode);
		release();
		int endReason = 10240;
		if (rescode == 1) {
			endReason = 10496;
		} else if (rescode == 3) {
			endReason = 10752;
		}
		notifyUIEnd(endReason);
		
		dumpCallState("onPCSForwardToUseAck ");
	}
	
	public void startAVServer() {
		Log.v(TAG, "startAVServer");
		mVCMgr.startAVServer(mUserInfo, this);
		
		dumpCallState("startAVServer ");
	}

	/**
	 * If the call is still waiting for remote confirm, no UI has been shown yet, so an
	 * incoming-call entry is shown and the session goes idle directly instead of calling
	 * notifyUIEnd.
	 */
	public void onStopCall(int scrUid, int endReason) {
		Log.v(TAG, "onStopCall remoteUid:" + scrUid);
		stopConnectAliveTimer();
		
		release();
		
		mShakeHands.sendStopCallAck(mSid, mUserInfo.mUid, scrUid);
		mCallStats.mEndTime = SystemClock.elapsedRealtime();
		mCallStats.mErrReason = endReason; 
		if (mState == STATE_CALLED_WAIT_REMOTE_CONFIRM) {		
			mVCMgr.showIncomingCall(0, mUserInfo.mTargetUid, 0, 2,
					mUserInfo.mInitCallType, 0, 0, 0, 0, mUserInfo.mDSrcId, 0, "", 1);
			
			mState = STATE_IDLE;
			
			mSdkState.setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
		} else {
			notifyUIEnd(endReason);
		}
		
		dumpCallState("onStopCall ");
	}
	
	/**
	 * Only the move from WAIT_UI_CONFIRM to RING takes effect; it also resets the begin time so
	 * the call's duration counts from ringing.
	 */
	public void onUIStarted() {
		Log.v(TAG, "onUIStarted");
		if (mState == STATE_CALLED_WAIT_UI_CONFIRM) {
			mState = STATE_CALLED_RING;
			
			mCallStats.mBeginTime = SystemClock.elapsedRealtime();
			mCallStats.mErrReason = 5632;
		}
		
		dumpCallState("onUIStarted ");
	}
	
	public void onStartCall() {
		Log.v(TAG, "onStartCall");
		
		// Removes any pending check before a new one may be posted, so only one check cycle runs
		// at a time.
		stopConnectAliveTimer();
		
		mVCMgr.updateNetworkInfo();
		synchronized (mShakeHands) {
			mState = STATE_CALLED_WAIT_REMOTE_CONFIRM;
			mDirection = INCOMING;
			mShakeHands.sendPAlerting();
		}
		
		mCallStats.mBeginTime = SystemClock.elapsedRealtime();
		// Resets the timestamp so the first check, 3 seconds later, does not measure from an older
		// value.
		mLastCheckConnectionTs.set((int)SystemClock.elapsedRealtime());
		// The alive timer only runs for remote platforms 1 and 2.
		if (mUserInfo.mPlatform == 1 || 
				mUserInfo.mPlatform == 2) {
			startConnectAliveTimer();
		}
		
		dumpCallState("onStartCall ");
	}
	
	public void onStartCallConfirm(int scrUid) {
		Log.v(TAG, "onStartCallConfirm");
		synchronized (mShakeHands) {
			mLastCheckConnectionTs.set((int)SystemClock.elapsedRealtime());
			mState = STATE_CALLED_WAIT_UI_CONFIRM;
			mShakeHands.onPStartCallConfirm(scrUid);
			
			mVCMgr.notifyCallArrive(mUserInfo.mTargetUid, mUserInfo.mUid, mUserInfo);
		}
		
		dumpCallState("onStartCallConfirm ");
	}
	
	public void onStartCallConfirmAck(int srcUid) {
		Log.v(TAG, "onStartCallConfirmAck");
		synchronized (mShakeHands) {
			mLastCheckConnectionTs.set((int)SystemClock.elapsedRealtime());			
			mShakeHands.onPStartCallConfirmAck(srcUid);
		}	
		
		dumpCallState("onStartCallConfirmAck ");
	}
	
	/**
	 * Here the state goes to IDLE after the lock is released.
	 */
	public void onInvaildStartCall(int reason) {		
		synchronized (mShakeHands) {
			mShakeHands.onInvaildStartCall(reason);
			mQualityAssurance.release();
		}
		mState = STATE_IDLE;
		
		dumpCallState("onInvaildStartCall ");
	}
	
	public void onStartCallRes(int scrUid, boolean accept, int reason) {
		Log.v(TAG, "onStartCallRes");
		
		stopConnectAliveTimer();
		
		synchronized (mShakeHands) {
			mShakeHands.onPStartCallRes(scrUid, accept, reason);
			
			mCallStats.mAccept = accept;
			
			// On a reject, the stored error becomes 8704 whatever the reason is, while the remote
			// reason is passed to the UI.
			if (!accept) {
				mCallStats.mEndTime = SystemClock.elapsedRealtime();
				mCallStats.mErrReason = 8704;
				mCallStats.mAccept = false;

				mVCMgr.notifyCallReject(reason, scrUid, mUserInfo.mSSrcId);
				mState = STATE_END;
			} else {
				mState = STATE_TALK;		
				mVCMgr.notifyCallAccept(mUserInfo, scrUid);
			}	
		}
		dumpCallState("onStartCallRes ");
	}
	
	/**
	 * Unlike a reject, a refusal stores the remote reason itself as the error.
	 */
	public void onStartCallRefused(int scrUid, int reason) {
		Log.v(TAG, "onStartCallRefused");
		
		stopConnectAliveTimer();
		
		synchronized (mShakeHands) {
			mShakeHands.onPStartCallRefused(scrUid, reason);
			mCallStats.mEndTime = SystemClock.elapsedRealtime();
			mCallStats.mErrReason = reason;
			mCallStats.mAccept = false;
			
			mVCMgr.notifyCallReject(reason, scrUid, mUserInfo.mSSrcId);
			mState = STATE_END;
		}
		dumpCallState("onStartCallRes ");
	}
	
	public void onStartCallAck() {
		synchronized (mShakeHands) {
			mShakeHands.onStartCallAck();
		}
		dumpCallState("onStartCallAck ");
	}
	
	public void onPAlertingNeedConfirm(int scrUid) {
		Log.v(TAG, "onPAlertingNeedConfirm uid:" + scrUid + ", remote platform:" + mUserInfo.mPlatform);
		
		// The timer is stopped and then restarted, so the 20-second window starts again from this
		// alert.
		stopConnectAliveTimer();
		
		synchronized (mShakeHands) {
			mLastCheckConnectionTs.set((int)SystemClock.elapsedRealtime());
			
			if (mUserInfo.mPlatform == 1 || 
					mUserInfo.mPlatform == 2) {
				startConnectAliveTimer();
			}
			
			mState = STATE_CALLING_ALERTING;
			mShakeHands.onPAlertingNeedConfirm(scrUid);
			mVCMgr.notifyCallAlerting(scrUid, mUserInfo);
		}
		dumpCallState("onPAlertingNeedConfirm ");
	}
	
	/**
	 * If mShakeHands accepts the response, the state moves to DAIL; otherwise the UI is ended with
	 * reason 2048.
	 */
	public void onRequestChannelRes(PRequestChannel2Res reqChRes) {
		Log.v(TAG, "onRequestChannelRes");
		
		mCallStats.mChannelResTs = SystemClock.elapsedRealtime();
		
		synchronized (mShakeHands) {
			if (mShakeHands.onRequestChannelRes(reqChRes)) {
				mState = STATE_CALLING_DAIL;
			} else {
				notifyUIEnd(2048);
			}
		}
		
		dumpCallState("onRequestChannelRes ");
	}
	
	public void onJoinChannelRes(PJoinChannelRes joinChRes) {
		Log.v(TAG, "onJoinChannelRes");
		mCallStats.mChannelResTs = SystemClock.elapsedRealtime();
		
		synchronized (mShakeHands) {
			// On failure, a stop is sent to the target and the UI is ended with 2304.
			if (!mShakeHands.onJoinChannelRes(joinChRes)) {				
				mShakeHands.sendStopCall(7424, 512, mUserInfo.mTargetUid);
				notifyUIEnd(2304);
			} else {
				mReqId = -1;
			}
		}
		
		dumpCallState("onJoinChannelRes ");
	}

	public void onPContractAck(PContractAck ack) {
		Log.v(TAG, "onPContractAck");
		synchronized (mShakeHands) {
			mShakeHands.onPContractAck(ack);
		}
		
		dumpCallState("onPContractAck ");
	}
	
	public void onCallMsgAckTimeout(int uri) {
		Log.v(TAG, "onCallMsgAckTimeout");
		// Of all ack timeouts, only uri 6088 forces a reconnect.
		if (uri == 6088) { // force to reconnet linkd.
			mVCMgr.forceReconnectLinkd();
		}
	}
	
	/**
	 * Both end reasons come from the quality-assurance timer mapping: remote for the stop message,
	 * local for the UI.
	 */
	public void onCallMsgTimeOut(int uri) {
		Log.i(TAG, "OnCallMsgTimeOut reqUri:" + uri + ", mTargetUid:" + mUserInfo.mTargetUid
				+ ", mTargetUserName:" + mUserInfo.mTargetUserName);
		int remoteEndReason = mQualityAssurance.getCallEndReasonByTimer(uri, false); // remote end reason.
		int localEndReason =  mQualityAssurance.getCallEndReasonByTimer(uri, true);

		// Uri 6344 only releases quality assurance: no stop is sent and the UI is not told.
		if (uri == 6344) {
			release();
		} else {			
			synchronized (mShakeHands) {
				if (mState != STATE_CALLING_PREPARE_CALL && mState != STATE_IDLE && mState != STATE_END) {
					mShakeHands.sendStopCall(remoteEndReason, 512, mUserInfo.mTargetUid);
				}
			}
			
			if (mState == STATE_CALLING_DAIL) {
				sendMissCallMessage();
			}

			if (mState == STATE_CALLED_WAIT_REMOTE_CONFIRM) {		
				mVCMgr.showIncomingCall(0, mUserInfo.mTargetUid, 0, 2,
						mUserInfo.mInitCallType, 0, 0, 0, 0, mUserInfo.mDSrcId, 0, "", 1);
				mState = STATE_IDLE;
			}  else {
				notifyUIEnd(localEndReason);
			}
			
		}

		// The SDK call state is set to idle on every path, including uri 6344.
		mSdkState.setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
		
		dumpCallState("onCallMsgTimeOut ");			
	}
	
	private void sendMissCallMessage() {
		if (mUserInfo !=  null && mUserInfo.mRemoteIsBuddy) {
		}
	}
	
	/**
	 * Returns 4864 for the local side and 9728 for the remote side.
	 */
	private int getCheckConnectTimeoutReason(boolean isLocalRes) {
		int reason = 9728;
		if (isLocalRes) {
			reason = 4864;
		}
		return reason;
	}
	
	private void doCheckConnectAlive() {
		Log.v(TAG, "doCheckConnectAlive");
		int curTs = (int)SystemClock.elapsedRealtime();
		// For example, with a last check at 1000 ms and a current time of 22000 ms, the difference
		// of 21000 exceeds 20000 and the call times out; a difference of exactly 20000 does not.
		if (curTs - mLastCheckConnectionTs.get() > MAX_CHECKCONNECTION_VALUE) {
			Log.e(TAG, "doCheckConnectAlive timeout");
			int localEndReason = getCheckConnectTimeoutReason(true);
			int remoteEndReason = getCheckConnectTimeoutReason(false);
			synchronized (mShakeHands) {
				mShakeHands.sendStopCall(remoteEndReason, 512, mUserInfo.mTargetUid);
			}
			
			// Same split as onStopCall, but this path also tells CallManager the call is idle.
			if (mState == STATE_CALLED_WAIT_REMOTE_CONFIRM) {		
				mVCMgr.showIncomingCall(0, mUserInfo.mTargetUid, 0, 2,
						mUserInfo.mInitCallType, 0, 0, 0, 0, mUserInfo.mDSrcId, 0, "", 1);
				mVCMgr.notifyCallIdle(mUserInfo.mSSrcId, false);
				mState = STATE_IDLE;
			} else {
				notifyUIEnd(localEndReason);
			}	
		}
	}
	
	/**
	 * The timer methods take no session lock (the Handler is thread-safe): stopCall holds that lock
	 * while it waits for mShakeHands, and onPAlertingNeedConfirm arms the timer holding mShakeHands.
	 */
	public void startConnectAliveTimer() {
		Log.v(TAG, "startConnectAliveTimer");		
		// Each call posts one delayed run; the run reposts itself, so this drives the whole check
		// cycle.
		Daemon.handler().postDelayed(mCheckConnectAlive, CHECKCONNECTION_INTERVAL);		
	}
	
	public void stopConnectAliveTimer() {
		Log.v(TAG, "stopConnectAliveTimer");
		// Removes every pending post of mCheckConnectAlive from the shared handler.
		Daemon.handler().removeCallbacks(mCheckConnectAlive);
	}
	
	public void sendCheckConnection() {
		Log.v(TAG, "sendCheckUserConnection ToUid=" + mUserInfo.mTargetUid);
		synchronized (mShakeHands) {
			mShakeHands.sendCheckConnection(mUserInfo.mTargetUid);
		}
		dumpCallState("sendCheckConnection ");
	}
	
	public void sendCheckConnectionAck() {
		Log.v(TAG, "sendCheckConnectionAck ToUid=" + mUserInfo.mTargetUid);
		synchronized (mShakeHands) {
			mShakeHands.sendCheckConnectionAck(mUserInfo.mTargetUid);
		}
		dumpCallState("sendCheckConnectionAck ");
	}
	
	public void onLinkdConnected() {
		Log.v(TAG, "onLinkdConnected.");
		synchronized (mShakeHands) {
			// The ack retry count is reset only while dialing.
			if (mState == STATE_CALLING_DAIL) {
				mShakeHands.resetAckCheckTimes();
			}
		}
		dumpCallState("sendCheckConnectionAck ");		
	}
	
	/**
	 * Runs every 3 seconds: it clears pending posts, stops in END, IDLE or TALK, and otherwise
	 * checks liveness and reposts. If doCheckConnectAlive ends the call, the reposted run then
	 * exits at the state check.
	 */
	Runnable mCheckConnectAlive = new Runnable() {
		@Override
		public void run()
		{
			stopConnectAliveTimer();
			if (mState == STATE_END || mState == STATE_IDLE || mState == STATE_TALK){
				return;
			}
			
			doCheckConnectAlive();
			startConnectAliveTimer();
			// Only the caller sends checks; the callee answers them in onCheckConnection.
			if (mDirection == OUTGOING) {
				sendCheckConnection();
			}
		}
	};
		
	/**
	 * Releases only the quality-assurance helper; the call state is left unchanged.
	 */
	public void release() {
		Log.d(TAG, "release");
		mQualityAssurance.release();
	}
	
	public int getReqId() {
		return mReqId;
	}

	public void setReqId(int reqid) {
		mReqId = reqid;
	}

	public int getForwardToUserSeqId() {
		return mForwardToUserSeqId;
	}

	public void setForwardToUserSeqId(int id) {
		mForwardToUserSeqId = id;
	}

	public int getSid() {
		return mSid;
	}

	public void setSid(int sid) {
		mSid = sid;
	}
	
	public CallStats getCallStats() {
		return mCallStats;
	}
	
	public int getCallSessionState() {
	    return mState;
	}
	
	/**
	 * Returns 0 when there is no live call or no user info; the two getters below follow the same
	 * rule.
	 */
	public int getCurCallSessionTargetUid() {
	    return (mState != STATE_END && mState != STATE_IDLE && mUserInfo != null)? mUserInfo.mTargetUid : 0;
	}
	
	public int getCurCallSessionSsrcId() {
	    return (mState != STATE_END && mState != STATE_IDLE && mUserInfo != null)? mUserInfo.mSSrcId : 0;
	}
	
	public int getCurCallSessionDsrcId() {
        return (mState != STATE_END && mState != STATE_IDLE && mUserInfo != null) ? mUserInfo.mDSrcId : 0;
    }
	
	/**
	 * Masking with 0xFFFFFFFFL logs the ints as unsigned values; for example, an id of -1 prints
	 * as 4294967295.
	 */
	public void dumpCallState(String funName) {
		Log.i(TAG_STATE, funName +  "mState=" + mState + " mSid=" + (mSid & 0xFFFFFFFFL) + " mSSrcId=" +
	        (mUserInfo.mSSrcId & 0xFFFFFFFFL) + " isGroup=" + mIsGroupCall);
	}
}
