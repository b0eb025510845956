/*
 * Brokers one call at a time between the linkd connection, a single CallSession and a remote UI
 * listener. Outgoing requests such as starting, answering or stopping a call, or joining or
 * leaving a channel, are checked against the current session's state and ssrcid and then forwarded
 * to that session. Incoming linkd packets go to CallMsgHandler, and its results come back through
 * the notify methods. Those notifications wait in a FIFO queue that the UI drains one at a time
 * with ackCallMsg. A 15-second UI-alive timer, refreshed by onUIStarted and onUIPing, tears the
 * session down if the UI stops answering.
 */
package com.yy.sdk.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.proto.call.PeerInfo;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.service.YYClient;
import com.yy.sdk.util.ClientVerUtil;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;
import com.yy.sdk.util.YYDebug;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class CallManager extends ICallManager.Stub {

	/**
	 * One pending UI notification. The id constants choose which listener callback notifyUI
	 * invokes and how it casts the two payload fields.
	 */
	public class QueueMessage {
		public static final int QUEUE_MESSAGE_STARTUI    = 1;
		public static final int QUEUE_MESSAGE_ALERTING   = 2;
		public static final int QUEUE_MESSAGE_ACCEPT     = 3;
		public static final int QUEUE_MESSAGE_REJECT     = 4;
		public static final int QUEUE_MESSAGE_STARTAV    = 5;
		public static final int QUEUE_MESSAGE_END        = 6;
		public static final int QUEUE_MESSAGE_IDLE       = 7;
		public static final int QUEUE_MESSAGE_EXCHANGE   = 8;
		public static final int QUEUE_MESSAGE_REGETCHANNEL   = 9;
		int mMessageId;
		/**
		 * Secondary payload. For STARTAV it holds the CallStartAVInfo, for IDLE the timeout
		 * Boolean, and for REGETCHANNEL the sid as an Integer.
		 */
		Object mObjectInfo;
		/**
		 * Primary payload, such as the info object, the media server info, or for IDLE the ssrcid
		 * as an Integer.
		 */
		Object mObject;
		int mSSrcId;
	};
	private static final int UI_ALIVE_INTERVAL = 15 * 1000;
	private static final int STARTUI_ALIVE_INTERVAL = 15 * 1000;
	private static final String TAG = "lorlator-call";
	public final static String LOG_FILE_TAG = "yymobilesdk-callinfo";
	
	/**
	 * The only live session. A null value is reported by getCallState as state 1, which every
	 * check here treats as no call.
	 */
	CallSession mCallSession;
	Map<Integer, UriDataHandler> mUriDataHandler = null;
	DataSource mDataSource = null;
	CallMsgHandler mCallMsgHandler = null;
	PeerInfo mToPeerExtrasInfo = null;
	/**
	 * Notifications waiting for the UI. Only the head has been delivered, and ackCallMsg must
	 * confirm it before the next one is sent. Every access locks on the list itself.
	 */
	private   LinkedList<QueueMessage> mQueueMessages = new LinkedList<QueueMessage>();
	/**
	 * Incremented each time a CallSession is constructed and passed to it as its request id.
	 */
	int mReqId = 0;
	int mForwardSeq = 0;
	private Context         mContext;
	private SDKState        mSdkState;
	private YYClient.IForceReconnectLinkdListener mIForceReconnectLinkdListener;
	/**
	 * Seed for genCallSSrcId. Starting at -1 makes the first call reach 0, which triggers the
	 * time-based seeding.
	 */
	int mSSrcSeq = -1;
	long mSrcId = 0;
	/**
	 * Stays false until the UI calls onUIStarted. While it is false, notifyUI drops deliveries but
	 * the messages stay queued.
	 */
	boolean mUIStarted = false;
	private YYConfig        mConfig;
	private ICallListener    mCallListener;
	
	public CallManager(Context context, YYConfig config, SDKState sdkState) {
		mContext = context;
		mConfig = config;
		mSdkState = sdkState;
		// The message handler gets this manager back so it can call the notify methods and the
		// session accessors.
		mCallMsgHandler = new CallMsgHandler(mContext, mConfig,this, mSdkState);
		mToPeerExtrasInfo = new PeerInfo();
		// Platform value 2 is what getPlatform reports and what the peer info carries.
		mToPeerExtrasInfo.mPlatform = 2;

		// The client version is composed once from the network type at construction.
		// updateNetworkInfo later refreshes only mNet, not mUVersion.
		int nettype = ClientVerUtil.utilNetTypeToClientNetType(Utils.getMyNetworkType(mContext));
		mToPeerExtrasInfo.mUVersion = ClientVerUtil.composeClientVer(nettype);
	}

	public int getPlatform() {
		return mToPeerExtrasInfo.mPlatform;
	}

	public int getUVersion() {
		return mToPeerExtrasInfo.mUVersion;
	}

	public String getName() {
		return mConfig.name();
	}

	public int getAppId() {
		return mConfig.appId();
	}

	public void setVersion(int version) {
		mToPeerExtrasInfo.mVersion = version;
	}

	public int getVersion() {
		return mToPeerExtrasInfo.mVersion;
	}

	public void setSrcId(int srcid) {
		mToPeerExtrasInfo.mCallSeqid = srcid;
	}

	public void setResolution(int width, int height) {
		// Narrowed to short, so any value above 32767 wraps.
		mToPeerExtrasInfo.mWidth = (short)width;
		mToPeerExtrasInfo.mHeight = (short)height;
	}

	public void updateNetworkInfo() {
		mToPeerExtrasInfo.mNet = (byte)Utils.getMyNetworkType(mContext);
	}

	public void setCallEndReson(int reason) {
		mToPeerExtrasInfo.mCallReason = reason;
	}

	public PeerInfo getToPeerExtrasInfo() {
		return mToPeerExtrasInfo;
	}

	/**
	 * Passing null leaves any previously built handler map in place and registers nothing.
	 */
	public void setDataSource(DataSource ds) {
		mDataSource = ds;
		if (mDataSource != null) {
			// The data source's boolean flag is ignored. Every registered uri goes straight to
			// CallMsgHandler through onLinkdMsgRecv.
			UriDataHandler handler = new UriDataHandler() {
				@Override
				public void onData(int uri, ByteBuffer bb, boolean ret) {
					onLinkdMsgRecv(uri, bb);
				}
			};

			// linkd message uris handled by the call manager
			mUriDataHandler = new HashMap<Integer, UriDataHandler>();
			// The same handler instance is registered for all eight uris below, so the uri value
			// alone tells CallMsgHandler how to parse each packet.
			mUriDataHandler.put(4808, handler);
			mUriDataHandler.put(1224, handler);
			mUriDataHandler.put(1736, handler);
			mUriDataHandler.put(5832, handler);
			mUriDataHandler.put(2340, handler);
			mUriDataHandler.put(2596, handler);
			mUriDataHandler.put(512292, handler);
			mUriDataHandler.put(512804, handler);
			Set<Integer> keyset = mUriDataHandler.keySet();
			for (Integer one: keyset) {
				mDataSource.regUriHandler(one, mUriDataHandler.get(one));
			}
		}
	}
	
	@Override
	public int startCall(boolean groupCall, String remoteUser, int calltype, int initCallType) {
		int ret;
		YYDebug.logfile(LOG_FILE_TAG, "###### startCall state = " + getCallState()+", to = " + remoteUser+", groupCall = " + groupCall);
		Log.v(TAG, "startCall remote:" + remoteUser);
		
		if (!mDataSource.isConnected()) {
			Log.e(TAG, "startCall return for linkd not connected");
			ret = -2;
		} else {
			// a session still in state 6 is cancelled before a new call starts
			if ((mCallSession != null) && (mCallSession.getCallSessionState() == 6)) {
				// The old session is discarded before the idle check, so a session in state 6 does
				// not block the new call with -3.
				mCallSession.stopCall(6912, 5632);
				mCallSession = null;
			}

			// Reaching state 1 here means either no session existed or the state-6 session was
			// just cleared above.
			if (getCallState() != 1) {
				Log.e(TAG, "startCall return for state not Idle State="+getCallState());
				ret = -3;
			} else {
				int clientCallSSrcId = genCallSSrcId();
				// The mask prints the int as unsigned, so an ssrcid of -1 logs as 4294967295.
				YYDebug.logfile(LOG_FILE_TAG, "###### startCall ssrcid = " + (clientCallSSrcId & 0x0FFFFFFFFL));
				
				// A group call only creates the session and marks it. Nothing is sent until
				// joinChannel supplies the sid.
				if (groupCall) {
					CallUserInfo userInfo = new CallUserInfo(mConfig.uid());
					userInfo.mUid = mConfig.uid();
					userInfo.mSSrcId = clientCallSSrcId;
					userInfo.mCallType = calltype;
					mCallSession = new CallSession(this,  userInfo, mReqId++, mSdkState);
					mCallSession.setIsGroupCall(true);
					// The timer is stopped before it is started so only one check stays pending.
					// mUIStarted is reset so queued events wait until the new UI reports in
					// through onUIStarted.
					stopUIAliveTimer();
					startUIAliveTimer(UI_ALIVE_INTERVAL);	
					mUIStarted = false;
					ret = userInfo.mSSrcId;
				} else {
					// Refreshes mNet before the session sends its start, so the peer sees the
					// current network type.
					updateNetworkInfo();
					CallUserInfo userInfo = new CallUserInfo(mConfig.uid());
					userInfo.mCallType = calltype;
					userInfo.mInitCallType = initCallType;
					// The target uid is unknown at this point. The call is addressed by user name
					// and the uid is -1.
					userInfo.mTargetUid = -1;
					userInfo.mTargetUserName = remoteUser;
					userInfo.mUid = mConfig.uid();
					userInfo.mSSrcId = clientCallSSrcId;
					
					mCallSession = new CallSession(this,  userInfo, mReqId++, mSdkState);
					mCallSession.startCall();
					stopUIAliveTimer();
					startUIAliveTimer(UI_ALIVE_INTERVAL);	
					mUIStarted = false;
					ret = userInfo.mSSrcId;

				}
			}
		}
		return ret;
	}

	/**
	 * Same as the group branch of startCall, except that a session in state 6 is not cleared first
	 * and no call type is set.
	 */
	public int onStartGroupCall() {
		Log.v(TAG, "onStartGroupCall ");
		YYDebug.logfile(LOG_FILE_TAG, "###### onStartGroupCall ");
		int ret;

		if (!mDataSource.isConnected()) {
			Log.e(TAG, "onStartCall groupCall linkd not connect");
			ret = -2;
		} else {
			if (getCallState() != 1) {
				Log.e(TAG, "onStartGroupCall return for state not Idle State="+getCallState());
				ret = -3;
			} else {
				int clientCallSSrcId = genCallSSrcId();
				YYDebug.logfile(LOG_FILE_TAG, "###### onStartGroupCall ssrcid = " + (clientCallSSrcId & 0x0FFFFFFFFL));
				CallUserInfo userInfo = new CallUserInfo(mConfig.uid());
				userInfo.mUid = mConfig.uid();
				userInfo.mSSrcId = clientCallSSrcId;
				mCallSession = new CallSession(this,  userInfo, mReqId++, mSdkState);
				mCallSession.setIsGroupCall(true);
				stopUIAliveTimer();
				startUIAliveTimer(UI_ALIVE_INTERVAL);	
				mUIStarted = false;
				ret = userInfo.mSSrcId;
			}
		}
		return ret;
	}
	
	@Override
	public boolean stopCall(int reason, int ssrcid) {
		Log.v(TAG, "stopCall");
		YYDebug.logfile(LOG_FILE_TAG, "###### stopCall ssrcid = " + (ssrcid & 0x0FFFFFFFFL)+", reason = " + reason);
		// Reason 5632 gives hangup status 256. Any other reason gives 512.
		int hangupStat = 256;
		if (reason != 5632) {
			hangupStat = 512;
		}
		
		if (mCallSession != null) {
			if (mCallSession.mUserInfo.mSSrcId == ssrcid) {
				YYDebug.logfile(LOG_FILE_TAG, "###### stopCall mSSrcId == ssrcid ");
				Log.v(TAG, "stopCall mSSrcId == ssrcid ");	
				synchronized (mQueueMessages) {
					// Pending notifications for this call are dropped before teardown, so the UI
					// never receives events for a call it has already hung up.
					mQueueMessages.clear();
				}
				// One-to-one calls hang up with reason and status. Group calls only leave the
				// channel.
				if (!mCallSession.isGroupCall()) {
					mCallSession.stopCall(reason, hangupStat);
				} else {
					mCallSession.sendLeaveChannel();
				}
				stopUIAliveTimer();
				mCallSession = null;
				mUIStarted = false;
			}
		}
		return true;
	}

	@Override
	public int answerCall(boolean accept, int ssrcid, int acceptType) {
		Log.v(TAG, "answerCall accept:" + accept);
		YYDebug.logfile(LOG_FILE_TAG, "###### answerCall ssrcid = " + (ssrcid & 0x0FFFFFFFFL)+", accept = " + accept+", type = " + acceptType);
		int ret = 0;

		if (mCallSession != null && mCallSession.getCallSessionState() == 8) {
			if (mCallSession.mUserInfo.mSSrcId == ssrcid) {
				Log.v(TAG, "answerCall mSSrcId == ssrcid ");
				YYDebug.logfile(LOG_FILE_TAG, "###### answerCall mSSrcId == ssrcid ");
				if (!mDataSource.isConnected()) {
					Log.e(TAG, "answerCall return for linkd not connected");
					ret = -2;
				} else {
					mCallSession.answerCall(accept, acceptType);
				}
			} else {
				ret = -3;
			}
		} else {
			ret = -3;
		}
		return ret;
	}

	@Override
	public void setCallListener(ICallListener listener) {
		mCallListener = listener;
		// The head of the queue is read under the lock but delivered outside it. A listener
		// registered mid-call therefore gets the oldest unacknowledged message again.
		QueueMessage msg = null;
		synchronized (mQueueMessages) {
			if (!mQueueMessages.isEmpty()) {
				msg = mQueueMessages.getFirst();
			}
		}
		if (msg != null) {
			notifyUI(msg);
		}
	}

	@Override
	public boolean joinChannel(int sid, int calltype, int ssrcid) {
		Log.v(TAG, "joinChannel sid=" + (sid & 0x0FFFFFFFFL));
		YYDebug.logfile(LOG_FILE_TAG, "###### joinChannel sid = " + (sid & 0x0FFFFFFFFL)+", ssrcid = " + (ssrcid & 0x0FFFFFFFFL));
		
		if ((mCallSession != null) && (mCallSession.mUserInfo.mSSrcId == ssrcid) && (mCallSession.isGroupCall())) {
			YYDebug.logfile(LOG_FILE_TAG, "###### joinChannel mSSrcId == ssrcid ");
			// If media server info is already on the user record, AV starts at once without a new
			// join request.
			if (mCallSession.mUserInfo.msInfos != null && mCallSession.mUserInfo.msInfos.size() > 0) {
				YYDebug.logfile(LOG_FILE_TAG, "###### joinChannel startAVServer ");
				startAVServer(mCallSession.mUserInfo, mCallSession);
			} else {
				if (!mDataSource.isConnected()) {
					Log.e(TAG, "answerCall return for linkd not connected");
					return false;
				}
				// The sid is stored as both sid and gid on the user record before the join is
				// sent.
				mCallSession.setSid(sid);
				mCallSession.mUserInfo.mSid = sid;
				mCallSession.mUserInfo.mGid = sid; 
				mCallSession.mUserInfo.mCallType = calltype; 
				mCallSession.sendJoinChannel();
			}
		} else {
			Log.e(TAG, "joinChannel return mSSrcId = " + (mCallSession == null?-1:mCallSession.mUserInfo.mSSrcId)+", ssrcid = " + ssrcid);
		}
		return true;
	}

	@Override
	public boolean regetMsList(int sid, int ssrcid) {
		Log.v(TAG, "regetMSList sid=" + sid);
		YYDebug.logfile(LOG_FILE_TAG, "###### regetMsList sid = " + (sid & 0x0FFFFFFFFL)+", ssrcid = " + (ssrcid & 0x0FFFFFFFFL));
		boolean ret = true;
		if ((mCallSession != null) && (mCallSession.mSid == sid)) {
			YYDebug.logfile(LOG_FILE_TAG, "###### regetMsList confirm to send ");
			mCallSession.sendRegetMSList();
		} else {
			Log.e(TAG, "regetMsList sesion not exist sid=" + sid);
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean leaveChannel(int sid, int ssrcid) {
		Log.v(TAG, "leaveChannel sid=" + (sid & 0x0FFFFFFFFL));
		YYDebug.logfile(LOG_FILE_TAG, "###### leaveChannel sid = " + (sid & 0x0FFFFFFFFL)+", ssrcid = " + (ssrcid & 0x0FFFFFFFFL));
		boolean ret = true;
		// Only a group session with the same sid can leave. Otherwise the result is false and
		// nothing is sent.
		if ((mCallSession != null) && (mCallSession.mSid == sid)&&(mCallSession.isGroupCall())) {
			YYDebug.logfile(LOG_FILE_TAG, "###### leaveChannel confirm to send ");
			mCallSession.sendLeaveChannel();
		} else {
			Log.e(TAG, "leaveChannel mGroupSession not exist sid=" + sid);
			ret = false;
		}
		
		return ret;
	}
	
	@Override
	public boolean exChangeInfo(int to, String action, String value, int ssrcid) {
		boolean ret = true;
		YYDebug.logfile(LOG_FILE_TAG, "###### exChangeInfo, to = " + (to & 0x0FFFFFFFFL)+", ssrcid = " + (ssrcid & 0x0FFFFFFFFL));
		if ((mCallSession != null) && (mCallSession.mUserInfo.mTargetUid == to) && (mCallSession.getCallSessionState() != 1 && mCallSession.getCallSessionState() != 9)) {
			HashMap<Integer, String> info = new HashMap<Integer, String>();
			info.put(0, action);
			info.put(1, value);
			YYDebug.logfile(LOG_FILE_TAG, "###### exChangeInfo confirm to send, action = " + action +", val = " + value);
			mCallSession.exChangeInfo(to, info);
		} else {
			Log.e(TAG, "exChangeInfo sesion not exist to=" + to);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Looks for the first media server entry whose mSrcId equals this client's uid. If there is
	 * none, nothing is queued. The timestamps come from the session's call stats.
	 */
	public void startAVServer(CallUserInfo user, CallSession session) {
		Log.v(TAG, "startAVServer");
        PYYMediaServerInfo localres = null;
        if (user.msInfos != null) {
            for (PYYMediaServerInfo res : user.msInfos) {
                if (res.mSrcId == mConfig.uid()) {
                    localres = res;
                    break;
                }
            }
        }
		if (localres == null) {
			Log.e(TAG, "startAVServer no res find");
		} else {
			CallStartAVInfo startAV = new CallStartAVInfo();
			startAV.mSid = user.mSid;
			startAV.mSSrcId = user.mSSrcId;
			
			startAV.mBeginTs = session.mCallStats.getBegingTime();
			startAV.mReqTs = session.mCallStats.getChannelReqTs();
			startAV.mResTs = session.mCallStats.getChannelResTs();
			startAV.mPeerPlatform = user.mPlatform;
			startAV.mPeerUVersion = user.mUVersion;
			
			Log.v(TAG, "startAVServer, sid = " + (user.mSid & 0x0FFFFFFFFL)+", ssrcid = " + (user.mSSrcId & 0x0FFFFFFFFL) + " mBeginTs = " + startAV.mBeginTs  
					+" mReqTs = " + startAV.mReqTs + ", avInfo.mResTs = " + startAV.mResTs);
			YYDebug.logfile(LOG_FILE_TAG, "###### startAVServer, sid = " + (user.mSid & 0x0FFFFFFFFL) + ", ssrcid = " + (user.mSSrcId & 0x0FFFFFFFFL) 
					+" mReqTs = " + startAV.mReqTs + ", avInfo.mResTs = " + startAV.mResTs);

			notifyStartAV(startAV, localres);
		}
	}

	/**
	 * rewind sets the position to 0 and leaves the limit alone, so the whole buffer up to its
	 * limit is sent even if the caller left the position at the end.
	 */
	public void dispatchToLinkd(ByteBuffer out) {
		Log.v(TAG, "dispatchToLinkd");
		if (mDataSource != null && out != null) {
		    out.rewind();
			mDataSource.send(out);
		}
	}
	
	public void onLinkdMsgRecv(int uri, ByteBuffer in) {
		Log.v(TAG, "onLinkdMsgRecv");
		mCallMsgHandler.onRecvLinkdMsg(uri, in);
	}
	
	public void onPushMessage(Bundle bundle) {}
	
	public void onUserMsgRecv(int uri, ByteBuffer in) {
	    mCallMsgHandler.onRecvUserMsg(uri, in);
	}
	
	/**
	 * Delegates to CallMsgHandler, which decides from the source uid and forward sequence.
	 */
	public boolean isDuplicatedMsg(int srcUid, int forwardSeq) {
        boolean duplicated = mCallMsgHandler.isDuplicatedMsg(srcUid, forwardSeq);
        Log.e(TAG, "[push-query]duplicate:" + srcUid + "," + forwardSeq + ", duplicated=" + duplicated);
        return duplicated;
    }
	
	/**
	 * Incoming calls bypass the message queue. The listener is called directly, and if there is no
	 * listener or it has died, a broadcast is sent instead.
	 */
	public void showIncomingCall(int gid,
			                     int uid,
		                         int sid,
		                         int callType,
		                         int initCallType,
		                         int selfW,
		                         int selfH,
		                         int networkType,
		                         int ssrcid,
		                         int dsrcid,
		                         int version,
		                         String targetUserName,
		                         int isMissed) {
		Log.v("lorlator-svc", "showIncomingCall calltype("+callType+") initCallType("+initCallType+")");

		CallStartUIInfo msgInfo = new CallStartUIInfo();
		msgInfo.mGid = gid;
		msgInfo.mUid = uid;
		msgInfo.mSid = sid;
		msgInfo.mCalltype = callType;
		msgInfo.mInitCalltype = initCallType;
		msgInfo.mWidth = selfW;
		msgInfo.mHeight = selfH;
		msgInfo.mVersion = version;
		msgInfo.mSsrcid = ssrcid;
		msgInfo.mDsrcid = dsrcid;
		msgInfo.mNetworkType = networkType;
		msgInfo.mRemoteUserName = targetUserName;
		msgInfo.mIsMissed = isMissed;
			
		if (mCallListener == null) {
			sendStartUIBoardcast(msgInfo);
		}else{
			try {
				mCallListener.onCallIncoming(msgInfo);
			} catch (RemoteException e) {
				Log.w("lorlator-call",
						"dead call listener, try broadcast instead.", e);
				sendStartUIBoardcast(msgInfo);
			}
			
		}

		// The alive timer is restarted with STARTUI_ALIVE_INTERVAL, so the call is torn down if
		// the UI does not start or ping within that time.
		stopUIAliveTimer();
		startUIAliveTimer(STARTUI_ALIVE_INTERVAL);
	}
	
	public void notifyCallArrive(int fromUid, int msIp, CallUserInfo userInfo) {
		Log.i(TAG, "CALL_ARRIVED mSid=" +(userInfo.mSid & 0xffffffffL)+" mFromUid=" +fromUid+" mSSrcId="+(userInfo.mSSrcId & 0x0FFFFFFFFL)+" mDSrcId="+(userInfo.mDSrcId & 0x0FFFFFFFFL));
		// isMissed is always 0 on this path.
		showIncomingCall(userInfo.mGid, fromUid, userInfo.mSid, userInfo.mCallType, userInfo.mInitCallType, userInfo.mRemoteW, userInfo.mRemoteH, userInfo.mNet, userInfo.mSSrcId, userInfo.mDSrcId, userInfo.mVersion, userInfo.mTargetUserName, 0);
	}

	public void notifyCallAlerting(int fromUid, CallUserInfo userInfo) {
		CallAlertingInfo alertingInfo = new CallAlertingInfo();
		alertingInfo.mFromUid = fromUid;
		alertingInfo.mVersion = userInfo.mVersion;
		alertingInfo.mSSrcId = userInfo.mSSrcId;
		
		alertingInfo.mPeerPlatform = userInfo.mPlatform;
		alertingInfo.mPeerUVersion = userInfo.mUVersion;
		// The elapsed-realtime stamp measures time since boot, so it is unaffected by changes to
		// the wall clock.
		alertingInfo.mTimeStamp = SystemClock.elapsedRealtime();
		Log.v(TAG, "CALL_Alerting mFromUid=" +fromUid+" mSSrcId="+(userInfo.mSSrcId & 0x0FFFFFFFFL));
		addMessageAndSendIfNeed(QueueMessage.QUEUE_MESSAGE_ALERTING, alertingInfo.mSSrcId, alertingInfo, null);
	}

	public void notifyCallReject(int reason, int fromUid, int ssrcId) {
		CallRejectInfo rejectInfo = new CallRejectInfo();
		rejectInfo.mReason = reason;
		rejectInfo.mFromUid = fromUid;
		rejectInfo.mSSrcId = ssrcId;
		rejectInfo.mTimeStamp = SystemClock.elapsedRealtime();
		// Only the reason shifted right by 8 is logged. For example, 5632 logs as 22.
		Log.i(TAG, "CALL_REJECT mReason=" +(rejectInfo.mReason >>  8) +" mFromUid=" +rejectInfo.mFromUid+" mSSrcId="+(ssrcId & 0x0FFFFFFFFL));
		addMessageAndSendIfNeed(QueueMessage.QUEUE_MESSAGE_REJECT, rejectInfo.mSSrcId, rejectInfo, null);
	}

	public void notifyCallAccept(CallUserInfo userInfo, int fromUid) {
		CallAcceptInfo acceptInfo = new CallAcceptInfo();
		acceptInfo.mRemoteH = userInfo.mRemoteH;
		acceptInfo.mRemoteW = userInfo.mRemoteW;
		acceptInfo.mFromUid = fromUid;
		acceptInfo.mSSrcId  = userInfo.mSSrcId;
		acceptInfo.mTimeStamp = SystemClock.elapsedRealtime();
		acceptInfo.mNetworkType = userInfo.mNet;
		acceptInfo.mCallAcceptType = userInfo.mCallAcceptType;
		Log.i(TAG, "CALL_ACCEPT mFromUid=" +acceptInfo.mFromUid+" mSSrcId="+(userInfo.mSSrcId & 0x0FFFFFFFFL)+" mNetworkType=" +userInfo.mNet+" mCallAcceptType="+userInfo.mCallAcceptType);
		addMessageAndSendIfNeed(QueueMessage.QUEUE_MESSAGE_ACCEPT, acceptInfo.mSSrcId, acceptInfo, null);
	}
	
	public void notifyCallEnd(int reason, int fromUid, int ssrcId) {
		CallEndInfo endInfo = new CallEndInfo();
		endInfo.mReason = reason;
		endInfo.mFromUid = fromUid;
		endInfo.mSSrcId = ssrcId;
		endInfo.mTimeStamp = SystemClock.elapsedRealtime();
		Log.i(TAG, "CALL_END mReason=" +(endInfo.mReason >>  8)+" mFromUid=" +endInfo.mFromUid+" mSSrcId="+ssrcId);
		addMessageAndSendIfNeed(QueueMessage.QUEUE_MESSAGE_END, endInfo.mSSrcId, endInfo, null);
	}

	public void notifyStartAV(CallStartAVInfo avInfo, PYYMediaServerInfo localres) {
		// The media server info goes in as the primary payload and the AV info as the secondary
		// one, matching the casts in notifyUI.
		addMessageAndSendIfNeed(QueueMessage.QUEUE_MESSAGE_STARTAV, avInfo.mSSrcId, localres, avInfo);
	}

	public void notifyCallExchange(int fromUid, Map<Integer,String> info, int ssrcId) {
		CallExChangeInfo exChangeInfo = new CallExChangeInfo();
		exChangeInfo.mFromUid = fromUid;
		exChangeInfo.mInfo = info;
		exChangeInfo.mSSrcId = ssrcId;
		Log.v(TAG, "notifyCallExchange ");
		addMessageAndSendIfNeed(QueueMessage.QUEUE_MESSAGE_EXCHANGE, ssrcId, exChangeInfo, null);
	}

	public void notifyCallReget(CallUserInfo userInfo) {
		PYYMediaServerInfo info = new PYYMediaServerInfo();
		info.mSrcId = userInfo.mUid;
		// Only the proxy lists from the reget response are copied. The session's sid is carried in
		// the secondary payload.
		info.mMediaProxyInfo = userInfo.mOnRegetMediaProxyInfo;
		info.mVideoProxyInfo = userInfo.mOnRegetVideoProxyInfo;
		Log.i(TAG, "CALL_REGETRES mSid=" +userInfo.mSid
				+" ms.size="+ (info.mMediaProxyInfo == null? 0 : info.mMediaProxyInfo.size())
				+" vs.size="+ (info.mVideoProxyInfo == null?0: info.mVideoProxyInfo.size()));
		addMessageAndSendIfNeed(QueueMessage.QUEUE_MESSAGE_REGETCHANNEL, userInfo.mSSrcId, info, userInfo.mSid);
	}
	
	/**
	 * Earlier notifications are cleared so idle becomes the only queued message and is delivered
	 * at once. mUIStarted is reset after the enqueue, so the idle event can still reach a started
	 * UI.
	 */
	public void notifyCallIdle(int ssrcid, boolean timeout) {
		synchronized (mQueueMessages) {
			mQueueMessages.clear();
		}
		
		Log.v(TAG, "notifyCallIdle");
		addMessageAndSendIfNeed(QueueMessage.QUEUE_MESSAGE_IDLE, ssrcid, ssrcid, timeout);
		mUIStarted = false;
	}
	
	private void sendStartUIBoardcast(CallStartUIInfo msgInfo){

		Log.v(TAG,"sendStartUIIntent ");
		// Without a listener, the broadcast action in user data is the only way to reach the UI.
		// If it is empty, the call is hung up with reason 9984.
		if (!TextUtils.isEmpty(mConfig.userData().broadcastAction)) {
			Intent intent = new Intent(mConfig.userData().broadcastAction);
			// Only the ssrcid travels in the intent. The receiver is expected to fetch the details
			// with getIncomingCall.
			intent.putExtra("call_id", msgInfo.mSsrcid);
			// only deliver the broadcast to our own package
			intent.setPackage(mContext.getPackageName());
			Log.i(TAG,"sending incoming call broadcast to package:"
					+ mContext.getPackageName());
			mContext.sendBroadcast(intent);
		} else {
			// can do nothing, hang up the call
			stopCall(9984, mCallSession.mUserInfo.mSSrcId);
			Log.e(TAG,"## no way to notify the incoming call" +
				"(no listener, no broadcast act), hang up instead.");
		}
	}

	/**
	 * The objectInfo argument is stored in mObject and object in mObjectInfo, and notifyUI reads
	 * them that way. Delivery is triggered only when the new message is the queue's only one.
	 * Otherwise it waits for ackCallMsg.
	 */
	private void addMessageAndSendIfNeed(int messageId, int ssrcId, Object objectInfo, Object object) {
		QueueMessage msg;
		boolean needUpdate = false;
		synchronized (mQueueMessages) {
			msg = new QueueMessage();
			msg.mMessageId = messageId;
			msg.mSSrcId = ssrcId;
			msg.mObject = objectInfo;
			msg.mObjectInfo = object;
			mQueueMessages.add(msg);
			// For example, with the head still unacknowledged, adding ACCEPT makes the size 2, so
			// nothing is sent until the head is acked.
			if (mQueueMessages.size() == 1) {
				needUpdate = true;
			}
		}

		if (needUpdate) {
			notifyUI(msg);
		}
	}

	@Override
	public boolean ackCallMsg(int messageId) {
		Log.v(TAG, "ackCallMsg messageId = " + messageId);
		QueueMessage msg = null;
		synchronized (mQueueMessages) {
			if (!mQueueMessages.isEmpty()) {
				msg = mQueueMessages.getFirst();
				YYDebug.logfile(LOG_FILE_TAG, "###### ackCallMsg, messageId = " + messageId +", first msgId = " + msg.mMessageId);
				if (msg.mMessageId != messageId) {
					Log.e(TAG, "ackCallMsg but messageId is not equal first="+msg.mMessageId+", in messageId="+messageId);
					return false;
				}
				
				mQueueMessages.removeFirst();
				if (!mQueueMessages.isEmpty()) {
					YYDebug.logfile(LOG_FILE_TAG, "###### ackCallMsg, mQueueMessages not empty");
					msg = mQueueMessages.getFirst();
				} else {
					msg = null;
				}
			}
		}
		
		if (msg != null) {
			// The next head is delivered outside the queue lock, just as in
			// addMessageAndSendIfNeed.
			notifyUI(msg);
		}
		
		return true;
	}

	/**
	 * Synchronized on the manager so that two threads draining the queue do not interleave
	 * callbacks. Message ids not handled below are ignored.
	 */
	public synchronized void notifyUI(QueueMessage msg) {
		if (mCallListener == null) {
			Log.e(TAG, "notifyUI but mCallListener = null");
			return;
		}

		if (!mUIStarted) {
			Log.e(TAG, "notifyUI but mUIStarted == false");
			return;
		}

		try {
			Log.v(TAG, "notifyUI msg.mMessageId = " + msg.mMessageId);
			int callSsrcid = -1;
			if (msg.mMessageId == QueueMessage.QUEUE_MESSAGE_ALERTING) {
				callSsrcid = ((CallAlertingInfo)msg.mObject).mSSrcId;
				mCallListener.onCallAlerting((CallAlertingInfo)msg.mObject);
			} else if (msg.mMessageId == QueueMessage.QUEUE_MESSAGE_ACCEPT) {
				callSsrcid = ((CallAcceptInfo)msg.mObject).mSSrcId;
				mCallListener.onCallAccept((CallAcceptInfo)msg.mObject);
			} else if (msg.mMessageId == QueueMessage.QUEUE_MESSAGE_REJECT) {
				callSsrcid = ((CallRejectInfo)msg.mObject).mSSrcId;
				mCallListener.onCallReject((CallRejectInfo)msg.mObject);
			} else if (msg.mMessageId == QueueMessage.QUEUE_MESSAGE_STARTAV) {
				callSsrcid = ((CallStartAVInfo)msg.mObjectInfo).mSSrcId;
				mCallListener.onCallStartAV((CallStartAVInfo)msg.mObjectInfo, (PYYMediaServerInfo)msg.mObject);
			} else if (msg.mMessageId == QueueMessage.QUEUE_MESSAGE_END) {
				callSsrcid = ((CallEndInfo)msg.mObject).mSSrcId;
				mCallListener.onCallEnd((CallEndInfo)msg.mObject);
			} else if (msg.mMessageId == QueueMessage.QUEUE_MESSAGE_IDLE) {
				callSsrcid = (Integer)msg.mObject;
				mCallListener.onCallIdle((Integer)msg.mObject, (Boolean)msg.mObjectInfo);
			} else if (msg.mMessageId == QueueMessage.QUEUE_MESSAGE_EXCHANGE) {
				callSsrcid = ((CallExChangeInfo)msg.mObject).mSSrcId;
				mCallListener.onCallExchange((CallExChangeInfo)msg.mObject);
			} else if (msg.mMessageId == QueueMessage.QUEUE_MESSAGE_REGETCHANNEL) {
				// REGETCHANNEL carries no ssrcid, so the logged value stays -1.
				mCallListener.onCallRegetRes((Integer)msg.mObjectInfo, (PYYMediaServerInfo)msg.mObject);
			}
			YYDebug.logfile(LOG_FILE_TAG, "###### notifyUI, mMessageId = " + msg.mMessageId +", ssrcid = " + callSsrcid);
		} catch (RemoteException e) {
			// A dead listener leaves the message at the head of the queue, where it waits for a
			// new listener or a new onUIStarted.
			e.printStackTrace();
		}
	}

	public boolean isExistCall() {
		boolean isExist = false;
		int state = getCallState();
		if (state == 1) {
			isExist = false;
		} else {
			Log.i(TAG, "isExistCall mCallSession state="+state);
			isExist = true;
		}
		return isExist;
	}

	public int getCallState() {
		return (mCallSession == null)?1 : mCallSession.getCallSessionState();
	}

	public CallSession getCurCallSession() {
		return mCallSession;
	}

	public void setCurCallSession(CallSession session) {
		mCallSession = session;
	}

	public int getWanIp() {
		return mConfig.userData().clientIp;
	}

	public int getReqId() {
		return mConfig.nextSeq();
	}

	public int getUid() {
		return mConfig.uid();
	}

    /**
     * The first call, or any increment that wraps to 0 or below, reseeds from the absolute value
     * of the current time in milliseconds truncated to int. Later calls add 1. For example,
     * starting from -1, the first call gives abs((int)millis) and the next call gives that plus 1.
     */
    public int genCallSSrcId() {
        mSSrcSeq++;
        if (mSSrcSeq <= 0) {
            mSSrcSeq = (int)((System.currentTimeMillis()));
            mSSrcSeq = Math.abs(mSSrcSeq);
        }
        Log.v(TAG, "genCallSSrcId = " + mSSrcSeq);
        return mSSrcSeq;
    }
	
	public int getPCSForwardSeq() {
		// Shares the config's sequence counter with getReqId, so request ids and forward sequences
		// never repeat each other.
		return mConfig.nextSeq();
	}
	
	@Override
	public boolean onUIStarted(int ssrcid) {
		Log.v(TAG, "onUIStarted ssrcid = " + ssrcid +", state = " + getCallState());
		YYDebug.logfile(LOG_FILE_TAG, "###### onUIStarted, state = " + getCallState());
		mUIStarted = true;
		
		stopUIAliveTimer();
		startUIAliveTimer(UI_ALIVE_INTERVAL);
		
		if (mCallSession != null) {
			// The session is told first, then the queued head is delivered while the queue lock is
			// held.
			mCallSession.onUIStarted();
		}
		synchronized (mQueueMessages) {
			if (!mQueueMessages.isEmpty()) {
				QueueMessage msg = mQueueMessages.getFirst();
				notifyUI(msg);
			}
		}
		return true;
	}
	
	@Override
	public boolean onUIPing(int ssrcid) {
		boolean ret = true;
		// With no session, -1 stands for the current ssrcid, so a ping carrying -1 passes the
		// check and then returns false through the state-1 test.
		int curSSrcid = (mCallSession == null)?-1: mCallSession.mUserInfo.mSSrcId;
		if (curSSrcid == ssrcid) {
			stopUIAliveTimer();
			startUIAliveTimer(UI_ALIVE_INTERVAL);
			if (mCallListener != null) {
				try {
					mCallListener.onCallPingRes(ssrcid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			if (getCallState() == 1) {
				ret = false;
			}
		} else {
			Log.e(TAG, "onUIPing error ssrcid ="+ ssrcid+", curSSrcid = "+curSSrcid);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Runs on the Daemon handler. It stops a live session the same way stopCall does, with reason
	 * 9984 and status 512, then reports idle with timeout true and drops the session.
	 */
	private void onUIAliveTimeout(){
		Log.v(TAG, "onUIAliveTimeout");
		YYDebug.logfile(LOG_FILE_TAG, "###### onUIAliveTimeout");
		if (mCallSession != null && mCallSession.getCallSessionState() != 1) {
			Log.v(TAG, "onUIAliveTimeout stop current session");
			YYDebug.logfile(LOG_FILE_TAG, "###### onUIAliveTimeout stop current session");
			int hangupStat = 512;
			if (!mCallSession.isGroupCall()) {
				mCallSession.stopCall(9984, hangupStat);
			} else {
				mCallSession.sendLeaveChannel();
			}
			notifyCallIdle(mCallSession.mUserInfo.mSSrcId, true);
			mCallSession = null;
		}
	}
	
	/**
	 * Locks on the session so the timeout cannot run while other code holding the same lock is
	 * using that session.
	 */
	Runnable mCheckUIAlive = new Runnable() {
		@Override
		public void run() {
			if (mCallSession != null) {
				synchronized (mCallSession) {
					onUIAliveTimeout();
				}
			}
		}
	};

	public void startUIAliveTimer(int delay){
		// Each start adds another pending post, which is why every caller stops the timer first.
		Daemon.handler().postDelayed(mCheckUIAlive, delay); 
	}

	public void stopUIAliveTimer(){
		Daemon.handler().removeCallbacks(mCheckUIAlive);
	}

	@Override
	public boolean getIncomingCall(CallStartUIInfo outInfo, int ssrcid) {
		boolean ret = false;
		int state = getCallState();
		if (state == 9 || state == 1) {
			Log.e(TAG, "getIncomingCall return false callstate = " + state);
		} else {
			// Any state other than 1 here implies a session exists, because getCallState reports 1
			// for null.
			if (ssrcid != mCallSession.mUserInfo.mSSrcId ) {
				Log.e(TAG, "getIncomingCall return false cur ssrcid = " + mCallSession.mUserInfo.mSSrcId+", in ssrcid = " + ssrcid);
			}else {
				outInfo.mGid = mCallSession.mUserInfo.mGid;
				outInfo.mUid = mCallSession.mUserInfo.mTargetUid;
				outInfo.mSid = mCallSession.mUserInfo.mSid;
				outInfo.mCalltype = mCallSession.mUserInfo.mCallType;
				outInfo.mInitCalltype = mCallSession.mUserInfo.mInitCallType;
				outInfo.mWidth = mCallSession.mUserInfo.mRemoteW;
				outInfo.mHeight= mCallSession.mUserInfo.mRemoteH;
				outInfo.mVersion = mCallSession.mUserInfo.mVersion;
				outInfo.mSsrcid = mCallSession.mUserInfo.mSSrcId;
				outInfo.mDsrcid = mCallSession.mUserInfo.mDSrcId;
				outInfo.mNetworkType = mCallSession.mUserInfo.mNet;
				outInfo.mRemoteUserName = mCallSession.mUserInfo.mTargetUserName;
				ret = true;
			}
		}

		return ret;
	}
	
	/**
	 * After a reconnect, a live call asks for a fresh media server list for its sid before the
	 * session handles the reconnect itself.
	 */
	public void onLinkdConnected() {
		int state = getCallState();
		if (state != 1 && state != 9) {
			regetMsList(mCallSession.getSid(), mCallSession.mUserInfo.mSSrcId);
			mCallSession.onLinkdConnected();
		}
	}

	public int genForwardSeq() {
		return getPCSForwardSeq();
	}

	/**
	 * Returns 0 when there is no call.
	 */
	public int existCallSid() {
		int sid = 0;
		int state = getCallState();
		if (state != 1) {
			Log.i(TAG, "existCallSid mCallSession state="+state);
			if (mCallSession != null) {
				sid = mCallSession.mSid;
			}
		}
		return sid;
	}

	public boolean switchToGroupCall() {
		Log.v(TAG, "switchToGroupCall");
		boolean ret = true;
		// Only a session in state 5 can become a group call, and only the flag changes here.
		if ((mCallSession != null) && (mCallSession.getCallSessionState() == 5)) {
			mCallSession.setIsGroupCall(true);
		} else {
			ret = false;
		}
		return ret;
	}

	public void setIForceReconnectLinkdListener(YYClient.IForceReconnectLinkdListener l) {
		mIForceReconnectLinkdListener = l;
	}
	
	/**
	 * Does nothing if no listener is registered.
	 */
	public void forceReconnectLinkd() {
		Log.v(TAG, "forceReconnectLinkd");
		if (mIForceReconnectLinkdListener != null) {
			mIForceReconnectLinkdListener.onForceReconnectLinkdReq();
		}
	}
}
