/*
 * Builds, sends and answers the signalling messages that set up and tear down a call for one
 * CallSession. Requests to the server go straight through dispatchToLinkd. Messages for the other
 * party are marshalled little-endian and wrapped in a forward packet, addressed either by uid
 * (dispatchByPCSForwardToPeer) or by user name (dispatchByPCSForwardToUser). All three dispatch
 * methods add the sent buffer to the session's quality-assurance list under the message uri, and
 * the on… handlers remove entries when the matching reply arrives. State is shared through the
 * CallSession: its user info, request id and sid, plus the manager's current source id, which some
 * senders set just before dispatch and put back to 0 afterwards.
 */
package com.yy.sdk.call;

import android.os.SystemClock;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.call.PAlerting;
import com.yy.sdk.proto.call.PCheckConnection;
import com.yy.sdk.proto.call.PCheckConnectionAck;
import com.yy.sdk.proto.call.PContractAck;
import com.yy.sdk.proto.call.PExChangeInfo;
import com.yy.sdk.proto.call.PExChangeInfoAck;
import com.yy.sdk.proto.call.PJoinChannel2;
import com.yy.sdk.proto.call.PJoinChannelRes;
import com.yy.sdk.proto.call.PLeaveChannel;
import com.yy.sdk.proto.call.PReGetMediaServer;
import com.yy.sdk.proto.call.PReGetMediaServerRes;
import com.yy.sdk.proto.call.PRequestChannel2;
import com.yy.sdk.proto.call.PRequestChannel2Res;
import com.yy.sdk.proto.call.PStartCall;
import com.yy.sdk.proto.call.PStartCallConfirm;
import com.yy.sdk.proto.call.PStartCallConfirmAck;
import com.yy.sdk.proto.call.PStartCallRes;
import com.yy.sdk.proto.call.PStopCall;
import com.yy.sdk.proto.call.PStopCallAck;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.proto.call.PYYUserInfo;
import com.yy.sdk.proto.linkd.CForwardInfo;
import com.yy.sdk.proto.linkd.CImForwardInfo;
import com.yy.sdk.proto.linkd.PCS_ForwardToPeer;
import com.yy.sdk.proto.linkd.PCS_ForwardToUser;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Vector;

public class CallShakeHands {
	private static final String TAG = "lorlator-call";
	/**
	 * Owning session; every method reads and writes its user info, manager and quality-assurance
	 * list, so the session must be fully set up before any call here.
	 */
	CallSession mCallSession;
	
	/**
	 * Bit flags OR-ed into mFlag; each is a distinct power of two. Example: a video call with a
	 * nonzero sid gives 1|16|2|32 = 51.
	 */
	public static final int USER_FLAG_NEED_AUDIO = 1;
	public static final int USER_FLAG_NEED_VIDEO = 2;
	public static final int USER_FLAG_NO_COOKIE = 64;
	public static final int USER_FLAG_NO_PIPSID = 32;
	public static final int USER_FLAG_NO_PIPUID = 16;
	public static final int USER_FLAG_GROUP_CHAT = 128;
	
	public CallShakeHands(CallSession session){
		mCallSession = session;
	}
	
	/**
	 * Asks the server to allocate a channel for an outgoing call. A fresh request id is taken from
	 * the manager and stored on the session before the request is sent.
	 */
	public void sendRequestChannel(CallUserInfo userinfo) {
		PRequestChannel2 req2 = new PRequestChannel2();
		req2.mReqId = mCallSession.mVCMgr.getReqId();
		mCallSession.setReqId(req2.mReqId);
		req2.mSrcId = userinfo.mUid;
		req2.mSid = userinfo.mSid;
		req2.mFlag = USER_FLAG_NEED_AUDIO | USER_FLAG_NO_PIPUID;
		if (userinfo.mCallType == 2)
			req2.mFlag |= USER_FLAG_NEED_VIDEO;
		// A sid of 0 means no channel exists yet, so NO_PIPSID is set only when a sid is already
		// known.
		if (req2.mSid != 0)
			req2.mFlag |= USER_FLAG_NO_PIPSID;

		// The request always carries exactly one user entry: the local user, with its WAN IP and
		// client type 1.
		req2.mUinfos = new Vector<PYYUserInfo>();
		PYYUserInfo localUser = new PYYUserInfo();
		localUser.mSrcId = userinfo.mUid;
		localUser.mIP = mCallSession.mVCMgr.getWanIp();
		localUser.mClientType = 1;
		req2.mUinfos.add(localUser);
		req2.mAppId = mCallSession.mVCMgr.getAppId();
		
		Log.v(TAG, "SendRequestChannel from:" + (userinfo.mUid & 0xffffffffL));
		
		//refresh network type
		int locaNet = mCallSession.mVCMgr.getToPeerExtrasInfo().mNet;
		mCallSession.mQualityAssurance.refreshNetworkType(locaNet, 2);
		
		// Besides sending, dispatchToLinkd keeps the encoded buffer in the quality-assurance list
		// under 0x11c8.
		dispatchToLinkd(0x11c8, req2);
	}
	
	/**
	 * Returns true only when the reply has a nonzero sid and a media-server entry whose mSrcId
	 * equals the local uid; only then is the start-call invitation sent and the AV server started.
	 */
	public boolean onRequestChannelRes(PRequestChannel2Res req2Res) {
		boolean ret = false;
		Log.v(TAG, "OnRequestChannelRes sid:" + (req2Res.mSid & 0xffffffffL)
				+ " mMsInfos.len=" + (req2Res.mMsInfos==null?0:req2Res.mMsInfos.size()));
		
		//remove pcs data from qa list
		mCallSession.mQualityAssurance.removeDataFromQAList(0x12c8,0);
		
		if (req2Res.mSid == 0) {
			Log.e(TAG, "onRequestChannelRes sid == 0");
		} else {
			// Sid and server list are stored on the session even if no entry for the local uid
			// turns up below.
			mCallSession.mUserInfo.mSid = req2Res.mSid;
			mCallSession.mUserInfo.msInfos = req2Res.mMsInfos;
			mCallSession.setSid(req2Res.mSid);
			
			PYYMediaServerInfo msinfo = null;
			if (req2Res.mMsInfos != null) {
				// The first matching entry wins. A null list leaves msinfo null, so the method
				// returns false.
				for (int i = 0; i < req2Res.mMsInfos.size(); i++) {
					if (req2Res.mMsInfos.get(i).mSrcId == mCallSession.mVCMgr.getUid()) {
						msinfo = req2Res.mMsInfos.get(i);
						break;
					}
				}
			}

			if (msinfo != null) {
				// 作为主叫方启动语音连接
				ret = true;
				// Must follow the assignments above: sendPStartCall reads mUserInfo.mSid to fill
				// the invitation.
				sendPStartCall();
				mCallSession.startAVServer();
			} else
				Log.e(TAG, "onRequestChannelRes msinfo == null");
		}

		return ret;
	}
	
	/**
	 * Joins a channel that already exists, on the side that received the call. The request time
	 * goes into the call stats, and a new request id is stored on the session.
	 */
	public void sendJoinChannel(CallUserInfo userinfo) {
		Log.v(TAG, "sendJoinChannel");
		PJoinChannel2 joinChannelMsg = new PJoinChannel2();
		joinChannelMsg.mReqId = mCallSession.mVCMgr.getReqId();
		mCallSession.mCallStats.mChannelReqTs = SystemClock.elapsedRealtime();
		mCallSession.setReqId(joinChannelMsg.mReqId);
		joinChannelMsg.mSid = userinfo.mSid;
		joinChannelMsg.mFlag = USER_FLAG_NEED_AUDIO | USER_FLAG_NO_PIPUID;
		if (userinfo.mCallType == 2)
			joinChannelMsg.mFlag |= USER_FLAG_NEED_VIDEO;
		if (joinChannelMsg.mSid != 0)
			joinChannelMsg.mFlag |= USER_FLAG_NO_PIPSID;
		// A nonzero group id marks the join as a group chat; the other request builders never set
		// this flag.
		if (mCallSession.mUserInfo.mGid != 0)
			joinChannelMsg.mFlag |= USER_FLAG_GROUP_CHAT;

		// The source id comes from the manager's uid. userinfo.mUid is only logged.
		joinChannelMsg.mSrcId = mCallSession.mVCMgr.getUid();
		joinChannelMsg.mIp = mCallSession.mVCMgr.getWanIp();
		joinChannelMsg.mClientType = 1;
		joinChannelMsg.mAppId = mCallSession.mVCMgr.getAppId();
		Log.v(TAG, "SendJoinChannel from:" + (userinfo.mUid & 0xffffffffL)
				+ " sid:" + (userinfo.mSid & 0xffffffffL));
		dispatchToLinkd(0x13c8, joinChannelMsg);
	}
	
	public boolean onJoinChannelRes(PJoinChannelRes join2Res) {
		boolean ret = false;
		Log.v(TAG, "OnJoinChannelRes sid:" + (join2Res.mSid & 0xffffffffL)
				+ " ms.len=" + (join2Res.mMediaProxyInfo==null?0:join2Res.mMediaProxyInfo.size())
				+ " vs.len="+(join2Res.mVideoProxyInfo==null?0:join2Res.mVideoProxyInfo.size()));
		
		//remove pcs data from qa list
		mCallSession.mQualityAssurance.removeDataFromQAList(0x4c8,0);
		
		// Any of these gaps makes the method return false without touching the session.
		if (join2Res.mSid == 0 || join2Res.mCookie == null
				|| join2Res.mCookie.length == 0 || join2Res.mMediaProxyInfo == null
				|| join2Res.mMediaProxyInfo.size() < 0) {
			Log.i(TAG, "onJoinChannelRes mSid == 0 or mMediaProxyInfo empty");
		} else {
			// The reply's fields become a new media-server entry. It is appended, so each
			// successful reply adds one more entry and earlier entries stay.
			mCallSession.mUserInfo.mSid = join2Res.mSid;
			PYYMediaServerInfo msinfo = new PYYMediaServerInfo();
			msinfo.mSrcId = join2Res.mSrcId;
			msinfo.mTimestamp = join2Res.mTimestamp;
			msinfo.mCookie = join2Res.mCookie;
			msinfo.mMediaProxyInfo = join2Res.mMediaProxyInfo;
			msinfo.mVideoProxyInfo = join2Res.mVideoProxyInfo;
			if (mCallSession.mUserInfo.msInfos == null)
				mCallSession.mUserInfo.msInfos = new Vector<PYYMediaServerInfo>();
			mCallSession.mUserInfo.msInfos.add(msinfo);
			Log.v(TAG, "onJoinChannelRes msInfos:" + mCallSession.mUserInfo.msInfos.toString());
			mCallSession.startAVServer();
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Send Call Invitation
	 */
	public void sendPStartCall() {
		Log.v(TAG, "sendPStartCall srcid:" + mCallSession.mUserInfo.mSSrcId);
		// The local source id applies only while the invitation is built and sent; it is reset to
		// 0 straight after.
		mCallSession.mVCMgr.setSrcId(mCallSession.mUserInfo.mSSrcId);
		sendPStartCall(mCallSession.mUserInfo.mTargetUserName);
		mCallSession.mVCMgr.setSrcId(0);
	}
	
	/**
	 * Sends the invitation by user name. For uri 0x17c8, dispatchByPCSForwardToUser also records
	 * the forward sequence id on the session and tracks the buffer under extra key 1.
	 */
	public void sendPStartCall(String remote) {
		Log.v(TAG, "SendPStartCall remote:" + remote + " sid:"
				+ mCallSession.mUserInfo.mSid);
		PStartCall startCallMsg = new PStartCall();
		startCallMsg.mSrcUid = mCallSession.mUserInfo.mUid;
		startCallMsg.mVersion = 0;
		startCallMsg.mSid = mCallSession.mUserInfo.mSid;
		// Casting to int keeps only the low 32 bits of the millisecond clock, so the value wraps
		// and can be negative.
		startCallMsg.mTimestamp = (int) System.currentTimeMillis();
		startCallMsg.mFlag = USER_FLAG_NEED_AUDIO | USER_FLAG_NO_PIPUID;
		if (mCallSession.mUserInfo.mCallType == 2)
			startCallMsg.mFlag |= USER_FLAG_NEED_VIDEO;

		startCallMsg.mPeerInfo = mCallSession.mVCMgr.getToPeerExtrasInfo();
		startCallMsg.mPeerInfo.mCallType = (byte) mCallSession.mUserInfo.mCallType;
		startCallMsg.mPeerInfo.mInitCallType = (byte) mCallSession.mUserInfo.mInitCallType;
		startCallMsg.mPeerInfo.mAppId = mCallSession.mVCMgr.getAppId();

		dispatchByPCSForwardToUser(0x17c8, startCallMsg, remote); 
	}
	
	/**
	 * @param type call type reported to the peer
	 */		
	public void answerCall(boolean accept, int type) {
		Log.v(TAG, "AnswerCall accept:" + accept + 
				" sid:" + (mCallSession.getSid() & 0xffffffffL) + " from:" +
				(mCallSession.mUserInfo.mUid & 0xffffffffL) + " type:" + (type&0xffffffffL));
		PStartCallRes startCallResMsg = new PStartCallRes();
		startCallResMsg.mAccept = accept;
		startCallResMsg.mSid = mCallSession.getSid();
		startCallResMsg.mSrcUid = mCallSession.mUserInfo.mUid;
		if (!accept)
			mCallSession.mVCMgr.setCallEndReson(34<<8);
		// 如果本地使用了预测备用源, 则这里重新设置SrcID, 返回注冊的ID
		if (mCallSession.mUserInfo.mDSrcId != 0)
			mCallSession.mVCMgr.setSrcId(mCallSession.mUserInfo.mDSrcId);
		startCallResMsg.mPeerInfo = mCallSession.mVCMgr.getToPeerExtrasInfo();
		startCallResMsg.mPeerInfo.mCallType = (byte) type;

		dispatchByPCSForwardToPeer(0x19c8, startCallResMsg,mCallSession.mUserInfo.mTargetUid);
		// The backup source id set above is undone once the reply is out.
		mCallSession.mVCMgr.setSrcId(0);
		mCallSession.mVCMgr.setCallEndReson(22<<8);
	}
	
	/**
	 * Sends a key/value map to the given uid, tracked under 0x1fc8; onExChangeInfoAck removes it
	 * when the peer answers with 0x20c8.
	 */
	public void exChangeInfo(int to, Map<Integer, String> info) {
		Log.v(TAG, "exChangeInfo to:" + (to & 0xffffffffL));
		PExChangeInfo ecInfo = new PExChangeInfo();
		ecInfo.mSrcUid = mCallSession.mUserInfo.mUid;
		ecInfo.mTarUid = to;
		ecInfo.mTimestamp = (int)System.currentTimeMillis();
		ecInfo.mExChangeInfo = info;
		dispatchByPCSForwardToPeer(0x1fc8,ecInfo,to);
	}
	
	/**
	 * The ack carries only the sender uid and a truncated timestamp; the target exists only in the
	 * forward header.
	 */
	public void exChangeInfoAck(int to) {
		Log.v(TAG, "exChangeInfoAck");
		PExChangeInfoAck ecInfoAck = new PExChangeInfoAck();
		ecInfoAck.mSrcUid = mCallSession.mUserInfo.mUid;
		ecInfoAck.mTimestamp = (int)System.currentTimeMillis();
		dispatchByPCSForwardToPeer(0x20c8,ecInfoAck,to);
	}
	
	public void onExChangeInfoAck(int form) {
		Log.v(TAG, "onExChangeInfoAck");
		mCallSession.mQualityAssurance.removeDataFromQAList(0x20c8,0x1fc8);
	}
	
	/**
	 * Clears the pending alerting entry, the confirm/confirm-ack entries and the extra start-call
	 * tracking keys. Key 1 is where the forward senders also store a copy of the 0x17c8
	 * invitation.
	 */
	public void onPStartCallRefused(int srcUid,int endReason) {
		Log.v(TAG, "onPStartCallRefused srcUid:" + (srcUid & 0xffffffffL)+
				" endReason:"+endReason);
		//remove data from QAList
		mCallSession.mQualityAssurance.removeDataFromQAList(0x1bc8 , 0);
		mCallSession.mQualityAssurance.removeDataFromQAList(0x22c8 , 
				0x21c8);
		mCallSession.mQualityAssurance.removeDataFromQAList(
				1, 2);
	}
	
	/**
	 * Same effect as resetAckCheckTimes: both reset the ack-check count of the queued invitation
	 * under 0x17c8.
	 */
	public void onStartCallAck() {
		//reset check pstartcallack times
		mCallSession.mQualityAssurance.resetAckCheckTimesFromQAList(0x17c8);
	}
	
	public void resetAckCheckTimes() {
		mCallSession.mQualityAssurance.resetAckCheckTimesFromQAList(0x17c8);
	}
	
	/**
	 * endReason is only logged. After clearing the same pending entries as a refusal, a contract
	 * ack naming 0x19c8 is always returned to srcUid, whether the call was accepted or not.
	 */
	public void onPStartCallRes(int srcUid, boolean accept,int endReason) {
		Log.v(TAG, "OnPStartCallRes srcUid:" + (srcUid & 0xffffffffL)
				+ " accept:" + accept + " endReason:"+endReason);
		// 当对方接听或拒绝语音请求时, 返回ACK
		//remove data from qa list
		mCallSession.mQualityAssurance.removeDataFromQAList(0x1bc8 , 0);
		mCallSession.mQualityAssurance.removeDataFromQAList(0x22c8 , 
				0x21c8);
		mCallSession.mQualityAssurance.removeDataFromQAList(
				2, 1);

		{
			PContractAck ackMsg = new PContractAck();
			ackMsg.mAckUri = 0x19c8;
			ackMsg.mSid = mCallSession.getSid();
			ackMsg.mSrcUid = mCallSession.mUserInfo.mUid;
			ackMsg.mDSrcId = mCallSession.mUserInfo.mDSrcId;
			dispatchByPCSForwardToPeer(0x1cc8, ackMsg, srcUid);
		}
	}
	
	/**
	 * Tells the caller that this side is ringing. A new local source id is generated on each call
	 * and kept on the user info, where sendPStartCall later uses it.
	 */
	public void sendPAlerting() {
		Log.v(TAG, "SendPAlerting from:" + (mCallSession.mVCMgr.getUid() & 0xffffffffL) + 
				" to:" + (mCallSession.mUserInfo.mTargetUid & 0xffffffffL)+ " sid:" + 
				(mCallSession.mUserInfo.mSid&0xffffffffL) + " version:" + mCallSession.mVCMgr.getVersion());
		// 生成本地源ID
		mCallSession.mUserInfo.mSSrcId = mCallSession.mVCMgr.genCallSSrcId();
		PAlerting alertingMsg = new PAlerting();
		alertingMsg.mSid = mCallSession.mUserInfo.mSid;
		alertingMsg.mSrcUid = mCallSession.mVCMgr.getUid();
		// Version, platform and network fields are filled only when a backup source id exists;
		// otherwise PAlerting keeps its own defaults for them.
		if (mCallSession.mUserInfo.mDSrcId != 0) {
			alertingMsg.mSSrcId = mCallSession.mUserInfo.mSSrcId;
			alertingMsg.mDSrcId = mCallSession.mUserInfo.mDSrcId;
			alertingMsg.mVersion = mCallSession.mVCMgr.getVersion();
			alertingMsg.mPlatform = mCallSession.mVCMgr.getPlatform();
			alertingMsg.mUVersion = mCallSession.mVCMgr.getUVersion();
			alertingMsg.mNet = mCallSession.mVCMgr.getToPeerExtrasInfo().mNet;
		}
		Log.v(TAG, "PAlerting  ssrc:" + mCallSession.mUserInfo.mSSrcId+ " dsrc:" +
		mCallSession.mUserInfo.mDSrcId + " version:" + alertingMsg.mVersion);
		
		//refresh network type
		int locaNet = mCallSession.mVCMgr.getToPeerExtrasInfo().mNet;
		int remoteNet = mCallSession.mUserInfo.mNet;
		// Both network types are known here, so the local and remote values are handed to quality
		// assurance together.
		mCallSession.mQualityAssurance.refreshNetworkType(locaNet, remoteNet);
		
		dispatchByPCSForwardToPeer(0x1bc8, alertingMsg, mCallSession.mUserInfo.mTargetUid);// 发送给对方的 Alerting包
	}
	
	public void onPAlerting(int uid) {
		Log.v(TAG, "OnPAlerting from:" + (uid & 0xffffffffL)
				+ " sid:" + (mCallSession.mUserInfo.mSid & 0xffffffffL));
		//remove data from QAList
		mCallSession.mQualityAssurance.removeDataFromQAList(0x1bc8 , 0);
		
		//refresh network type
		int locaNet = mCallSession.mVCMgr.getToPeerExtrasInfo().mNet;
		int remoteNet = mCallSession.mUserInfo.mNet;
		mCallSession.mQualityAssurance.refreshNetworkType(locaNet, remoteNet);
	}
	
	public void onPAlertingNeedConfirm(int uid) {
		// Order matters: the alerting bookkeeping runs before the confirm is sent.
		onPAlerting(uid);
		sendPStartCallConfirm();
	}


	public void sendPStartCallConfirm() {
		Log.v(TAG, "SendPStartCallConfirm from:" + (mCallSession.mVCMgr.getUid() & 0xffffffffL) + 
				" sid:" + (mCallSession.mUserInfo.mSid&0xffffffffL));
		PStartCallConfirm confirm = new PStartCallConfirm();
		confirm.mSid = mCallSession.mUserInfo.mSid;
		confirm.mSrcUid = mCallSession.mVCMgr.getUid();
		confirm.mDSrcId = mCallSession.mUserInfo.mDSrcId;

		// Tracked under 0x21c8; the receiving side's onPStartCallConfirm removes entries under
		// that uri.
		dispatchByPCSForwardToPeer(0x21c8, confirm, mCallSession.mUserInfo.mTargetUid);
	}
	
	public void sendPStartCallConfirmAck() {
		Log.v(TAG, "SendPStartCallConfirmAck from:" + (mCallSession.mVCMgr.getUid() & 0xffffffffL) + 
				" sid:" + (mCallSession.mUserInfo.mSid&0xffffffffL));
		PStartCallConfirmAck confirmAck = new PStartCallConfirmAck();
		confirmAck.mSid = mCallSession.mUserInfo.mSid;
		confirmAck.mSrcUid = mCallSession.mVCMgr.getUid();
		confirmAck.mDSrcId = mCallSession.mUserInfo.mDSrcId;

		dispatchByPCSForwardToPeer(0x22c8, confirmAck, mCallSession.mUserInfo.mTargetUid);
	}
	
	/**
	 * Answers the confirm with an ack first, then joins the channel using the session's user info.
	 */
	public void onPStartCallConfirm(int uid) {
		Log.v(TAG, "OnPStartCallConfirm uid:" + (uid & 0xffffffffL));
		mCallSession.mQualityAssurance.removeDataFromQAList(0x21c8 , 0);
		sendPStartCallConfirmAck();
		sendJoinChannel(mCallSession.mUserInfo);
	}
	
	public void onPStartCallConfirmAck(int uid) {
		Log.v(TAG, "OnPStartCallConfirmAck from:" + (uid & 0xffffffffL)
				+ " sid:" + (mCallSession.mUserInfo.mSid&0xffffffffL));
		mCallSession.mQualityAssurance.removeDataFromQAList(0x22c8 , 0);
	}
	
	/**
	 * Refuses an invitation the way answerCall(false, …) does, but the reason is only logged: no
	 * end reason or source id is set, and the peer-info call type is left as it is.
	 */
	public void onInvaildStartCall(int reason) { 
		Log.v(TAG, "OnInvaildStartCall reason:" + reason + " sid:"
				+ (mCallSession.getSid() & 0xffffffffL) );
		PStartCallRes startCallResMsg = new PStartCallRes();
		startCallResMsg.mAccept = false;
		startCallResMsg.mSid = mCallSession.getSid();
		startCallResMsg.mSrcUid = mCallSession.mUserInfo.mUid;
		startCallResMsg.mPeerInfo = mCallSession.mVCMgr.getToPeerExtrasInfo();
		
		dispatchByPCSForwardToPeer(0x19c8, startCallResMsg,mCallSession.mUserInfo.mTargetUid);
	}
	
	public void sendStopCall(int reason, int error) {
		Log.v(TAG, "sendStopCall reason:" + reason + " error:" + error);
		// Without an explicit target, the stop goes to the session's target uid.
		sendStopCall(reason, error, mCallSession.mUserInfo.mTargetUid);
	}
	
	public void sendStopCall(int reason, int error, int to) {
		Log.v(TAG, "SendStopCall reason:" + reason + " error:" + error + " to:"
				+ (to & 0xffffffffL) + " sid:" + (mCallSession.mUserInfo.mSid&0xffffffffL)+
				" dsrcId:" + (mCallSession.mUserInfo.mDSrcId&0xffffffffL));
		PStopCall stopCallMsg = new PStopCall();
		stopCallMsg.mSid = mCallSession.mUserInfo.mSid;
		stopCallMsg.mSrcUid = mCallSession.mUserInfo.mUid;
		stopCallMsg.mErrorReason = (short)reason;
		stopCallMsg.mErrStat = (short)error;
		stopCallMsg.mDSrcId = mCallSession.mUserInfo.mDSrcId;
		// Quality assurance is released before dispatch, so the stop message itself is added to
		// the list after the release.
		mCallSession.mQualityAssurance.release();
		// A target of -1 means no uid is known, so the stop is forwarded by the target's user name
		// instead.
		if (to == -1)
			dispatchByPCSForwardToUser(0x18c8, stopCallMsg, mCallSession.mUserInfo.mTargetUserName);
		else
			dispatchByPCSForwardToPeer(0x18c8, stopCallMsg, to);
	}
	
	/**
	 * Sid and sender come from the caller's arguments, not from the session; only the backup
	 * source id is read from the session.
	 */
	public void sendStopCallAck(int sid, int from, int to) {
		Log.v(TAG, "SendStopCallAck sid=" + (sid & 0xffffffffL) +
				" to=" + (to & 0xffffffffL));
		PStopCallAck stopCallAckMsg = new PStopCallAck();
		stopCallAckMsg.mSid = sid;
		stopCallAckMsg.mSrcUid = from;
		stopCallAckMsg.mDSrcId = mCallSession.mUserInfo.mDSrcId;
		dispatchByPCSForwardToPeer(0x23c8, stopCallAckMsg, to);
	}
	
	/**
	 * Leaves the current channel. A new request id is stored on the session, and the local uid
	 * fills both the source and user fields.
	 */
	public void sendPLeaveChannel() {
		Log.v(TAG, "SendPLeaveChannel sid=" + (mCallSession.getSid() & 0xffffffffL));
		PLeaveChannel leaveChannelMsg = new PLeaveChannel();
		leaveChannelMsg.mReqid = mCallSession.mVCMgr.getReqId();
		mCallSession.setReqId(leaveChannelMsg.mReqid);
		leaveChannelMsg.mSrcId = mCallSession.mVCMgr.getUid();
		leaveChannelMsg.mUid = mCallSession.mVCMgr.getUid();
		leaveChannelMsg.mSid = mCallSession.getSid();

		dispatchToLinkd(0x5c8 , leaveChannelMsg);
	}

	/**
	 * Synchronized on this object; the nested dispatchByPCSForwardToPeer is also synchronized on
	 * it, which Java locks allow because they are reentrant.
	 */
	public synchronized void sendCheckConnection(int toUid) {
		Log.v(TAG, "sendCheckConnection ToUid=" + (toUid & 0xffffffffL));
		
		PCheckConnection checkMsg = new PCheckConnection();
		checkMsg.mSrcUid	= mCallSession.mVCMgr.getUid();
		checkMsg.mSid = mCallSession.mUserInfo.mSid;
		checkMsg.mDSrcId = mCallSession.mUserInfo.mDSrcId;
		
		dispatchByPCSForwardToPeer(0x24c8, checkMsg, toUid);
	}
	
	public synchronized void sendCheckConnectionAck(int toUid) {
		Log.v(TAG, "sendCheckConnectionAck ToUid=" + (toUid & 0xffffffffL));
		
		PCheckConnectionAck checkAckMsg = new PCheckConnectionAck();
		checkAckMsg.mSrcUid = mCallSession.mVCMgr.getUid();
		checkAckMsg.mSid = mCallSession.mUserInfo.mSid;
		checkAckMsg.mDSrcId = mCallSession.mUserInfo.mDSrcId;

		dispatchByPCSForwardToPeer(0x25c8, checkAckMsg, toUid);
	}

	/**
	 * Asks the server again for media servers of the current channel, with the same flag rules as
	 * sendRequestChannel and no group-chat flag.
	 */
	public void sendRegetMSList() {
		Log.v(TAG, "SendRegetMSList sid=" + (mCallSession.getSid() & 0xffffffffL));
		PReGetMediaServer regetMsg = new PReGetMediaServer();
		regetMsg.mReqId = mCallSession.mVCMgr.getReqId();
		mCallSession.setReqId(regetMsg.mReqId);
		regetMsg.mSrcId = mCallSession.mVCMgr.getUid();
		regetMsg.mUid = mCallSession.mVCMgr.getUid();
		regetMsg.mIp = mCallSession.mVCMgr.getWanIp();
		regetMsg.mSid = mCallSession.getSid();
		regetMsg.mFlag = USER_FLAG_NEED_AUDIO | USER_FLAG_NO_PIPUID;
		if (mCallSession.mUserInfo.mCallType == 2)
			regetMsg.mFlag |= USER_FLAG_NEED_VIDEO;
		if (regetMsg.mSid != 0)
			regetMsg.mFlag |= USER_FLAG_NO_PIPSID;

		dispatchToLinkd(0x15c8, regetMsg);
	}

	public void onRegetMSListRes(PReGetMediaServerRes res) {
		Log.v(TAG, "OnRegetMSListRes sid=" + (mCallSession.getSid() & 0xffffffffL));
		//remove data from QAList
		mCallSession.mQualityAssurance.removeDataFromQAList(0x16c8 , 0);
		
		// The new proxy lists go into separate reget fields, not into msInfos; the manager then
		// gets the whole user info.
		mCallSession.mUserInfo.mOnRegetMediaProxyInfo = res.mMediaProxyInfo;
		mCallSession.mUserInfo.mOnRegetVideoProxyInfo = res.mVideoProxyInfo;
		
		mCallSession.mVCMgr.notifyCallReget(mCallSession.mUserInfo);
	}
	
	public void onPContractAck(PContractAck ack) {
		// The ack names the uri it confirms; that uri is passed along with 0x1cc8 so quality
		// assurance can match the pending entry.
		mCallSession.mQualityAssurance.removeDataFromQAList(0x1cc8 , ack.mAckUri);
	}
	
	public void dispatchToLinkd(int uri, Marshallable msg){
		Log.v(TAG, "dispatchByPCSWrapRequest");
		// The same buffer object that is sent is kept in the quality-assurance list.
		ByteBuffer msgBb = IProtoHelper.protoToByteBuffer(uri, msg);
		mCallSession.mVCMgr.dispatchToLinkd(msgBb);
		mCallSession.mQualityAssurance.addToQAList(uri, msgBb);
	}
	
	public synchronized void dispatchByPCSForwardToPeer(int uri, Marshallable msg, int toUser) {
		Log.v(TAG, "dispatchByPCSForwardToPeer uri:" + uri);
		
			int msgSize = msg.size();
			PCS_ForwardToPeer forwardMsg = new PCS_ForwardToPeer();
			// A zero-size message is sent with no payload. Otherwise a buffer of exactly
			// msg.size() bytes is filled little-endian and its backing array becomes the payload.
			if (msgSize == 0)
				forwardMsg.mPacketData = null;
			else {
				ByteBuffer bb = ByteBuffer.allocate(msgSize);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb = msg.marshall(bb);
				// The payload is taken from the buffer that marshall returns, not the one
				// allocated above.
				bb.rewind();
				forwardMsg.mPacketData = bb.array();
			}
			// The inner uri travels inside the forward packet; the outer packet always uses 0x924,
			// but quality assurance tracks it under the inner uri.
			forwardMsg.mUouri = uri;
			forwardMsg.mForwardInfo = new CImForwardInfo();
			forwardMsg.mForwardInfo.SetUpType(1);
			forwardMsg.mForwardInfo.SetForwardType(1);
			forwardMsg.mForwardInfo.mSuffixId = 0x24;
			forwardMsg.mForwardInfo.mToUid = toUser;
			forwardMsg.mForwardInfo.mSenderUid = mCallSession.mVCMgr.getUid();
			// Each forward takes a new sequence id from the manager.
			forwardMsg.mForwardInfo.mSeqId = mCallSession.mVCMgr.getPCSForwardSeq();
			
			ByteBuffer forwardBb = IProtoHelper.protoToByteBuffer(0x924, forwardMsg);
			mCallSession.mVCMgr.dispatchToLinkd(forwardBb);
			mCallSession.mQualityAssurance.addToQAList(uri, forwardBb);
			// a start-call request is also tracked under key 1
			if(uri==0x17c8)
				mCallSession.mQualityAssurance.addToQAList(1, forwardBb);
	}
	
	/**
	 * Same wrapping as dispatchByPCSForwardToPeer, but the recipient is addressed by user name.
	 * The header also carries the sender's name and app id, and the outer packet uri is 0x7d124.
	 */
	public synchronized void dispatchByPCSForwardToUser(int uri, Marshallable msg, String toUser) {
		int msgSize = msg.size();
		PCS_ForwardToUser forwardMsg = new PCS_ForwardToUser();
		if (msgSize == 0)
			forwardMsg.packetData = null;
		else {
			ByteBuffer bb = ByteBuffer.allocate(msgSize);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb = msg.marshall(bb);
			bb.rewind();
			forwardMsg.packetData = bb.array();
		}
		CForwardInfo forwardInfo = new CForwardInfo();
		forwardInfo.SetUpType(1);
		forwardInfo.SetForwardType(1);
		forwardInfo.senderUid = mCallSession.mVCMgr.getUid();
		forwardInfo.senderName = mCallSession.mVCMgr.getName();
		forwardInfo.toName = toUser;
		forwardInfo.appId = mCallSession.mVCMgr.getAppId();
		forwardInfo.seqId = mCallSession.mVCMgr.getPCSForwardSeq();

		Log.v(TAG, "dispatchByPCSForwardToUser uri:" + uri +  ", toUser:" + toUser +
				", senderName:" + forwardInfo.senderName + ", seqId:" + forwardInfo.seqId +
				", appId:" + forwardInfo.appId);

		forwardMsg.uOUri = uri;
		forwardMsg.forwardInfo = forwardInfo;
		ByteBuffer forwardBb = IProtoHelper.protoToByteBuffer(0x7d124, forwardMsg);
		mCallSession.mVCMgr.dispatchToLinkd(forwardBb);
		mCallSession.mQualityAssurance.addToQAList(uri, forwardBb);
		// For an invitation, the forward sequence id is kept on the session and the buffer is also
		// tracked under key 1.
		if(uri == 0x17c8){
			mCallSession.setForwardToUserSeqId(forwardInfo.seqId);
			mCallSession.mQualityAssurance.addToQAList(1, forwardBb);
		}
	}
}
