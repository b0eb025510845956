/*
 * Routes call-signalling messages to per-uri handlers; the messages arrive as linkd forwards, as
 * direct user messages or as base64 push payloads. Each handler unmarshals a protocol object and
 * checks it against the current CallSession held by mVCMgr, using the manager or session state,
 * the sid, the source ids or the request id. If the message matches, the handler passes it to that
 * session. The constructor calls init, so the handler map and the duplicate cleaner exist before
 * any receive method runs. An incoming start call either becomes the new current session or is
 * turned into a throwaway session and a missed-call notification.
 */
package com.yy.sdk.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.yy.sdk.SDKCache;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.proto.DuplicateCleaner;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.call.PAlerting;
import com.yy.sdk.proto.call.PCheckConnection;
import com.yy.sdk.proto.call.PCheckConnectionAck;
import com.yy.sdk.proto.call.PContractAck;
import com.yy.sdk.proto.call.PExChangeInfo;
import com.yy.sdk.proto.call.PExChangeInfoAck;
import com.yy.sdk.proto.call.PJoinChannelRes;
import com.yy.sdk.proto.call.PLeaveChannelRes;
import com.yy.sdk.proto.call.PPushStartCall;
import com.yy.sdk.proto.call.PReGetMediaServerRes;
import com.yy.sdk.proto.call.PRequestChannel2Res;
import com.yy.sdk.proto.call.PStartCall;
import com.yy.sdk.proto.call.PStartCallAck;
import com.yy.sdk.proto.call.PStartCallConfirm;
import com.yy.sdk.proto.call.PStartCallConfirmAck;
import com.yy.sdk.proto.call.PStartCallRefused;
import com.yy.sdk.proto.call.PStartCallRes;
import com.yy.sdk.proto.call.PStopCall;
import com.yy.sdk.proto.call.PStopCallAck;
import com.yy.sdk.proto.call.PeerInfo;
import com.yy.sdk.proto.linkd.PCS_ForwardToPeer;
import com.yy.sdk.proto.linkd.PCS_ForwardToPeerRes;
import com.yy.sdk.proto.linkd.PCS_ForwardToUser;
import com.yy.sdk.proto.linkd.PCS_ForwardToUserAck;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;
import com.yy.sdk.util.YYDebug;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Keys handlers by inner message uri; outer forward uris (2340, 2596, 512292, 512804) are
 * unwrapped in onRecvLinkdMsg before lookup.
 */
public class CallMsgHandler {
	private static final String TAG = "lorlator-call";
	/**
	 * Filled only by init; onRecvLinkdMsg also uses containsKey on it to decide whether a
	 * forwarded payload belongs to call signalling at all.
	 */
	Map<Integer, OnCallMsgHandle> mCallMsgHandlerMap = new HashMap<Integer, OnCallMsgHandle>();

	/**
	 * in is positioned at the start of the inner message; relasName is the sender name only on
	 * 512292 forwards and "" otherwise; seq is the forward sequence id, the push seqId, or -1 from
	 * onRecvUserMsg.
	 */
	interface OnCallMsgHandle {
		void onMessageHandle(ByteBuffer in, String relasName, int seq);
	}
	
	/**
	 * Passes a channel response to the current session only when the manager's call state is 2 and
	 * the response's request id matches the session's.
	 */
	class RequestChannel2ResHandler implements OnCallMsgHandle {
		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "RequestChannel2ResHandler");
			
			PRequestChannel2Res req2Res = new PRequestChannel2Res();
			// Every handler returns on InvalidProtocolData, so a malformed payload is dropped with
			// only a stack trace and no state change.
			try {
				req2Res.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			Log.v(TAG, "req2Res ==> " + req2Res.toString());
			YYDebug.logfile("yymobilesdk-callinfo", "###### RequestChannel2ResHandler state = " + mVCMgr.getCallState());
			// Responses in any other state are logged and dropped; matching mReqId ties the reply
			// to the request this session sent, so a late reply to an older request is ignored.
			if (mVCMgr.getCallState() == 2) {
				CallSession target = mVCMgr.getCurCallSession();
				if (req2Res.mReqId == target.getReqId()) {
					YYDebug.logfile("yymobilesdk-callinfo", "###### RequestChannel2ResHandler confirm reqId ");
					target.onRequestChannelRes(req2Res);
				} else {
					Log.e(TAG, "RequestChannel2ResHandler error req2Res.mReqId=" + req2Res.mReqId + ", target.getReqId()=" + target.getReqId());
				}
			} else {
				Log.e(TAG, "RequestChannel2ResHandler error callstate=" + mVCMgr.getCallState());
			}
		}
	}

	/**
	 * Accepts join responses only in manager call states 7, 8, 5 or 10, then requires a current
	 * session and a matching request id.
	 */
	class JoinChannel2ResHandler implements OnCallMsgHandle {
		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "JoinChannel2ResHandler");
			
			PJoinChannelRes join2Res = new PJoinChannelRes();
			try {
				join2Res.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			Log.v(TAG, "join2Res ==> " + join2Res.toString());
			if ((mVCMgr.getCallState() != 7) &&
					(mVCMgr.getCallState() != 8) &&
					(mVCMgr.getCallState() != 5) &&
					(mVCMgr.getCallState() != 10)) {
				Log.v(TAG, "CallSession return for state not correct ==> " + "state = " + mVCMgr.getCallState());
			} else {
				CallSession target = mVCMgr.getCurCallSession();
				// The state check alone does not guarantee a session, so a null session ends
				// handling here.
				if (target == null) {
					Log.v(TAG, "JoinChannel2ResHandler return for target == null");
					return;
				}
				
				if (join2Res.mReqId == target.getReqId()) {
					YYDebug.logfile("yymobilesdk-callinfo", "###### JoinChannel2ResHandler confirm reqId ");
					target.onJoinChannelRes(join2Res);
				} else {
					Log.e(TAG, "JoinChannel2ResHandler error join2Res.mReqId=" + join2Res.mReqId + ", target.getReqId()=" + target.getReqId());
				}
			}
		}
	}

	/**
	 * Only logs the leave response; no session is touched.
	 */
	class LeaveChannelResHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "LeaveChannelResHandler");
			
			PLeaveChannelRes leaveRes = new PLeaveChannelRes();
			try {
				leaveRes.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			// Masking with 0xffffffffL prints the int fields as unsigned, e.g. an mSid of -1 is
			// logged as 4294967295.
			Log.i(TAG, "onLeaveChannelRes leaveRes uid:" + (leaveRes.mUid & 0xffffffffL) + " mSid:" + (leaveRes.mSid & 0xffffffffL) + " mReqid:" + (leaveRes.mReqid & 0xffffffffL));

		}

	}

	/**
	 * Handles an incoming start call: it rejects sid 0, then reports a busy system phone or busy
	 * SDK as a missed call, and otherwise marks the SDK as having an incoming call and creates the
	 * new session.
	 */
	class OnStartCallHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "OnStartCallHandler");
			
			PStartCall startcall = new PStartCall();
			// Forces little-endian reading whatever order the caller gave the buffer, since
			// onRecvUserMsg passes its buffer through unchanged.
			in.order(ByteOrder.LITTLE_ENDIAN);
			try {
				startcall.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			// A zero sid is rejected before any state or session is created, so no missed-call
			// notice is produced for it.
			if (startcall.mSid == 0) {
				Log.e(TAG, "startcall.mSid == 0");
				return;
			}
			YYDebug.logfile("yymobilesdk-callinfo", "###### OnStartCallHandler ");
			// A busy system phone takes priority over the SDK busy check and always uses end
			// reason 0x1800.
			if (Utils.isSysPhoneIdle(mContext) == false) {
				Log.e(TAG, "OnStartCallHandler SysPhoneCall busy");
				
				handleInvaildStartCall(startcall, 0x1800, relasName);
				return;
			}
			
			// End reason selection: the default is 0x1B00. In a 1v1 callout or incoming state with
			// a current session, session state 5 gives 0x1C00; otherwise direction 1 gives 0x1A00,
			// and anything else keeps 0x1B00. A 1v1 state with no session keeps 0x1B00. Any other
			// busy SDK state gives 0x1900.
			if(mSdkState.isSdkBusy()){
				int endReason = 0x1B00;
				SDKCache.SDK_CALL_STATE state = SDKCache.SDK_CALL_STATE.fromInt(mSdkState.getSdkCallState());
				Log.error(TAG,  this, "1v1 incoming, state = " + state);
				if(state == SDKCache.SDK_CALL_STATE.SDK_1V1_CALLOUT || state == SDKCache.SDK_CALL_STATE.SDK_1V1_INCOMING){
					// is 1v1 busy
					CallSession session = mVCMgr.getCurCallSession();
					if(session != null){
						if(session.getCallSessionState() == 5){
							endReason = 0x1C00;
						}else if(session.getDirection() == 1){
							endReason = 0x1A00;
						}
					}else{
						Log.info(TAG, this, "session invalid.");
					}
				}else{
					// is meeting busy
					endReason = 0x1900;
				}
				handleInvaildStartCall(startcall, endReason, relasName);
			}else{	
				// The call state is set before the session is built, so a second start call
				// arriving during setup sees the SDK as busy.
				mSdkState.setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_1V1_INCOMING);
				handleVaildPStartCall(startcall, relasName);			
			}
		}

	}
	
	/**
	 * 处理无效的StartCall消息(userInfo设置已知的量，然后触发未接来电通知)
	 */
	private void handleInVaildStartCall(ByteBuffer in, String relasName) {
		// Used by onRecvLinkdMsg when a start call's sequence number is rejected. It unmarshals
		// the raw payload itself, then either ignores it as a repeat of the current call or
		// reports it with end reason 0x1B00.
		PStartCall startcall = new PStartCall();
		in.order(ByteOrder.LITTLE_ENDIAN);
		try {
			startcall.unmarshall(in);
		} catch (InvalidProtocolData e) {
			e.printStackTrace();
			return;
		}
		
		// 忽略同一 CallSeqId call进来，否则应该为 busy
		if (mVCMgr.isExistCall()) {
			// When a call exists and the incoming call seq id is nonzero and equal to the current
			// session's, and the sender equals the current target, the message repeats an already
			// handled start call and produces no missed-call notice.
			int curCallingDrscId = mVCMgr.getCurCallSession().getCurCallSessionDsrcId();
			int curCallingTargetUid = mVCMgr.getCurCallSession().getCurCallSessionTargetUid();
			int inRemoteDrscId = startcall.mPeerInfo.mCallSeqid;
			int inRemoteUid = startcall.mSrcUid;
			if ((curCallingDrscId != 0) && (curCallingDrscId ==  inRemoteDrscId) && (curCallingTargetUid == inRemoteUid)) {
				Log.e(TAG, "ingnal handleInVaildStartCall for has handled the same pStartCall.");
				return;
			}
		}
		
		int endReason = 0x1B00;
		handleInvaildStartCall(startcall, endReason, relasName);
	}

	/**
	 * Builds a throwaway CallSession from the start call's sender, sid and call seq id, lets it
	 * report the rejected call, then shows a missed-call notification.
	 */
	private void handleInvaildStartCall(PStartCall startcall, int endReason, String relasName) {
		Log.i(TAG, "handleInvaildStartCall endReason=" + endReason);
		CallUserInfo userinfo = new CallUserInfo(mVCMgr.getUid());
		userinfo.mTargetUid = startcall.mSrcUid;
		userinfo.mSid = startcall.mSid;
		PeerInfo extras;
		extras = startcall.mPeerInfo;
		userinfo.mDSrcId = extras.mCallSeqid;
		
		// The session is never passed to setCurCallSession, so the active call, if any, stays
		// current.
		CallSession session = new CallSession(mVCMgr, userinfo, mVCMgr.getReqId(), mSdkState);
		session.setSid(userinfo.mSid);
		// The end reason and source id are set on the manager only around onInvaildStartCall.
		// Afterwards they are put back to 0x1600 and 0, so this order must be kept.
		mVCMgr.setCallEndReson(endReason);
		mVCMgr.setSrcId(extras.mCallSeqid);
		
		YYDebug.logfile("yymobilesdk-callinfo", "###### handleInvaildStartCall endReason = " +
				(endReason & 0xffffffffL) +", DssrcId = " + (extras.mCallSeqid & 0xffffffffL));
		
		session.onInvaildStartCall(endReason);
		mVCMgr.setCallEndReson(0x1600);
		mVCMgr.setSrcId(0);
		
		// The notice uses the peer's initial call type and relasName, which is "" unless the call
		// came through a 512292 forward.
		saveMissCallAndNotify(mContext, startcall.mSrcUid, extras.mInitCallType, relasName);
		
		return;
	}

	/**
	 * Forwards to showIncomingCall with the caller uid, initial call type and name; every other
	 * argument is a fixed constant.
	 */
	private void saveMissCallAndNotify(Context context, int uid, int initCallType, String name) {
		mVCMgr.showIncomingCall(0, uid, 0, 2, initCallType, 0, 0, 0, 0, 0, 0, name, 1);
	}

	/**
	 * Copies the caller's uid, name, sid and peer details into a new CallUserInfo, registers the
	 * new session as current, then starts it.
	 */
	private void handleVaildPStartCall(PStartCall startcall, String relasName) {
		CallUserInfo userinfo = new CallUserInfo(mVCMgr.getUid());
		userinfo.mTargetUid = startcall.mSrcUid;
		userinfo.mTargetUserName = relasName;
		userinfo.mGid = (startcall.mGid);
		userinfo.mSid = startcall.mSid;
		PeerInfo extras = startcall.mPeerInfo;
		userinfo.mRemoteW = extras.mWidth;
		userinfo.mRemoteH = extras.mHeight;
		userinfo.mNet = extras.mNet;
		userinfo.mVersion = extras.mVersion;
		userinfo.mPlatform = extras.mPlatform;
		userinfo.mDSrcId = extras.mCallSeqid;
		userinfo.mUVersion = extras.mUVersion;
		userinfo.mInitCallType = extras.mInitCallType;
		YYDebug.logfile("yymobilesdk-callinfo", "###### handleVaildPStartCall mDSrcId = " + (userinfo.mDSrcId & 0xffffffffL));

		Log.v(TAG, "OnStartCallHandler userinfo.mVersion:"
				+ userinfo.mVersion + " userinfo.mDSrcId:"
				+ (userinfo.mDSrcId & 0xffffffffL) + " mNet:"
				+ userinfo.mNet + " userinfo.mPlatform:"
				+ (userinfo.mPlatform & 0xffffffffL));
		// flag bit 2 marks a video call
		if ((startcall.mFlag & 2) == 0) {
			// For example, mFlag 3 gives 3 & 2 = 2, so the call type is 2; mFlag 1 gives 0, so the
			// call type is 0.
			userinfo.mCallType = 0;
		} else {
			userinfo.mCallType = 2;
		}
		Log.v(TAG, "startcall.mFlag:" + startcall.mFlag
				+ " userinfo.mCallType:" + userinfo.mCallType);
		// setCurCallSession runs before onStartCall, so later messages for this call (confirm,
		// stop, exchange info) find the session through mVCMgr.
		CallSession session = new CallSession(mVCMgr, userinfo, mVCMgr.getReqId(), mSdkState);
		session.setIsGroupCall(false);
		session.setSid(userinfo.mSid);
		mVCMgr.setCurCallSession(session);
		session.onStartCall();
	}

	/**
	 * Accepts a start call response only if the session state is 3 or 4, the peer's call seq id
	 * equals the local mSSrcId and the sid matches; the three checks are tried in that order and
	 * the first failure is logged.
	 */
	class StartCallResHandler implements OnCallMsgHandle {
		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "StartCallResHandler");
			PStartCallRes startcallRes = new PStartCallRes();
			try {
				startcallRes.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			Log.v(TAG, "StartCallResHandler mPeerInfo = " + startcallRes.mPeerInfo.toString());
			Log.v(TAG, "StartCallResHandler mSid:" 
					+ (startcallRes.mSid & 0xffffffffL)
					+ ", mDSrcId:"
					+ (startcallRes.mPeerInfo.mCallSeqid & 0xffffffffL)
					+ ", mNetworkType:" + startcallRes.mPeerInfo.mNet);
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### StartCallResHandler state = " + mVCMgr.getCallState() 
					+ ", mAccept = " + startcallRes.mAccept
					+ ", dsrcId = " + startcallRes.mPeerInfo.mCallSeqid
					+ ", sid = " + (startcallRes.mSid & 0xffffffffL) 
					+ ", mNetworkType = " + startcallRes.mPeerInfo.mNet);

			CallSession session = mVCMgr.getCurCallSession();
			if (session == null) {
				Log.e(TAG, "StartCallResHandler session == null");
				return;
			}
			if (session.getCallSessionState() != 4
					&& session.getCallSessionState() != 3) {		
				Log.e(TAG, "StartCallResHandler session state = "
						+ session.getCallSessionState());
			} else if (startcallRes.mPeerInfo.mCallSeqid != session.mUserInfo.mSSrcId) {
				Log.e(TAG, "StartCallResHandler startcallRes.mDSrcId="
						+ (startcallRes.mPeerInfo.mCallSeqid)
						+ " session.mUserInfo.mSSrcId="
						+ (session.mUserInfo.mSSrcId));
			} else if (session.mUserInfo.mSid != startcallRes.mSid) {
				Log.e(TAG, "StartCallResHandler sid not correct sid = "
						+ (session.mUserInfo.mSid & 0xffffffffL)
						+ ", remote = " 
						+ (startcallRes.mSid & 0xffffffffL));
			} else {
				// The remote video size, network and accepted call type are stored before
				// onStartCallRes, so the session already has them when it reacts to the accept
				// flag.
				session.mUserInfo.mRemoteW = startcallRes.mPeerInfo.mWidth;
				session.mUserInfo.mRemoteH = startcallRes.mPeerInfo.mHeight;
				session.mUserInfo.mNet = startcallRes.mPeerInfo.mNet;
				session.mUserInfo.mCallAcceptType = startcallRes.mPeerInfo.mCallType;
				session.onStartCallRes(startcallRes.mSrcUid, startcallRes.mAccept, startcallRes.mPeerInfo.mCallReason);
			}
		}
	}

	/**
	 * Applies a refusal only in session state 3 with a matching sid.
	 */
	class StartCallRefusedHandler implements OnCallMsgHandle {
		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "StartCallRefusedHandler");
			PStartCallRefused refused = new PStartCallRefused();
			try {
				refused.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			
			Log.v(TAG, "StartCallRefusedHandler refused = " + refused.toString());
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### StartCallRefusedHandler state = " + mVCMgr.getCallState() 
					+ ", sid = " + (refused.sid & 0xffffffffL));
			
			CallSession session = mVCMgr.getCurCallSession();
			if (session == null) {
				Log.e(TAG, "StartCallRefusedHandler session == null");
				return;
			}
			
			if (session.getCallSessionState() != 3) {
				Log.e(TAG, "StartCallResHandler session state = " + session.getCallSessionState());
			} else if (session.mUserInfo.mSid != refused.sid) {
				Log.e(TAG, "StartCallRefusedHandler sid not correct sid = "
						+ (session.mUserInfo.mSid & 0xffffffffL) + ", remote = " 
						+ (refused.sid & 0xffffffffL));
			} else {
				// Cause 1 maps to end reason 0x6500; every other cause, including 0, maps to
				// 0x6600.
				int endreason = 0x6600;
				if ( refused.cause == 1 ) {
					endreason = 0x6500;
				}
				session.onStartCallRefused(refused.tarUid, endreason);
			}
		}
		
	}
	
	/**
	 * Accepts a confirm only in manager call state 6 with a nonzero sid, then matches it to the
	 * current session by source id or, if that is absent, by sid.
	 */
	class StartCallFirmHandler implements OnCallMsgHandle {
		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "StartCallFirmHandler");
			PStartCallConfirm confirm = new PStartCallConfirm();
			in.order(ByteOrder.LITTLE_ENDIAN);
			try {
				confirm.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			if (confirm.mSid == 0) {
				Log.e(TAG, "startCallConfirm.mSid == 0");
				return;
			}
			// The state is checked before the session lookup, so confirms outside state 6 are
			// dropped even if ids match.
			if (mVCMgr.getCallState() != 6) {
				Log.i(TAG, "StartCallFirmHandler session state error state = " + mVCMgr.getCallState());
				return;
			}
			CallSession session = mVCMgr.getCurCallSession();
			Log.v(TAG, "startCallConfirm mSid:" 
					+ (confirm.mSid & 0xffffffffL) 
					+ "mDSrcId:" 
					+ (confirm.mDSrcId & 0xffffffffL));
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### StartCallFirmHandler ");
			
			// Matching rule: with mDSrcId 0 the sid must equal the session's; with nonzero mDSrcId
			// it must equal the local mSSrcId and the sid is not compared. For example, DSrcId 7
			// and local SSrcId 7 are accepted even with different sids. A null session is ignored
			// silently.
			if (session != null) {
				if (confirm.mDSrcId == 0 && session.getSid() != confirm.mSid) {
					Log.e(TAG, "StartCallFirmAckHandler confirm.mSid=" + (confirm.mSid & 0xffffffffL) + " session.getSid()=" + (session.getSid() & 0xffffffffL));
				} else if ((confirm.mDSrcId != 0) && (session.mUserInfo.mSSrcId != confirm.mDSrcId)) {
					Log.e(TAG, "StartCallFirmAckHandler confirm.mDSrcId=" + confirm.mDSrcId + " session.mUserInfo.mSSrcId=" + session.mUserInfo.mSSrcId);
				} else {
					YYDebug.logfile("yymobilesdk-callinfo", "###### StartCallFirmHandler find session dsrcId = " + confirm.mDSrcId
							+ ", sid = " + (session.getSid() & 0xffffffffL));
					session.onStartCallConfirm(confirm.mSrcUid);
				}
			}
		}

	}

	/**
	 * Uses the same sid/source-id matching as StartCallFirmHandler but has no call state check, so
	 * a matching ack is delivered in any state while a session exists.
	 */
	class StartCallFirmAckHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "StartCallFirmAckHandler");
			PStartCallConfirmAck confirmAck = new PStartCallConfirmAck();
			in.order(ByteOrder.LITTLE_ENDIAN);
			try {
				confirmAck.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			if (confirmAck.mSid == 0) {
				Log.e(TAG, "PStartCallConfirmAck.mSid == 0");
				return;
			}
			Log.v(TAG, "startCallConfirmAck mSid:" 
					+ (confirmAck.mSid & 0xffffffffL) 
					+ " mDSrcId" 
					+ (confirmAck.mDSrcId & 0xffffffffL));
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### StartCallFirmAckHandler ");
			
			CallSession session = mVCMgr.getCurCallSession();
			if (session != null) {
				if (confirmAck.mDSrcId == 0 && session.getSid() != confirmAck.mSid) {
					Log.e(TAG, "StartCallFirmAckHandler confirmAck.mSid=" + (confirmAck.mSid & 0xffffffffL) + " session.getSid()=" + (session.getSid() & 0xffffffffL));
				} else if ((confirmAck.mDSrcId != 0) && (session.mUserInfo.mSSrcId != confirmAck.mDSrcId)) {
					Log.e(TAG, "StartCallFirmAckHandler confirm.mDSrcId=" + confirmAck.mDSrcId + " session.mUserInfo.mSSrcId=" + session.mUserInfo.mSSrcId);
				} else {
					YYDebug.logfile("yymobilesdk-callinfo", "###### StartCallFirmAckHandler find session dsrcId = " + confirmAck.mDSrcId
							+ ", sid = " + (session.getSid() & 0xffffffffL));
					session.onStartCallConfirmAck(confirmAck.mSrcUid);
				}
			}
		}

	}
	
	/**
	 * Delivers an ack only in session state 3 with a matching sid; acks in other states are
	 * dropped without a log.
	 */
	class StartCallAckHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "StartCallAckHandler");
			PStartCallAck ack = new PStartCallAck();
			try {
				ack.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			Log.v(TAG, "StartCallAckHandler ack = " +  ack.toString());
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### StartCallAckHandler state = " + mVCMgr.getCallState() + ", sid = " + (ack.mSid & 0xffffffffL));
			
			CallSession session = mVCMgr.getCurCallSession();
			if (session == null) {
				Log.e(TAG, "StartCallAckHandler session == null");
				return;
			}
			if (session.getCallSessionState() == 3) {
				if (session.mUserInfo.mSid != ack.mSid) {
					Log.e(TAG, "StartCallAckHandler sid not correct sid = " + (session.mUserInfo.mSid&  0xffffffffL) + ", remote = " + (ack.mSid&  0xffffffffL));
				} else {
					session.onStartCallAck();
					// After a matching ack the cleaner's sequence for outer uri 2596 is reset to
					// this seq, the same key registered in init for peer-forward responses.
					mDupMsgCleaner.resetDuplicateMsgSeq(2596, seq);
				}
			}
		}

	}
	
	/**
	 * Stops the call unless there is no session or the session state is 1 or 9; matching follows
	 * the same sid or source-id rule as the confirm handlers.
	 */
	class StopCallHandler implements OnCallMsgHandle {
		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "StopCallHandler");
			PStopCall stopcall = new PStopCall();
			try {
				stopcall.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			YYDebug.logfile("yymobilesdk-callinfo", "###### StopCallHandler state = " + mVCMgr.getCallState() 
					+ ", reason = " + stopcall.mErrorReason
					+ ", dsrcId = " + stopcall.mDSrcId
					+ ", sid = " + (stopcall.mSid & 0xffffffffL));
			Log.v(TAG, "###### StopCallHandler state = " + mVCMgr.getCallState() 
					+ ", reason = " + stopcall.mErrorReason
					+ ", dsrcId = " + (stopcall.mDSrcId & 0xffffffffL)
					+ ", sid = " + (stopcall.mSid & 0xffffffffL));
			CallSession session = mVCMgr.getCurCallSession();

			if ((session == null) || (session.getCallSessionState() == 1) || (session.getCallSessionState() == 9)) {
				Log.e(TAG, "StopCallHandler session not alive state = " + mVCMgr.getCallState());
				return;
			}

			// With mDSrcId 0 only the sid is compared; with nonzero mDSrcId only the local mSSrcId
			// is compared.
			if (stopcall.mDSrcId == 0 && session.getSid() != stopcall.mSid) {
				Log.e(TAG, "StopCallHandler stopcall.mSid=" + (stopcall.mSid & 0xffffffffL) + " session.getSid()=" + (session.getSid() & 0xffffffffL));
			} else if (stopcall.mDSrcId != 0 && stopcall.mDSrcId != session.mUserInfo.mSSrcId) {
				Log.e(TAG, "StopCallHandler stopcall.mDSrcId=" + stopcall.mDSrcId + " session.mUserInfo.mSSrcId=" + session.mUserInfo.mSSrcId);
			} else {
				YYDebug.logfile("yymobilesdk-callinfo", "###### StopCallHandler confirm find session");
				session.onStopCall(stopcall.mSrcUid, stopcall.mErrorReason);
			}
		}

	}

	/**
	 * Only logs the stop ack; the session is not informed.
	 */
	class StopCallAckHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "StopCallAckHandler");
			PStopCallAck stopcallAck = new PStopCallAck();
			try {
				stopcallAck.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			Log.v(TAG, "StopCallAckHandler mSid:" 
					+ (stopcallAck.mSid & 0xffffffffL)
					+ " mDSrcId:" 
					+ (stopcallAck.mDSrcId & 0xffffffffL));
		}

	}
	
	/**
	 * Accepts alerting only in manager call state 3. When both source ids are nonzero the peer's
	 * DSrcId must equal the local SSrcId; otherwise the sid must match.
	 */
	class AlertingHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "AlertingHandler");
			PAlerting alerting = new PAlerting();
			try {
				alerting.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			Log.v(TAG, "AlertingHandler SSrc:" 
					+ (alerting.mSSrcId & 0xffffffffL) 
					+ " DSrc:" 
					+ (alerting.mDSrcId & 0xffffffffL)
					+ " Version:" + alerting.mVersion
					+ " Platform:" + (alerting.mPlatform & 0xffffffffL));
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### AlertingHandler state = " + mVCMgr.getCallState()
					+ ", ssrcid = " + alerting.mSSrcId
					+ ", dsrcId = " + alerting.mDSrcId
					+ ", sid = " + (alerting.mSid & 0xffffffffL)
					+ ", version = " + alerting.mVersion);
			
			if (mVCMgr.getCallState() != 3) {
				Log.e(TAG, "AlertingHandler session state error state = " + mVCMgr.getCallState());
				return;
			}
			CallSession session = mVCMgr.getCurCallSession();
			
			if ((alerting.mSSrcId != 0) && (alerting.mDSrcId != 0)) {
				if (alerting.mDSrcId != session.mUserInfo.mSSrcId) {
					Log.e(TAG, "AlertingHandler alerting.mDSrcId=" + alerting.mDSrcId + " session.mUserInfo.mSSrcId=" + session.mUserInfo.mSSrcId);
					return;
				}
			} else if (session.getSid() != alerting.mSid) {
				Log.e(TAG, "AlertingHandler alerting.mSid=" + (alerting.mSid & 0xffffffffL) + " alerting.mSSrcId=" + alerting.mSSrcId + " alerting.mDSrcId=" + alerting.mDSrcId);
				return;
			}
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### AlertingHandler confirm find session");
			// The peer's own source id becomes this session's destination id, alongside its
			// version, platform, uid and network, before confirmation is requested.
			session.mUserInfo.mDSrcId = alerting.mSSrcId;
			session.mUserInfo.mVersion = alerting.mVersion;
			session.mUserInfo.mPlatform = alerting.mPlatform;
			session.mUserInfo.mTargetUid = alerting.mSrcUid;
			session.mUserInfo.mUVersion = alerting.mUVersion;
			session.mUserInfo.mNet = alerting.mNet;
			session.onPAlertingNeedConfirm(alerting.mSrcUid);
		}

	}
	
	/**
	 * Accepts a contract ack only in manager call state 5; mDSrcId 0 means matching by sid,
	 * otherwise by the local mSSrcId.
	 */
	class ContractAckHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "ContractAckHandler");
			PContractAck ack = new PContractAck();
			try {
				ack.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			Log.v(TAG, "ContractAckHandler ack.mSid:" + (ack.mSid  & 0xffffffffL) + " ack.mDSrcId" + (ack.mDSrcId  & 0xffffffffL));
			
			if (mVCMgr.getCallState() != 5) {
				Log.e(TAG, "ContractAckHandler session state error state = " + mVCMgr.getCallState());
				return;
			}
			CallSession session = mVCMgr.getCurCallSession();
			if (ack.mDSrcId == 0) {
				if (session.getSid() != ack.mSid) {
					Log.e(TAG, "ContractAckHandler ack.mSid=" + (ack.mSid & 0xffffffffL) + " session.getSid()=" + (session.getSid() & 0xffffffffL));
					return;
				}
			} else {
				if (ack.mDSrcId != session.mUserInfo.mSSrcId) {
					Log.e(TAG, "ContractAckHandler ack.mDSrcId=" + ack.mDSrcId + " session.mUserInfo.mSSrcId=" + session.mUserInfo.mSSrcId);
					return;
				}
			}
			session.onPContractAck(ack);
		}

	}

	/**
	 * No sid or source-id matching here: any live session, meaning non-null and not in state 9 or
	 * 1, receives the exchanged info.
	 */
	class ExChangeInfoHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "ExChangeInfoHandler");
			PExChangeInfo info = new PExChangeInfo();
			try {
				info.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### ExChangeInfoHandler state = " + mVCMgr.getCallState());
			
			CallSession session = mVCMgr.getCurCallSession();
			if (session == null || session.getCallSessionState() == 9 || session.getCallSessionState() == 1) {
				Log.e(TAG, "ExChangeInfoHandler not find session");
			} else {
				session.onExChangeInfo(info.mSrcUid, info.mExChangeInfo);
			}
		}

	}
	
	/**
	 * Same liveness rule as ExChangeInfoHandler; a live session receives the ack with only the
	 * sender uid.
	 */
	class ExChangeInfoAckHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "ExChangeInfoAckHandler");
			PExChangeInfoAck ack = new PExChangeInfoAck();
			try {
				ack.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### ExChangeInfoAckHandler state = " + mVCMgr.getCallState());
			
			CallSession session = mVCMgr.getCurCallSession();
			if (session == null || session.getCallSessionState() == 9 || session.getCallSessionState() == 1) {
				Log.e(TAG, "ExChangeInfoHandler not find session");
			} else {
				session.onExChangeInfoAck(ack.mSrcUid);
			}
		}

	}

	/**
	 * Rejects session states 9, 1 and 5, then requires mDSrcId to equal the local mSSrcId exactly,
	 * with no sid fallback, so a zero DSrcId matches only a zero local SSrcId.
	 */
	class CheckConnectionHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "CheckConnectionHandler");
			PCheckConnection info = new PCheckConnection();
			try {
				info.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### CheckConnectionHandler state = "
					+ mVCMgr.getCallState() + ", dsrcid = " + info.mDSrcId + ", sid = " + (info.mSid & 0xffffffffL));
			
			CallSession session = mVCMgr.getCurCallSession();
			if (session == null || session.getCallSessionState() == 9 || session.getCallSessionState() == 1
					|| session.getCallSessionState() == 5) {
				Log.e(TAG, "CheckConnectionHandler not find session");
			} else {
				if (info.mDSrcId == session.mUserInfo.mSSrcId) {
					YYDebug.logfile("yymobilesdk-callinfo", "###### CheckConnectionHandler confirm find session");
					session.onCheckConnection();
				} else {
					Log.e(TAG, "CheckConnectionHandler ssrcId not correct info.mDSrcId=" + info.mDSrcId + " local mSSrcId=" + session.mUserInfo.mSSrcId);
				}
			}
		}
	}
	
	/**
	 * Same state exclusions and exact source-id match as CheckConnectionHandler.
	 */
	class CheckConnectionAckHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "CheckConnectionAckHandler");
			PCheckConnectionAck ack = new PCheckConnectionAck();
			try {
				ack.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			
			YYDebug.logfile("yymobilesdk-callinfo", "###### CheckConnectionAckHandler state = "
					+ mVCMgr.getCallState() + ", dsrcid = " + ack.mDSrcId + ", sid = " + (ack.mSid & 0xffffffffL));
			
			CallSession session = mVCMgr.getCurCallSession();
			if (session == null || session.getCallSessionState() == 9 
					|| session.getCallSessionState() == 1 
					|| session.getCallSessionState() == 5) {
				Log.e(TAG, "ExChangeInfoHandler not find session");
			} else {
				if (ack.mDSrcId == session.mUserInfo.mSSrcId) {
					YYDebug.logfile("yymobilesdk-callinfo", "###### CheckConnectionAckHandler confirm find session");
					session.onCheckConnectionAck();
				} else {
					Log.e(TAG, "CheckConnectionAckHandler ssrcId not correct info.mDSrcId=" + ack.mDSrcId + " local mSSrcId=" + session.mUserInfo.mSSrcId);
				}
			}
		}
	}
	
	/**
	 * Rejects only manager call state 1, then requires the response's request id to equal the
	 * current session's.
	 */
	class ReGetMediaServerResHandler implements OnCallMsgHandle {

		@Override
		public void onMessageHandle(ByteBuffer in, String relasName, int seq) {
			Log.v(TAG, "PReGetMediaServerRes");
			PReGetMediaServerRes regetMsRes = new PReGetMediaServerRes();
			try {
				regetMsRes.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			Log.v(TAG, "regetMsRes ==> " + regetMsRes.toString());
			YYDebug.logfile("yymobilesdk-callinfo", "###### ReGetMediaServerResHandler state = " + mVCMgr.getCallState());
			if (mVCMgr.getCallState() == 1) {
				Log.v(TAG, "ReGetMediaServerResHandler return for target == null");
				return;
			}
			CallSession target = mVCMgr.getCurCallSession();
			if (regetMsRes.mReqId == target.getReqId()) {
				YYDebug.logfile("yymobilesdk-callinfo", "###### ReGetMediaServerResHandler confirm reqId ");
				target.onRegetMSListRes(regetMsRes);
			} else {
				Log.e(TAG, "ReGetMediaServerResHandler error regetMsRes.mReqId=" + regetMsRes.mReqId + ", target.getReqId()=" + target.getReqId());
			}
		}
	}
	
	/**
	 * Needed by the system phone idle check when a start call arrives.
	 */
	private Context mContext;
	private CallManager mVCMgr;
	/**
	 * Created in init rather than in the constructor, together with its per-uri duplicate checks.
	 */
	private DuplicateCleaner mDupMsgCleaner;
	private YYConfig mConfig;
	private SDKState mSdkState;
	
	/**
	 * init must run here because every receive method reads mCallMsgHandlerMap and mDupMsgCleaner.
	 */
	public CallMsgHandler(Context context, YYConfig config, CallManager VCMgr, SDKState sdkstate) {
		mContext = context;
		mConfig = config;
		mVCMgr = VCMgr;
		mSdkState = sdkstate;
		init();
	}

	/**
	 * Entry point for linkd messages. Outer uris 2340, 2596 and 512292 carry an inner call message
	 * plus sequence info; each is unwrapped and its sequence checked, then the message is
	 * deduplicated and dispatched by inner uri. 512804 is handled separately as an ack. Any other
	 * uri is dispatched directly with seq 0.
	 */
	public void onRecvLinkdMsg (int uri, ByteBuffer in) {
		int seq = 0;
		int userUri = uri;
		ByteBuffer msg = in;
		String relasName = "";
		
		Log.v(TAG, "onRecvLinkdMsg");
		// Moves the buffer past the protocol header; the rewinds below return to position 0, which
		// includes the header again.
		IProtoHelper.skipHeader(in);
		
		if (uri == 2340) {
			PCS_ForwardToPeer forward = new PCS_ForwardToPeer();
			try {
				forward.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			userUri = forward.mUouri;
			// For a payload that is not a call message, in is reset to position 0, undoing the
			// header skip and unmarshall, so the buffer can be read again from its start.
			if (forward.mPacketData == null || !mCallMsgHandlerMap.containsKey(userUri)) {
				// Not for call, ignore.
				((Buffer) in).rewind();
				return;
			}
			// The inner payload gets its own little-endian buffer; from here the handlers read
			// msg, not in.
			msg = ByteBuffer.wrap(forward.mPacketData);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			seq =forward.mForwardInfo.mSeqId;
			// isVaildSeq can only reject uri 6088, so only a start call is ever turned into an
			// invalid-call report here, and on this path with an empty name.
			if (isVaildSeq(seq, forward.mForwardInfo.mSenderUid, userUri) == false) {
				if (userUri == 6088) {
					handleInVaildStartCall(msg, relasName);
				}
				return;
			}
		} else if (uri == 2596) {
			PCS_ForwardToPeerRes forward = new PCS_ForwardToPeerRes();
			try {
				forward.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			userUri = forward.mUouri;
			if (forward.mPacketData == null || !mCallMsgHandlerMap.containsKey(userUri)) {
				// Not for call, ignore.
				((Buffer) in).rewind();
				return;
			}
			msg = ByteBuffer.wrap(forward.mPacketData);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			seq = forward.mForwardInfo.mSeqId;
			// A rejected sequence on the 2596 path is dropped without any report.
			if (isVaildSeq(seq, forward.mForwardInfo.mSenderUid, userUri) == false) {
				return;
			}
		} else if (uri == 512292) {
			PCS_ForwardToUser forward = new PCS_ForwardToUser();
			try {
				forward.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			userUri = forward.uOUri;
			if (forward.packetData == null || !mCallMsgHandlerMap.containsKey(userUri)) {
				// Not for call, ignore.
				((Buffer) in).rewind();
				Log.v(TAG, "userUri=" + userUri);
				return;
			}
			msg = ByteBuffer.wrap(forward.packetData);
			msg.order(ByteOrder.LITTLE_ENDIAN);
			// Only the 512292 path fills relasName, so only start calls arriving this way carry
			// the caller's name into the session or missed-call notice.
			relasName = forward.forwardInfo.senderName;
			seq = forward.forwardInfo.seqId;
			if (isVaildSeq(seq, forward.forwardInfo.senderUid, userUri) == false) {
				if (userUri == 6088) {
					handleInVaildStartCall(msg, relasName);
				}
				return;
			}
		} else if (uri == 512804) {
			// Acks are not dispatched through the map; in is rewound right after unmarshalling and
			// deduplication is keyed under 512804 with the ack's own seqId.
			PCS_ForwardToUserAck forwardUserAck = new PCS_ForwardToUserAck();
			try {
				forwardUserAck.unmarshall(in);
			} catch (InvalidProtocolData e) {
				e.printStackTrace();
				return;
			}
			((Buffer) in).rewind();

			if (mDupMsgCleaner.isDuplicateMsg(512804, forwardUserAck.seqId) == true) {
				Log.v(TAG, "Rec PCS_ForwardToUserAckURI duplicate msg");
				return;
			}

			handleForwardToUserAck(forwardUserAck);
			return;
		}
		Log.v(TAG, "onRecvLinkdMsg userUri:"+ userUri + " seq:" + seq);

		// Deduplication is keyed by the outer uri with the forward's seq; for an unrecognised
		// outer uri, seq is still 0.
		if (mDupMsgCleaner.isDuplicateMsg(uri, seq) == true) {
			Log.v(TAG, "onRecvLinkdMsg recv duplicate msg");
			return;
		}
		
		// For a non-forward uri, userUri equals uri and msg is in just after its header.
		OnCallMsgHandle handler = mCallMsgHandlerMap.get(userUri);
		if (handler != null) {
			handler.onMessageHandle(msg, relasName, seq);
		} else {
			Log.e(TAG, "onRecvLinkdMsg userUri error");
		}
		return;
	}
	
	/**
	 * Delivers the ack's result code only when the current session is in state 3 and its recorded
	 * forward sequence id equals the ack's. It returns false in every other case, but
	 * onRecvLinkdMsg ignores the result.
	 */
	private boolean handleForwardToUserAck(PCS_ForwardToUserAck ack) {
		CallSession session = mVCMgr.getCurCallSession();
		if (session == null || session.getCallSessionState() != 3) {
			Log.e(TAG, "handleForwardToUserAck not find session");
			return false;
		}

		if (session.getForwardToUserSeqId() == ack.seqId) {
			YYDebug.logfile("yymobilesdk-callinfo", "###### handleForwardToUserAck confirm find session, rescode=" + ack.resCode);
			session.onPCSForwardToUseAck(ack.resCode);
		} else {
			Log.e(TAG, "handleForwardToUserAck seqId not correct local seqId=" + session.getForwardToUserSeqId() + ", ack seqId=" + ack.seqId);
			return false;
		}
		return true;
	}

	/**
	 * Direct path with no header skip, sequence check or deduplication; the handler gets seq -1
	 * and an empty name.
	 */
	public void onRecvUserMsg (int uri, ByteBuffer in) {
		OnCallMsgHandle handler = mCallMsgHandlerMap.get(uri);
		if (handler != null) {
			handler.onMessageHandle(in, "", -1);
		} else {
			Log.e(TAG, "onRecvUserMsg userUri error:" + uri);
		}
	}
	/**
	 * 推送消息处理方法
	 */
	@SuppressLint("NewApi")
	public void onPushMessage(String msg) {
		// Decodes a base64 push payload into PPushStartCall, rebuilds it as a PStartCall and runs
		// it through the 6088 handler, the same one used for forwarded start calls; null or empty
		// input returns early.
		if (TextUtils.isEmpty(msg)) {
			Log.w(TAG, "pushed message is empty");
			return;
		}

		Log.i(TAG, "CallMsgHandler#onPushMessage msg=" + msg);

		PPushStartCall pPushStartCall = new PPushStartCall();
		byte[] payload = Base64.decode(msg, Base64.NO_WRAP);
		ByteBuffer buffer = ByteBuffer.wrap(payload);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		try {
			pPushStartCall.unmarshall(buffer);
		} catch (InvalidProtocolData e) {
			Log.w(TAG, "fail to unmarshal push message", e);
			return;
		}
		
		 // Push messages are deduplicated under the same uri key as 2340 peer forwards, using the
		 // push seqId.
		 if (isDuplicatedMsg(2340,
		 pPushStartCall.seqId)) {
		 Log.i(TAG, "receive duplicate push message");
		 return;
		 }

		PStartCall pStartCall = convertToPStartCall(pPushStartCall);
		// The buffer is sized to exactly pStartCall.size(), and the rewind after marshall puts the
		// position back to 0 so the handler reads from the start.
		ByteBuffer bb = ByteBuffer.allocate(pStartCall.size());
		bb.order(ByteOrder.LITTLE_ENDIAN);
		pStartCall.marshall(bb);
		((Buffer) bb).rewind();
		
		OnCallMsgHandle handler = mCallMsgHandlerMap.get(6088);
		if (handler == null) {
			Log.e(TAG, "fail to find PStartCall uri handler");
		} else {
			handler.onMessageHandle(bb, "", pPushStartCall.seqId);
		}
	}

	/**
	 * Copies sender, target, sid, timestamp, flag and peer info; gid and version become 0 and
	 * mMsInfo null, and attender info is copied only when present.
	 */
	private PStartCall convertToPStartCall(PPushStartCall pps) {
		Log.v(TAG, "CallMsgHandler#convertToPStartCall " + pps.toString());
		PStartCall startCall = new PStartCall();
		startCall.mSrcUid = pps.srcUid;
		startCall.mTarUid = pps.terUid;
		startCall.mSid = pps.sid;
		startCall.mTimestamp = pps.timestamp;
		startCall.mFlag = pps.flag;
		startCall.mPeerInfo = pps.peerInfo;

		startCall.mGid = 0;
		startCall.mVersion = 0;
		startCall.mMsInfo = null;
		if (pps.attenderInfo != null) {
			startCall.mAttenderInfo = pps.attenderInfo;
		}
		startCall.mPeerInfo = pps.peerInfo;
		return startCall;
	}

	/**
	 * A seq of 0 or below resets the sender's maximum sequence and is always accepted. A positive
	 * seq is added for the sender, and only a rejected add for uri 6088 returns false. For
	 * example, a rejected seq for uri 6600 still returns true.
	 */
	public boolean isVaildSeq(int seq, int senderUid, int uri) {
		if (seq <= 0) {
			mDupMsgCleaner.resetMaxSeqByUid(senderUid);
		} else {
			boolean isVaildSeq = mDupMsgCleaner.addSeqByUid(senderUid, seq);
			if (isVaildSeq == false && uri == 6088) {
				Log.e(TAG, "onRecvLinkdMsg but not isVaildSeq");
				return false;
			}
		}
		return true;
	}
	/**
	 * 检测重复消息
	 */
	public boolean isDuplicatedMsg(int uri, int seq) {
		// Thin wrapper so callers outside this class use the same cleaner as onRecvLinkdMsg.
		return mDupMsgCleaner.isDuplicateMsg(uri, seq);
	}

	/**
	 * Registers one handler per inner call uri; dispatch in onRecvLinkdMsg, onRecvUserMsg and
	 * onPushMessage depends only on these keys.
	 */
	private void init() {
		mCallMsgHandlerMap.put(4808, new RequestChannel2ResHandler());
		mCallMsgHandlerMap.put(1224, new JoinChannel2ResHandler());
		mCallMsgHandlerMap.put(1736, new LeaveChannelResHandler());
		mCallMsgHandlerMap.put(6088, new OnStartCallHandler());
		mCallMsgHandlerMap.put(6600, new StartCallResHandler());
		mCallMsgHandlerMap.put(8648, new StartCallFirmHandler());
		mCallMsgHandlerMap.put(8904, new StartCallFirmAckHandler());
		mCallMsgHandlerMap.put(6344, new StopCallHandler());
		mCallMsgHandlerMap.put(7112, new AlertingHandler());
		mCallMsgHandlerMap.put(7368, new ContractAckHandler());
		mCallMsgHandlerMap.put(8136, new ExChangeInfoHandler());
		mCallMsgHandlerMap.put(8392, new ExChangeInfoAckHandler());
		mCallMsgHandlerMap.put(5832, new ReGetMediaServerResHandler());
		mCallMsgHandlerMap.put(9160, new StopCallAckHandler());
		mCallMsgHandlerMap.put(9416, new CheckConnectionHandler());
		mCallMsgHandlerMap.put(9672, new CheckConnectionAckHandler());
		mCallMsgHandlerMap.put(11720, new StartCallRefusedHandler());
		mCallMsgHandlerMap.put(11976, new StartCallAckHandler());

		// The cleaner is created after the map but still inside the constructor, before any
		// receive method can run.
		mDupMsgCleaner = new DuplicateCleaner();

		// 对已知的消息进行过滤
		mDupMsgCleaner.addDuplicateCheck(2340, 100);
		// All four outer forward uris get duplicate checks with the same parameter 100; inner uris
		// are not registered here.
		mDupMsgCleaner.addDuplicateCheck(2596, 100);
		mDupMsgCleaner.addDuplicateCheck(512292, 100);
		mDupMsgCleaner.addDuplicateCheck(512804, 100);
	}
}
