/*
 * Queues outgoing chat messages, sends them over the DataSource with retries, and reports how each
 * one ends, after an acknowledgement arrives or the retry limit is reached. queueSendMessage and
 * sendExisting add a SendInfo to mSendMap and its seq to mSendSeqs under mQueueLock, then pass the
 * work to mHandler. There, startSend arms a timer that calls doSend every MSG_SEND_INTERVAL ms
 * while seqs remain. doSend takes one due entry from getSend and sends it as a group, direct or
 * forced-offline packet. onData parses replies and posts removeSend, which drops the entry and
 * notifies the group manager or the 1v1 listener.
 */
package com.yy.sdk.module.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.module.group.GroupManager;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.protocol.groupchat.PCS_GroupChatMessageFromUser;
import com.yy.sdk.protocol.groupchat.PCS_GroupChatMessageFromUserRes;
import com.yy.sdk.protocol.imchat.ImTextChatX;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsg;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsgRes;
import com.yy.sdk.protocol.offline.PCS_OfflineMsgUploadForceV2;
import com.yy.sdk.util.ChatUtils;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.One2OneSequenceGenerator;
import com.yy.sdk.util.Utils;
import com.yy.sdk.util.YYDebug;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class MsgSender implements UriDataHandler {
	private static final String TAG = "lorlator-msg";

	/**
	 * Minimum gap in ms between two sends of the same seq: an entry last sent at 1000 ms is due
	 * again from 2500 ms.
	 */
	private static final long RESEND_TIMEOUT = 1500;
	/**
	 * Once an entry's sendCount reaches this value, getSend queues its seq for removal with
	 * STATUS_TIMEOUT.
	 */
	private static final int RESEND_COUNT_LIMIT = 12;

	/**
	 * doSend compares sendCount, already incremented for the current send, with this value, so the
	 * ninth send of a direct message is the first to use the offline upload packet.
	 */
	private static final int FORCE_OFFLINE_LIMIT = 8;
	/**
	 * Delay in ms between timer ticks; each tick sends at most one due entry.
	 */
	private static final int MSG_SEND_INTERVAL = 100;

	/**
	 * mSendMap maps each seq to its pending SendInfo, and mSendSeqs holds the same keys for
	 * getSend to iterate; both are changed only while mQueueLock is held.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, SendInfo> mSendMap = new HashMap<Integer, SendInfo>();

	/**
	 * HashSet iteration order, not insertion order, decides which due seq getSend sends first.
	 */
	private HashSet<Integer> mSendSeqs = new HashSet<Integer>();

	private Object mQueueLock = new Object();

	/**
	 * A timer tick sends one due entry and posts itself again while seqs remain; once the set is
	 * empty, getSend has already removed the pending ticks.
	 */
	private Runnable mResendTimerTask = new Runnable() {
		@Override
		public void run() {
			doSend();

			// after send, there are remains messages to resend
			if (!mSendSeqs.isEmpty()) {
				mHandler.postDelayed(mResendTimerTask, MSG_SEND_INTERVAL);
			}
		}
	};
	/**
	 * Posts to this Handler run one after another, so every method marked mHandler (sends, timer
	 * ticks and result callbacks) is serialised.
	 */
	private Handler mHandler;

	private Context mContext;
	private DataSource mDataSource;
	private YYConfig mConfig;
	private GroupManager mGroupManager;
	MsgManager.On1v1MessageListener m1v1MessageListener ;

	public MsgSender (Context context, DataSource dataSrc, YYConfig config, GroupManager groupManager
			, MsgManager.On1v1MessageListener on1v1MsgListener) {
		mContext = context;
		mDataSource = dataSrc;
		mConfig = config;
		mGroupManager = groupManager;
		m1v1MessageListener = on1v1MsgListener;
		// Replies reach onData, which parses 3616 as direct acknowledgements and 517763 as group
		// acknowledgements.
		mDataSource.regUriHandler(3616, this);
		mDataSource.regUriHandler(5408, this);
		mDataSource.regUriHandler(436, this);
		mDataSource.regUriHandler(517763, this);
		mHandler = Daemon.reqHandler();
	}

	/**
	 * Drops every pending entry without notifying listeners; a tick that is already posted finds
	 * an empty set and stops the timer.
	 */
	public void reset() {
		synchronized (mQueueLock) {
			mSendMap.clear();
			mSendSeqs.clear();
		}
	}

	/**
	 * Sends again a message that already carries its seq and 1v1 numbers; the work runs on
	 * mHandler.
	 */
	public void sendExisting(final YYMessage msg) {
		mHandler.post(new Runnable() { public void run() {
			sendExitingMsgInCurThread(msg);
		}});
	}

	/**
	 * Returns msg.id when the message is queued, or the longValue of MSG_SERVER_DISCONNECT when
	 * there is no network or connection; in that case nothing is queued and no listener is called.
	 */
	public long queueSendMessage(YYMessage msg) {
		long reason;
		YYMobileSDK.MSG_FAILED_REASON mfr = YYMobileSDK.MSG_FAILED_REASON.MSG_OTHER;
		if (Utils.isNetworkAvailable(mContext)
				&& mDataSource.isConnected()) {
			msg.status = 1;
		} else {
			msg.status = 5;
			mfr = YYMobileSDK.MSG_FAILED_REASON.MSG_SERVER_DISCONNECT;
		}

		if (msg.status != 1) {
			Log.error(TAG, this, "send message failed[" + msg.content + "]" + mfr);
			reason =  mfr.longValue();
		} else {
			// The key is the low 32 bits of msg.id, so two pending ids that share those bits share
			// one map entry, and the later one replaces the earlier.
			msg.seq = (int)msg.id;
			// Only direct chats get a per-peer base seq and next seq, which doSendMsg and
			// doSendMsgOffline write into ImTextChatX.
			if (!ChatUtils.isGroupChat(msg.chatId)) {
				int sendTo = ChatUtils.getUidFromChatId(msg.chatId);
				msg.baseseq_1v1 = One2OneSequenceGenerator.getInstance().baseSeq(sendTo);
				msg.seq_1v1 = One2OneSequenceGenerator.getInstance().nextSeq(sendTo);
			}
			SendInfo sendInfo = new SendInfo();
			sendInfo.seq = msg.seq;
			sendInfo.msg = msg;
			// A sendCount of 0 makes getSend treat the entry as due at once, whatever lastSendTime
			// holds.
			sendInfo.sendCount = 0;
			sendInfo.lastSendTime = 0;

			Log.d(TAG, "MsgSender.send seq=" + (sendInfo.seq & 0xFFFFFFFFL) + ", id=" + msg.id);
			if (YYDebug.DEBUG && sendInfo.seq == 0)
				throw new IllegalArgumentException("sending message's seq is zero:" + msg.content);

			synchronized (mQueueLock) {
				mSendMap.put(sendInfo.seq, sendInfo);
				mSendSeqs.add(sendInfo.seq);
			}
			// Each call posts its own startSend, and each startSend posts the tick again, so
			// several ticks can be pending at once; removeCallbacks in stopResendTimer clears all
			// of them.
			mHandler.post(new Runnable(){ public void run() {startSend();}});
			reason = msg.id;
		}

		return reason;
	}

	// @caller_thread: mHandler
	private void sendExitingMsgInCurThread(YYMessage msg) {
		boolean doesNeedSend = false;
		if (Utils.isNetworkAvailable(mContext)
				&& mDataSource.isConnected()) {
			msg.status = 1;
			doesNeedSend = true;
		} else {
			msg.status = 5;
		}

		SendInfo sendInfo = new SendInfo();
		sendInfo.seq = msg.seq;
		sendInfo.msg = msg;
		sendInfo.sendCount = 0;
		sendInfo.lastSendTime = 0;

		Log.d(TAG, "MsgSender.sendExisting seq=" + (sendInfo.seq & 0xFFFFFFFFL) + ", id=" + msg.id);
		if (YYDebug.DEBUG && sendInfo.seq == 0)
			throw new IllegalArgumentException("[DEBUG]sending message's seq is zero:" + msg.content);

		synchronized (mQueueLock) {
			mSendMap.put(sendInfo.seq, sendInfo);
			mSendSeqs.add(sendInfo.seq);
		}

		if (!doesNeedSend) {
			Log.w(TAG, "MsgSender.addNew LinkD is not connected yet");
		} else {
			startSend();
		}
	}

	// @caller_thread: mHandler
	private void startSend() {
		startResendTimer();
		doSend();
	}

	// @caller_thread: mHandler
	private void startResendTimer() {
		mHandler.postDelayed(mResendTimerTask, MSG_SEND_INTERVAL);
		Log.d(TAG, "MsgSender.startResendTimer");
	}

	// @caller_thread: mHandler
	private void stopResendTimer() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mResendTimerTask);
			Log.d(TAG, "MsgSender.stopResendTimer");
		}
	}

	// @caller_thread: mHandler
	private SendInfo getSend() {
		long now = System.currentTimeMillis();
		ArrayList<Integer> toRemove = new ArrayList<Integer>();
		SendInfo info = null;
		SendInfo result = null;
		synchronized (mQueueLock) {
			if (mSendSeqs.isEmpty()) {
				stopResendTimer();
				return null;
			}

			for (Iterator<Integer> it = mSendSeqs.iterator(); it.hasNext();) {
				Integer seq = it.next();

				info = mSendMap.get(seq);
				// Seqs that reach the send limit are finished with STATUS_TIMEOUT after the lock is
				// released, so the listener is called outside mQueueLock.
				if (info == null || info.sendCount >= RESEND_COUNT_LIMIT) {
					toRemove.add(seq);
				}

				// Example: an entry with sendCount 1 and lastSendTime 1000 is skipped at now=2000
				// and chosen at now=2500, becoming sendCount 2, lastSendTime 2500.
				if (info.sendCount == 0 || info.lastSendTime + RESEND_TIMEOUT <= now) {
					info.sendCount++;
					info.lastSendTime = now;
					result = info;
					break;
				}
			}
		}

		// removeSendInCurThread takes mQueueLock itself, so it is called only after the
		// synchronized block has ended.
		for (Iterator<Integer> it = toRemove.iterator(); it.hasNext();) {
			Integer seq = it.next();
			removeSendInCurThread(seq, YYMessage.STATUS_TIMEOUT);
		}
		return result;
	}

	// @caller_thread: mHandler
	private boolean doSend() {
		boolean ret = false;
		SendInfo info = getSend();
		if (info == null) {
			return ret;
		}

		// Group messages are never switched to the offline packet, however many times they are
		// retried.
		if (ChatUtils.isGroupChat(info.msg.chatId)) {
			doSendGroupMsg(info);
			Log.d(TAG, "MsgSender.send group nomal seq=" + (info.seq & 0xFFFFFFFFL)+", content:"+info.msg.content);
		} else {
			// force offline message switch
			if (info.sendCount <= FORCE_OFFLINE_LIMIT) {
				doSendMsg(info);
				Log.d(TAG, "MsgSender.send nomal seq=" + info.seq);
			} else {
				doSendMsgOffline(info);
				Log.d(TAG, "MsgSender.send force offline seq=" + info.seq);
			}
		}
		ret = true;
		return ret;
	}

	// @callee_thread: mHandler
	private void doSendMsg(SendInfo info) {

		PCS_MultiRouteChatMsg chatMsg = new PCS_MultiRouteChatMsg();

		ImTextChatX x = new ImTextChatX();
		x.m_strMsg = info.msg.content;
		x.seq = info.msg.seq_1v1;
		x.baseSeq = info.msg.baseseq_1v1;
		x.sender  = mConfig.name();
		// The array is sized by x.size() before marshalling, in little-endian order, the same
		// order onData sets on incoming replies.
		byte[] arr = new byte[x.size()];
		ByteBuffer buf = ByteBuffer.wrap(arr);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		x.marshall(buf);

		Log.v(TAG, x.toString());

		chatMsg.m_bSenderBuddy = true;
		chatMsg.m_status = 2;
		chatMsg.m_uClientGuid = info.msg.uid;
		// The millisecond clock is cast to int, so this field keeps only the low 32 bits of the
		// epoch milliseconds.
		chatMsg.m_uSendTime = (int)System.currentTimeMillis();
		chatMsg.m_uSeqId = info.seq;
		chatMsg.text = arr;
		chatMsg.uid = ChatUtils.getUidFromChatId(info.msg.chatId);

		chatMsg.appId = mConfig.appId();
		chatMsg.lang = Utils.getCurLanguageType();
		Log.i(TAG, "doSendMsg"+" lang:"+chatMsg.lang);

		mDataSource.send(IProtoHelper.protoToByteBuffer(3360,
				chatMsg));
	}

	/**
	 * Maps typeOfMessage results 1, 2 and 3 to 2, 3 and 4; every other result gives 1.
	 */
	private short getGroupMsgType(String msg) {
		short msgType = 1;
		int type = YYMessage.typeOfMessage(msg);
		if(type == 1) {
			msgType = 2;
		}else if(type == 2) {
			msgType = 3;
		}else if(type == 3) {
			msgType = 4;
		}
		return msgType;
	}

	/**
	 * msg.seq goes into seqId, which the 517763 reply returns to onData for removal, and also into
	 * ImTextChatX.imid; msgType is always 0.
	 */
	private void doSendGroupMsg(SendInfo info) {
		Log.v(TAG, "MsgSender doSendGroupMsg sid:"+(ChatUtils.getSidFromChatId(info.msg.chatId)&0xFFFFFFFFL));
		PCS_GroupChatMessageFromUser msg = new PCS_GroupChatMessageFromUser();
		msg.sid = ChatUtils.getSidFromChatId(info.msg.chatId);
		msg.timestamp = ChatUtils.getTimeStampFromChatId(info.msg.chatId);
		msg.seqId = info.msg.seq;
		msg.msgType = 0;

		ImTextChatX x = new ImTextChatX();
		x.m_strMsg = info.msg.content;
		x.imid = info.msg.seq;
		x.sender  = mConfig.name();

		Log.v(TAG, x.toString());

		byte[] arr = new byte[x.size()];
		ByteBuffer buf = ByteBuffer.wrap(arr);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		x.marshall(buf);
		msg.strText = arr;

		mDataSource.send(IProtoHelper.protoToByteBuffer(517507, msg));
	}

	// @callee_thread: mHandler
	private void doSendMsgOffline(SendInfo info) {
		PCS_OfflineMsgUploadForceV2 chatMsg = new PCS_OfflineMsgUploadForceV2();
		chatMsg.uid = ChatUtils.getUidFromChatId(info.msg.chatId);
		chatMsg.m_uSeqId = info.seq;

		ImTextChatX x = new ImTextChatX();
		x.m_strMsg = info.msg.content;
		x.seq = info.msg.seq_1v1;
		x.baseSeq = info.msg.baseseq_1v1;
		x.sender  = mConfig.name();
		byte[] arr = new byte[x.size()];
		ByteBuffer buf = ByteBuffer.wrap(arr);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		x.marshall(buf);

		Log.v(TAG, x.toString());
		chatMsg.text = arr;
		mDataSource.send(IProtoHelper.protoToByteBuffer(180,
				chatMsg));
	}

	// @caller_thread:  any thread
	private void removeSend(final int seq, final int status) {
		mHandler.post(new Runnable(){public void run() {
			removeSendInCurThread(seq, status);
		}});
	}

	// @caller_thread: mHandler
	private void removeSendInCurThread(int seq, int status) {
		SendInfo sendInfo = null;
		synchronized (mQueueLock) {
			mSendSeqs.remove(seq);
			sendInfo = mSendMap.remove(seq);
		}

		if (sendInfo != null) {
			sendInfo.msg.status = status;
			YYMobileSDK.MSG_FAILED_REASON mfr = YYMobileSDK.MSG_FAILED_REASON.MSG_OTHER;

			// Statuses not listed here, and status 5, both report MSG_OTHER.
			if (status == 13) {
				mfr = YYMobileSDK.MSG_FAILED_REASON.MSG_REJECT_NOT_FRIEND;
			} else if (status == 14) {
				mfr = YYMobileSDK.MSG_FAILED_REASON.MSG_REJECT_BLACKLIST;
			} else if (status == 3) {
				mfr = YYMobileSDK.MSG_FAILED_REASON.MSG_DONE_SERVER_RECEIVED;
			} else if (status == YYMessage.STATUS_TIMEOUT) {
				mfr = YYMobileSDK.MSG_FAILED_REASON.MSG_TIMEOUT;
			} else if (status == 5) {
				mfr = YYMobileSDK.MSG_FAILED_REASON.MSG_OTHER;
			} else if (status == 15) {
				mfr = YYMobileSDK.MSG_FAILED_REASON.MSG_DONE_PEER_RECEIVED;
			}

			Log.verbose(TAG, this, "send result = " + mfr
					+ ", long: " + mfr.longValue());

			// Group results go to GroupManager as outbound messages; direct results go to the 1v1
			// listener with the reason's long value.
			if (ChatUtils.isGroupChat(sendInfo.msg.chatId)) {
				mGroupManager.handleOnGroupMessage(sendInfo.msg, YYMobileSDK.MSG_DIRECTION.MSG_DIR_OUTBOUND, mfr);
			} else {
				m1v1MessageListener.on1v1MessageEvent(sendInfo.msg, mfr.longValue());
			}
		}
	}

	@Override
	public void onData(int uri, ByteBuffer data, boolean hasHead) {
		data.order(ByteOrder.LITTLE_ENDIAN);
		if (hasHead) {
			IProtoHelper.skipHeader(data);
		}
		if (uri == 3616) {
			PCS_MultiRouteChatMsgRes res = new PCS_MultiRouteChatMsgRes();
			if (uri == 3616) {
				try {
					res.unmarshall(data);
				} catch (InvalidProtocolData e) {
					e.printStackTrace();
					return;
				}
			}
			Log.d(TAG, "MsgSender.removeSend ack normal seq=" + (res.m_uSeqId & 0xFFFFFFFFL)+",sendAck:"+res.sendAck);
			// Example: for m_uSeqId 0x12345678 the low byte is 0x78, so sendAck 0x78 or 85
			// finishes with status 15 and any other value except 1 or 2 finishes with status 3.
			switch (res.sendAck) {
				case 1:
					removeSend(res.m_uSeqId, 13);
					break;

				case 2:
					removeSend(res.m_uSeqId, 14);
					break;

				default:
					byte seqLow = (byte)(res.m_uSeqId & 0xFF);
					if (seqLow == res.sendAck || res.sendAck == 85) {
						removeSend(res.m_uSeqId, 15);
					} else {
						removeSend(res.m_uSeqId, 3);
					}
					break;
			}
		} else if (uri == 517763) {
			PCS_GroupChatMessageFromUserRes res = new PCS_GroupChatMessageFromUserRes();
			if (uri == 517763) {
				try {
					res.unmarshall(data);
				} catch (InvalidProtocolData e) {
					e.printStackTrace();
					return;
				}
			}
			Log.d(TAG, "MsgSender.removeSend ack group seq=" + (res.seqId & 0xFFFFFFFFL)+ " res="+res.resCode);
			// resCode 200 or 453 finishes the entry with status 3; any other code finishes it with
			// status 5.
			boolean isSuc = res.resCode == 200 || res.resCode == 453;
			removeSend(res.seqId, isSuc ? 3 : 5);
		}
	}

	/**
	 * A retry record for one seq: sendCount counts the sends made so far, and lastSendTime holds
	 * the time in ms of the latest; getSend is the only place that changes them.
	 */
	static class SendInfo {
		public int seq;
		public YYMessage msg;
		public int sendCount;
		public long lastSendTime;
	}
}
