/*
 * Stand-in part (signalling): the second party, a small client of SignalServer over the SDK's own
 * protocol classes (and its ProtoRSA key), so that the app meets another user: it logs in as that
 * user (name mapping), sends 1-to-1 and transmit messages and calls, and it answers what comes
 * in: 1-to-1 and transmit messages are acked, an incoming call is alerted, confirmed, joined and
 * accepted, a stop is acked. What happens is kept as lines of text that a test or the start
 * command waits for (await), e.g. "message alice: hi", "acked 12 peer", "transmit alice: hi",
 * "transmitted 5 0", "called by alice", "answered alice true", "stopped", "kicked".
 */
package signal;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.call.PAlerting;
import com.yy.sdk.proto.call.PCheckConnection;
import com.yy.sdk.proto.call.PCheckConnectionAck;
import com.yy.sdk.proto.call.PContractAck;
import com.yy.sdk.proto.call.PJoinChannel2;
import com.yy.sdk.proto.call.PRequestChannel2;
import com.yy.sdk.proto.call.PRequestChannel2Res;
import com.yy.sdk.proto.call.PStartCall;
import com.yy.sdk.proto.call.PStartCallConfirm;
import com.yy.sdk.proto.call.PStartCallConfirmAck;
import com.yy.sdk.proto.call.PStartCallRes;
import com.yy.sdk.proto.call.PStopCall;
import com.yy.sdk.proto.call.PStopCallAck;
import com.yy.sdk.proto.call.PTransparentMsg;
import com.yy.sdk.proto.call.PTransparentMsgAck;
import com.yy.sdk.proto.call.PYYUserInfo;
import com.yy.sdk.proto.call.PeerInfo;
import com.yy.sdk.proto.lbs.CImLinkdInfo;
import com.yy.sdk.proto.lbs.LoginLbsAuthType;
import com.yy.sdk.proto.lbs.PCS_LoginLbs;
import com.yy.sdk.proto.lbs.PCS_LoginLbsRes;
import com.yy.sdk.proto.linkd.CForwardInfo;
import com.yy.sdk.proto.linkd.CImForwardInfo;
import com.yy.sdk.proto.linkd.PCS_ForwardToPeer;
import com.yy.sdk.proto.linkd.PCS_ForwardToUser;
import com.yy.sdk.proto.linkd.PCS_ForwardToUserAck;
import com.yy.sdk.proto.linkd.PCS_LoginLinkd;
import com.yy.sdk.proto.linkd.PCS_LoginLinkdRes;
import com.yy.sdk.proto.linkd.PCS_PrepareLoginLinkd;
import com.yy.sdk.proto.linkd.PCS_PrepareLoginLinkdRes;
import com.yy.sdk.protocol.imchat.ImTextChatX;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsg;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsgRes;
import com.yy.sdk.protocol.offline.OfflineMsgRec;
import com.yy.sdk.protocol.offline.OfflineMsgRecList;
import com.yy.sdk.protocol.offline.PCS_OfflineMsgNormalACK;
import com.yy.sdk.protocol.offline.PCS_OfflineMsgRequestNormal;
import com.yy.sdk.protocol.offline.PSC_OfflineMsgRequestNormalRes;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class SecondParty {
	/** Forward sequence numbers; receivers drop a number seen before, so they go on across logins. */
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 1000000) * 100 + 1);
	private static final short CALL_FLAGS = 1 | 16; // audio, no pip uid

	public final String name;
	public final int uid;
	private final int appId;
	private final Wire wire;
	private final List<String> events = new ArrayList<String>();
	/** Answers of name look-ups by seqId (guarded by events). */
	private final Map<Integer, Map<String, Integer>> lookups = new HashMap<Integer, Map<String, Integer>>();
	private final Map<Integer, Integer> chatSeq = new HashMap<Integer, Integer>();
	// the call under way (guarded by this)
	private String peerName;
	private int peerUid;
	private int sid;
	private int mySrcId;
	private int peerSrcId;

	private SecondParty(String name, int uid, int appId, Wire wire) {
		this.name = name;
		this.uid = uid;
		this.appId = appId;
		this.wire = wire;
	}

	/** Logs in through the LBS on 127.0.0.1:4001 and its linkd; offline messages become events. */
	public static SecondParty login(String name) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		Wire lbs = Wire.connect(new InetSocketAddress(loopback, SignalServer.LBS_PORTS[0]));
		PCS_LoginLbsRes res = new PCS_LoginLbsRes();
		try {
			PCS_LoginLbs req = new PCS_LoginLbs();
			req.appId = "0";
			req.appSecret = "";
			req.authType = LoginLbsAuthType.NAME_MAPPING;
			req.userId = name;
			req.deviceId = "second-party-" + name;
			lbs.send(PCS_LoginLbs.URI, req);
			res.unmarshall(lbs.read());
		} catch (InvalidProtocolData e) {
			throw new IOException(e);
		} finally {
			lbs.close();
		}
		if (res.resCode != LoginResCode.SUCCESS) {
			throw new IOException("LBS refused " + name + ": " + res.resCode);
		}
		CImLinkdInfo linkd = res.linkds.get(0);
		Wire w = Wire.connect(new InetSocketAddress(InetAddress.getByName(new String(linkd.m_strIp)),
				linkd.m_vecPort.get(0) & 0xffff));
		PCS_PrepareLoginLinkd prepare = new PCS_PrepareLoginLinkd();
		prepare.uid = res.uid;
		prepare.cookie = res.cookie;
		prepare.userName = name;
		prepare.deviceId = "second-party-" + name;
		w.send(PCS_PrepareLoginLinkd.uri, prepare);
		PCS_PrepareLoginLinkdRes prepared = new PCS_PrepareLoginLinkdRes();
		try {
			prepared.unmarshall(w.read());
		} catch (InvalidProtocolData e) {
			throw new IOException(e);
		}
		if (prepared.res != LoginResCode.SUCCESS) {
			throw new IOException("linkd refused " + name);
		}
		w.send(PCS_LoginLinkd.uri, new PCS_LoginLinkd());
		ByteBuffer p = w.read();
		if (Wire.uri(p) != PCS_LoginLinkdRes.uri || p.getInt() != LoginResCode.SUCCESS.intValue()) {
			throw new IOException("linkd login failed for " + name);
		}
		final SecondParty party = new SecondParty(name, res.uid, res.appId, w);
		SignalServer.daemon(new Runnable() {
			@Override
			public void run() {
				party.readLoop();
			}
		}, "second party " + name);
		w.send(PCS_OfflineMsgRequestNormal.uri, new PCS_OfflineMsgRequestNormal());
		return party;
	}

	public void logout() {
		wire.close();
	}

	/**
	 * The first event starting with prefix, taken from the list; waits up to ms for it, else
	 * returns null.
	 */
	public String await(String prefix, long ms) {
		long end = System.currentTimeMillis() + ms;
		synchronized (events) {
			for (;;) {
				for (Iterator<String> it = events.iterator(); it.hasNext();) {
					String e = it.next();
					if (e.startsWith(prefix)) {
						it.remove();
						return e;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				try {
					events.wait(left);
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
	}

	private void event(String e) {
		synchronized (events) {
			events.add(e);
			events.notifyAll();
		}
	}

	private void send(int uri, Marshallable body) {
		try {
			wire.send(uri, body);
		} catch (IOException e) {
			wire.close();
		}
	}

	/** The uid of a user name by the server's look-up (514845), or 0. */
	public int uidOf(String user) {
		int seqId = SEQ.getAndIncrement();
		List<String> names = new ArrayList<String>();
		names.add(user);
		send(514845, new Wire.Body().i32(uid).i32(appId).i32(seqId).vec(names, String.class));
		long end = System.currentTimeMillis() + 5000;
		synchronized (events) {
			while (!lookups.containsKey(seqId) && System.currentTimeMillis() < end) {
				try {
					events.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			Map<String, Integer> found = lookups.remove(seqId);
			Integer u = found == null ? null : found.get(user);
			return u == null ? 0 : u;
		}
	}

	/** Sends a 1-to-1 text message; its ack becomes "acked SEQ peer|server|refused". Returns SEQ. */
	public int send(String to, String text) throws IOException {
		int toUid = uidOf(to);
		if (toUid == 0) {
			throw new IOException("no such user " + to);
		}
		int seq1v1;
		synchronized (chatSeq) {
			Integer last = chatSeq.get(toUid);
			seq1v1 = last == null ? 1 : last + 1;
			chatSeq.put(toUid, seq1v1);
		}
		ImTextChatX x = new ImTextChatX();
		x.sender = name;
		x.seq = seq1v1;
		x.baseSeq = 1;
		x.m_strMsg = text.getBytes();
		ByteBuffer b = ByteBuffer.allocate(x.size()).order(ByteOrder.LITTLE_ENDIAN);
		x.marshall(b);
		PCS_MultiRouteChatMsg msg = new PCS_MultiRouteChatMsg();
		msg.uid = toUid;
		msg.m_uSeqId = SEQ.getAndIncrement();
		msg.m_uSendTime = (int) System.currentTimeMillis();
		msg.text = b.array();
		msg.m_status = 2;
		msg.m_bSenderBuddy = true;
		msg.m_uClientGuid = uid;
		msg.appId = appId;
		send(PCS_MultiRouteChatMsg.URI, msg);
		return msg.m_uSeqId;
	}

	/** Sends a transmit message; its result becomes "transmitted MSGID CODE". Returns MSGID. */
	public int transmit(String to, String text) {
		PTransparentMsg msg = new PTransparentMsg();
		msg.mSrcUid = uid;
		msg.mMsgId = SEQ.getAndIncrement();
		msg.mTransparentMsg = text;
		forwardToUser(to, PTransparentMsg.mUri, msg);
		return msg.mMsgId;
	}

	/** Calls a user (audio): a channel first, then the start-call by name. */
	public synchronized void call(String to) {
		peerName = to;
		peerUid = 0;
		sid = 0;
		mySrcId = SEQ.getAndIncrement();
		PRequestChannel2 req = new PRequestChannel2();
		req.mReqId = SEQ.getAndIncrement();
		req.mSrcId = uid;
		req.mFlag = CALL_FLAGS;
		PYYUserInfo me = new PYYUserInfo();
		me.mSrcId = uid;
		me.mIP = SignalServer.LOOPBACK;
		me.mClientType = 1;
		req.mUinfos.add(me);
		req.mAppId = appId;
		send(PRequestChannel2.mUri, req);
	}

	/** Ends the call under way. */
	public synchronized void hangup() {
		PStopCall stop = new PStopCall();
		stop.mSrcUid = uid;
		stop.mSid = sid;
		stop.mDSrcId = peerSrcId;
		forwardToPeer(peerUid, PStopCall.mUri, stop);
	}

	private void forwardToUser(String to, int uri, Marshallable inner) {
		PCS_ForwardToUser f = new PCS_ForwardToUser();
		f.forwardInfo = new CForwardInfo();
		f.forwardInfo.SetUpType(1);
		f.forwardInfo.SetForwardType(1);
		f.forwardInfo.senderUid = uid;
		f.forwardInfo.senderName = name;
		f.forwardInfo.toName = to;
		f.forwardInfo.appId = appId;
		f.forwardInfo.seqId = SEQ.getAndIncrement();
		f.uOUri = uri;
		f.packetData = bytes(inner);
		send(PCS_ForwardToUser.uri, f);
	}

	private void forwardToPeer(int to, int uri, Marshallable inner) {
		PCS_ForwardToPeer f = new PCS_ForwardToPeer();
		f.mForwardInfo = new CImForwardInfo();
		f.mForwardInfo.SetUpType(1);
		f.mForwardInfo.SetForwardType(1);
		f.mForwardInfo.mSuffixId = 0x24;
		f.mForwardInfo.mSenderUid = uid;
		f.mForwardInfo.mToUid = to;
		f.mForwardInfo.mSeqId = SEQ.getAndIncrement();
		f.mUouri = uri;
		f.mPacketData = bytes(inner);
		send(PCS_ForwardToPeer.uri, f);
	}

	private static byte[] bytes(Marshallable m) {
		ByteBuffer b = ByteBuffer.allocate(m.size()).order(ByteOrder.LITTLE_ENDIAN);
		m.marshall(b);
		return b.array();
	}

	private static ByteBuffer body(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	private PeerInfo peerInfo(int callSeqId) {
		PeerInfo info = new PeerInfo();
		info.mCallSeqid = callSeqId;
		info.mCallReason = 1;
		info.mAppId = appId;
		return info;
	}

	private void readLoop() {
		try {
			for (;;) {
				ByteBuffer p = wire.read();
				try {
					onPacket(Wire.uri(p), p);
				} catch (InvalidProtocolData e) {
					System.err.println("[second party] bad packet " + Wire.uri(p) + ": " + e);
				} catch (RuntimeException e) {
					System.err.println("[second party] bad packet " + Wire.uri(p) + ": " + e);
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			event("closed");
		}
	}

	private void onPacket(int uri, ByteBuffer p) throws InvalidProtocolData {
		switch (uri) {
		case PCS_MultiRouteChatMsg.URI:
			onChat(p);
			break;
		case PCS_MultiRouteChatMsgRes.URI: {
			PCS_MultiRouteChatMsgRes ack = new PCS_MultiRouteChatMsgRes();
			ack.unmarshall(p);
			String kind = ack.sendAck == 1 || ack.sendAck == 2 ? "refused"
					: ack.sendAck == (byte) ack.m_uSeqId || ack.sendAck == PCS_MultiRouteChatMsgRes.ACK_FROM_PEER ? "peer"
							: "server";
			event("acked " + ack.m_uSeqId + " " + kind);
			break;
		}
		case PSC_OfflineMsgRequestNormalRes.uri: {
			PSC_OfflineMsgRequestNormalRes res = new PSC_OfflineMsgRequestNormalRes();
			res.unmarshall(p);
			send(PCS_OfflineMsgNormalACK.uri, new PCS_OfflineMsgNormalACK());
			for (OfflineMsgRecList list : res.m_MsgListMap.values()) {
				for (OfflineMsgRec rec : list.m_MsgList) {
					ImTextChatX x = new ImTextChatX();
					x.unmarshall(body(rec.text));
					event("message " + x.sender + ": " + Wire.text(x.m_strMsg));
				}
			}
			break;
		}
		case 515101: {
			p.getInt();
			p.getInt();
			int seqId = p.getInt();
			Map<String, Integer> found = new HashMap<String, Integer>();
			IProtoHelper.unMarshall(p, found, String.class, Integer.class);
			synchronized (events) {
				lookups.put(seqId, found);
				events.notifyAll();
			}
			break;
		}
		case PCS_ForwardToUser.uri:
			onForwardToUser(p);
			break;
		case PCS_ForwardToUserAck.uri: {
			PCS_ForwardToUserAck ack = new PCS_ForwardToUserAck();
			ack.unmarshall(p);
			event("unreachable " + ack.seqId + " " + ack.resCode);
			break;
		}
		case PCS_ForwardToPeer.uri: {
			PCS_ForwardToPeer f = new PCS_ForwardToPeer();
			f.unmarshall(p);
			if (f.mPacketData != null) {
				onCallSignal(f.mUouri, body(f.mPacketData));
			}
			break;
		}
		case PRequestChannel2Res.mUri: {
			PRequestChannel2Res res = new PRequestChannel2Res();
			res.unmarshall(p);
			startCall(res.mSid);
			break;
		}
		case 1224:
			accept();
			break;
		case 34839:
			event("kicked");
			wire.close();
			break;
		default:
			break;
		}
	}

	/** A 1-to-1 message: acked as its receiver does, with the seq's low byte (85 for 0, 1, 2). */
	private void onChat(ByteBuffer p) throws InvalidProtocolData {
		PCS_MultiRouteChatMsg msg = new PCS_MultiRouteChatMsg();
		msg.unmarshall(p);
		PCS_MultiRouteChatMsgRes ack = new PCS_MultiRouteChatMsgRes();
		ack.uid = (int) msg.m_uClientGuid;
		ack.m_uSeqId = msg.m_uSeqId;
		ack.appId = appId;
		ack.sendAck = (byte) msg.m_uSeqId;
		if (ack.sendAck == 0 || ack.sendAck == 1 || ack.sendAck == 2) {
			ack.sendAck = PCS_MultiRouteChatMsgRes.ACK_FROM_PEER;
		}
		send(PCS_MultiRouteChatMsgRes.URI, ack);
		ImTextChatX x = new ImTextChatX();
		x.unmarshall(body(msg.text));
		event("message " + x.sender + ": " + Wire.text(x.m_strMsg));
	}

	private void onForwardToUser(ByteBuffer p) throws InvalidProtocolData {
		PCS_ForwardToUser f = new PCS_ForwardToUser();
		f.unmarshall(p);
		if (f.packetData == null) {
			return;
		}
		ByteBuffer inner = body(f.packetData);
		if (f.uOUri == PTransparentMsg.mUri) {
			PTransparentMsg msg = new PTransparentMsg();
			msg.unmarshall(inner);
			PTransparentMsgAck ack = new PTransparentMsgAck();
			ack.mMsgId = msg.mMsgId;
			forwardToUser(f.forwardInfo.senderName, PTransparentMsgAck.mUri, ack);
			event("transmit " + f.forwardInfo.senderName + ": " + msg.mTransparentMsg);
		} else if (f.uOUri == PTransparentMsgAck.mUri) {
			PTransparentMsgAck ack = new PTransparentMsgAck();
			ack.unmarshall(inner);
			event("transmitted " + ack.mMsgId + " 0");
		} else if (f.uOUri == PStartCall.mUri) {
			PStartCall start = new PStartCall();
			start.unmarshall(inner);
			incoming(f.forwardInfo.senderName, start);
		} else if (f.uOUri == PStopCall.mUri) {
			event("stopped");
		}
	}

	/** Someone calls: alerting back to the caller, who then confirms. */
	private synchronized void incoming(String from, PStartCall start) {
		peerName = from;
		peerUid = start.mSrcUid;
		sid = start.mSid;
		peerSrcId = start.mPeerInfo.mCallSeqid;
		mySrcId = SEQ.getAndIncrement();
		PAlerting alerting = new PAlerting();
		alerting.mSrcUid = uid;
		alerting.mSid = sid;
		alerting.mSSrcId = mySrcId;
		alerting.mDSrcId = peerSrcId;
		forwardToPeer(peerUid, PAlerting.mUri, alerting);
		event("called by " + from);
	}

	/** The channel of our own call is there: the start-call goes to the callee by name. */
	private synchronized void startCall(int channel) {
		sid = channel;
		PStartCall start = new PStartCall();
		start.mSrcUid = uid;
		start.mSid = sid;
		start.mTimestamp = (int) System.currentTimeMillis();
		start.mFlag = CALL_FLAGS;
		start.mPeerInfo = peerInfo(mySrcId);
		forwardToUser(peerName, PStartCall.mUri, start);
	}

	/** Joined the channel of a call that came in: accepted. */
	private synchronized void accept() {
		PStartCallRes res = new PStartCallRes();
		res.mSrcUid = uid;
		res.mSid = sid;
		res.mAccept = true;
		res.mPeerInfo = peerInfo(peerSrcId);
		forwardToPeer(peerUid, PStartCallRes.mUri, res);
	}

	private synchronized void onCallSignal(int uri, ByteBuffer in) throws InvalidProtocolData {
		if (uri == PAlerting.mUri) {
			// our call rings there: confirm it
			PAlerting alerting = new PAlerting();
			alerting.unmarshall(in);
			peerUid = alerting.mSrcUid;
			peerSrcId = alerting.mSSrcId;
			PStartCallConfirm confirm = new PStartCallConfirm();
			confirm.mSrcUid = uid;
			confirm.mSid = sid;
			confirm.mDSrcId = peerSrcId;
			forwardToPeer(peerUid, PStartCallConfirm.mUri, confirm);
			event("ringing " + peerName);
		} else if (uri == PStartCallConfirm.mUri) {
			// our alerting was confirmed: ack, then join the channel
			PStartCallConfirmAck ack = new PStartCallConfirmAck();
			ack.mSrcUid = uid;
			ack.mSid = sid;
			ack.mDSrcId = peerSrcId;
			forwardToPeer(peerUid, PStartCallConfirmAck.mUri, ack);
			PJoinChannel2 join = new PJoinChannel2();
			join.mReqId = SEQ.getAndIncrement();
			join.mSrcId = uid;
			join.mSid = sid;
			join.mFlag = CALL_FLAGS;
			join.mIp = SignalServer.LOOPBACK;
			join.mClientType = 1;
			join.mAppId = appId;
			send(PJoinChannel2.mUri, join);
		} else if (uri == PStartCallRes.mUri) {
			PStartCallRes res = new PStartCallRes();
			res.unmarshall(in);
			PContractAck ack = new PContractAck();
			ack.mAckUri = PStartCallRes.mUri;
			ack.mSrcUid = uid;
			ack.mSid = sid;
			ack.mDSrcId = peerSrcId;
			forwardToPeer(peerUid, PContractAck.mUri, ack);
			event("answered " + peerName + " " + res.mAccept);
		} else if (uri == PStopCall.mUri) {
			PStopCallAck ack = new PStopCallAck();
			ack.mSrcUid = uid;
			ack.mSid = sid;
			ack.mDSrcId = peerSrcId;
			forwardToPeer(peerUid, PStopCallAck.mUri, ack);
			event("stopped");
		} else if (uri == PCheckConnection.mUri) {
			PCheckConnectionAck ack = new PCheckConnectionAck();
			ack.mSrcUid = uid;
			ack.mSid = sid;
			ack.mDSrcId = peerSrcId;
			forwardToPeer(peerUid, PCheckConnectionAck.mUri, ack);
		}
	}
}
