/*
 * Stand-in for the messaging SDK's servers, which cannot be had: the LBS on 127.0.0.1 ports 4001,
 * 5001 and 6001 (LbsLinkManager's; stubs/hosts points lbs.example, wt-lbs.example and
 * lbs-test.example here) and one linkd on a free loopback port that the LBS names in its answer.
 * Both speak the SDK's protocol through Wire (key exchange, RC4) and the SDK's own packet classes.
 *
 * LBS: a uid per user name, a cookie per uid, the linkd list. Name and uid mappings log in as they
 * are; OAUTH and PASSWD need a token (the API stand-in's for that user, see tokenValid), COOKIE
 * the uid's cookie; a refusal answers 528 (user auth fail) or 527 (invalid cookie), which the SDK
 * turns into a failure.
 * linkd: prepare-login and login by the LBS cookie, kick of an older login of the same uid, ping,
 * offline messages (what was sent to a user while away, until the 1972 ack), name and uid
 * look-ups, 1-to-1 messages (relayed and acked by the peer, or kept offline and acked by the
 * server, or refused when the receiver has the sender on the API stand-in's blacklist), forwards
 * by name (transmit messages, start-call) and by uid, presence, groups (create,
 * fetch, invite, join, leave, kick, name, role, state, messages), call channels answered with
 * media-server entries on 127.0.0.1:7001, where nothing listens (media is the native stand-in),
 * and call statistics.
 * All state is in memory.
 *
 * Start: SignalServer.start(), in-process (tests, start command); once per JVM, also across the
 * class loaders of Robolectric's sandboxes.
 */
package signal;

import apiserver.ApiServer;

import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.call.PJoinChannel2;
import com.yy.sdk.proto.call.PJoinChannelRes;
import com.yy.sdk.proto.call.PReGetMediaServer;
import com.yy.sdk.proto.call.PReGetMediaServerRes;
import com.yy.sdk.proto.call.PRequestChannel2;
import com.yy.sdk.proto.call.PRequestChannel2Res;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.proto.call.PYYUserInfo;
import com.yy.sdk.proto.lbs.CImLinkdInfo;
import com.yy.sdk.proto.lbs.LoginLbsAuthType;
import com.yy.sdk.proto.lbs.PCS_LoginLbs;
import com.yy.sdk.proto.lbs.PCS_LoginLbsRes;
import com.yy.sdk.proto.linkd.PCS_FetchAppUserInfo;
import com.yy.sdk.proto.linkd.PCS_FetchAppUserInfoRes;
import com.yy.sdk.proto.linkd.PCS_ForwardToPeer;
import com.yy.sdk.proto.linkd.PCS_ForwardToUser;
import com.yy.sdk.proto.linkd.PCS_ForwardToUserAck;
import com.yy.sdk.proto.linkd.PCS_LoginLinkdRes;
import com.yy.sdk.proto.linkd.PCS_PingImLinkd;
import com.yy.sdk.proto.linkd.PCS_PrepareLoginLinkd;
import com.yy.sdk.proto.linkd.PCS_PrepareLoginLinkdRes;
import com.yy.sdk.protocol.groupchat.GroupUserInfo;
import com.yy.sdk.protocol.groupchat.InviteInfo;
import com.yy.sdk.protocol.groupchat.PCS_AppApplyCreateGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_AppApplyInviteGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_AppJoinGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_AppJoinGroupChatRes;
import com.yy.sdk.protocol.groupchat.PCS_AppLeaveGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_GetGroupStatus;
import com.yy.sdk.protocol.groupchat.PCS_GetGroupStatusRes;
import com.yy.sdk.protocol.groupchat.PCS_LeaveGroupChat;
import com.yy.sdk.protocol.groupchat.PGroupInfos;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsg;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsgRes;
import com.yy.sdk.protocol.offline.OfflineMsgRec;
import com.yy.sdk.protocol.offline.OfflineMsgRecList;
import com.yy.sdk.protocol.offline.PSC_OfflineMsgRequestNormalRes;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class SignalServer {
	/** System property marking the running server, seen by every class loader of the JVM. */
	private static final String RUNNING = "caishe.signalserver";
	static final int[] LBS_PORTS = { 4001, 5001, 6001 };
	/** The media-server entries' port on 127.0.0.1; nothing listens there. */
	static final int MEDIA_PORT = 7001;
	/** 127.0.0.1 as the SDK's IpInfo holds it, first octet in the low byte. */
	static final int LOOPBACK = 0x0100007F;
	private static final int FIRST_UID = 100001;
	private static final int MEMBER = 0x10000;
	private static final int CREATOR = 0x40000;

	private final SecureRandom random = new SecureRandom();
	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private int linkdPort;

	// all state below is guarded by this
	private final Map<String, Integer> uids = new HashMap<String, Integer>();
	private final Map<Integer, String> names = new HashMap<Integer, String>();
	private final Map<Integer, byte[]> cookies = new HashMap<Integer, byte[]>();
	private final Map<Integer, Session> online = new HashMap<Integer, Session>();
	private final Map<Integer, List<OfflineMsgRec>> offline = new HashMap<Integer, List<OfflineMsgRec>>();
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private int nextSid = 1;

	private SignalServer() {
	}

	/** Starts the LBS and the linkd once in this JVM; later calls return at once. */
	public static synchronized void start() throws IOException {
		if (System.getProperties().get(RUNNING) != null) {
			return;
		}
		SignalServer server = new SignalServer();
		ServerSocket linkd = new ServerSocket(0, 50, server.loopback);
		server.linkdPort = linkd.getLocalPort();
		server.listen(linkd, false);
		for (int port : LBS_PORTS) {
			ServerSocket lbs = new ServerSocket();
			lbs.setReuseAddress(true);
			lbs.bind(new InetSocketAddress(server.loopback, port), 50);
			server.listen(lbs, true);
		}
		System.getProperties().put(RUNNING, "127.0.0.1:" + server.linkdPort);
	}

	private void listen(final ServerSocket socket, final boolean lbs) {
		daemon(new Runnable() {
			@Override
			public void run() {
				for (;;) {
					try {
						final Socket s = socket.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								serve(s, lbs);
							}
						}, lbs ? "lbs" : "linkd");
					} catch (IOException e) {
						return;
					}
				}
			}
		}, (lbs ? "lbs:" : "linkd:") + socket.getLocalPort());
	}

	static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket socket, boolean lbs) {
		Session s = null;
		try {
			s = new Session(Wire.accept(socket));
			for (;;) {
				ByteBuffer p = s.wire.read();
				try {
					if (lbs) {
						onLbs(s, Wire.uri(p), p);
					} else {
						onLinkd(s, Wire.uri(p), p);
					}
				} catch (InvalidProtocolData e) {
					System.err.println("[signal] bad packet " + Wire.uri(p) + ": " + e);
				} catch (RuntimeException e) {
					System.err.println("[signal] bad packet " + Wire.uri(p) + ": " + e);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
			if (s != null) {
				gone(s);
			}
		}
	}

	/** One client connection: its wire and, once logged in to the linkd, its user. */
	private static final class Session {
		final Wire wire;
		int uid;
		boolean loggedIn;
		/** Offline records handed out in 1716 and not yet acked with 1972. */
		List<OfflineMsgRec> unacked;

		Session(Wire wire) {
			this.wire = wire;
		}

		void send(int uri, Marshallable body) {
			try {
				wire.send(uri, body);
			} catch (IOException e) {
				wire.close();
			}
		}

		void relay(ByteBuffer packet) {
			try {
				wire.sendPacket(packet);
			} catch (IOException e) {
				wire.close();
			}
		}
	}

	private static final class Group {
		int sid;
		int timestamp;
		byte[] name;
		/** uid to member flag, in joining order */
		final Map<Integer, Integer> members = new LinkedHashMap<Integer, Integer>();
		long lastSendTime;

		long gid() {
			return ((long) timestamp & 0xffffffffL) << 32 | ((long) sid & 0xffffffffL);
		}
	}

	// ---------------------------------------------------------------- LBS

	private void onLbs(Session s, int uri, ByteBuffer p) throws InvalidProtocolData {
		if (uri != PCS_LoginLbs.URI) {
			return;
		}
		PCS_LoginLbs req = new PCS_LoginLbs();
		req.unmarshall(p);
		PCS_LoginLbsRes res = new PCS_LoginLbsRes();
		res.userId = req.userId;
		res.resCode = lbsCheck(req);
		if (res.resCode == LoginResCode.SUCCESS) {
			synchronized (this) {
				res.uid = req.authType == LoginLbsAuthType.COOKIE ? req.uid : register(req.userId);
				res.cookie = cookies.get(res.uid);
			}
			res.timestamp = (int) (System.currentTimeMillis() / 1000);
			res.appId = appId(req.appId);
			res.clientIp = LOOPBACK;
			CImLinkdInfo linkd = new CImLinkdInfo();
			linkd.m_strIp = "127.0.0.1".getBytes();
			linkd.m_vecPort.add((short) linkdPort);
			res.linkds.add(linkd);
		}
		s.send(PCS_LoginLbsRes.URI, res);
	}

	private LoginResCode lbsCheck(PCS_LoginLbs req) {
		if (req.userId == null) {
			return LoginResCode.USER_AUTH_FAIL;
		}
		switch (req.authType) {
		case YYUID_MAPPING:
		case NAME_MAPPING:
			return LoginResCode.SUCCESS;
		case OAUTH:
		case PASSWD:
			return tokenValid(req.userId, req.token) ? LoginResCode.SUCCESS : LoginResCode.USER_AUTH_FAIL;
		case COOKIE:
			synchronized (this) {
				byte[] cookie = cookies.get(req.uid);
				return cookie != null && Arrays.equals(cookie, req.token) ? LoginResCode.SUCCESS
						: LoginResCode.INVALID_COOKIE;
			}
		default:
			return LoginResCode.USER_AUTH_FAIL;
		}
	}

	/**
	 * The token the API stand-in issued to this user, when it runs in this JVM; without it, any
	 * non-empty token.
	 */
	static boolean tokenValid(String userId, byte[] token) {
		if (token == null || token.length == 0) {
			return false;
		}
		try {
			return userId.equals(ApiServer.userIdOfToken(new String(token)));
		} catch (IllegalStateException notStarted) {
			return true;
		}
	}

	private static int appId(String appId) {
		try {
			return appId == null ? 0 : Integer.parseInt(appId.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The uid of this name, made on its first login. */
	private int register(String name) {
		Integer uid = uids.get(name);
		if (uid == null) {
			uid = FIRST_UID + uids.size();
			uids.put(name, uid);
			names.put(uid, name);
			byte[] cookie = new byte[16];
			random.nextBytes(cookie);
			cookies.put(uid, cookie);
		}
		return uid;
	}

	// ---------------------------------------------------------------- linkd

	private void onLinkd(Session s, int uri, ByteBuffer p) throws InvalidProtocolData {
		switch (uri) {
		case 512279:
			prepareLogin(s, p);
			return;
		case 512791:
			login(s);
			return;
		default:
			break;
		}
		if (!s.loggedIn) {
			return;
		}
		switch (uri) {
		case 791:
			s.send(791, new PCS_PingImLinkd());
			break;
		case 11799:
			s.send(12055, new Wire.Body().i32(0));
			break;
		case 1460:
			offlineMessages(s);
			break;
		case 1972:
			synchronized (this) {
				s.unacked = null;
			}
			break;
		case 3360:
			chat(s, p);
			break;
		case 3616:
			chatAck(p);
			break;
		case 514845:
			uidsByName(s, p);
			break;
		case 514333:
			namesByUid(s, p);
			break;
		case 512292:
			forwardToUser(s, p);
			break;
		case 2340:
			forwardToPeer(p);
			break;
		case 513060:
			presence(s, p);
			break;
		case 4552:
			requestChannel(s, p);
			break;
		case 5064:
			joinChannel(s, p);
			break;
		case 1480:
			leaveChannel(s, p);
			break;
		case 5576:
			regetMediaServer(s, p);
			break;
		case 512200:
			// a call's statistics {fromUid, sid, ..., sequence}: 512456 {res, sid, sequence}
			s.send(512456, new Wire.Body().i16(IProtoHelper.RES_SUCCESS).i32(p.getInt(p.position() + 4))
					.i32(p.getInt(p.limit() - 4)));
			break;
		default:
			group(s, uri, p);
			break;
		}
	}

	private void prepareLogin(Session s, ByteBuffer p) throws InvalidProtocolData {
		PCS_PrepareLoginLinkd req = new PCS_PrepareLoginLinkd();
		req.unmarshall(p);
		PCS_PrepareLoginLinkdRes res = new PCS_PrepareLoginLinkdRes();
		res.uid = req.uid;
		synchronized (this) {
			byte[] cookie = cookies.get(req.uid);
			if (cookie != null && Arrays.equals(cookie, req.cookie)) {
				s.uid = req.uid;
				res.res = LoginResCode.SUCCESS;
			} else {
				res.res = LoginResCode.INVALID_COOKIE;
			}
		}
		s.send(512535, res);
	}

	private void login(Session s) {
		PCS_LoginLinkdRes res = new PCS_LoginLinkdRes();
		Session older = null;
		synchronized (this) {
			if (s.uid == 0) {
				res.res = LoginResCode.INVALID_COOKIE.intValue();
			} else {
				res.res = LoginResCode.SUCCESS.intValue();
				s.loggedIn = true;
				older = online.put(s.uid, s);
			}
			// under the lock: nothing is relayed to this session before its login answer
			s.send(PCS_LoginLinkdRes.uri, res);
		}
		if (older != null && older != s) {
			// PCS_GlobalKick, cause 1: the same user logged in elsewhere
			older.loggedIn = false;
			older.send(34839, new Wire.Body().i32(s.uid).i16(1));
		}
	}

	private synchronized void gone(Session s) {
		if (s.uid != 0 && online.get(s.uid) == s) {
			online.remove(s.uid);
		}
		if (s.unacked != null) {
			offlineFor(s.uid).addAll(0, s.unacked);
			s.unacked = null;
		}
	}

	private List<OfflineMsgRec> offlineFor(int uid) {
		List<OfflineMsgRec> list = offline.get(uid);
		if (list == null) {
			list = new ArrayList<OfflineMsgRec>();
			offline.put(uid, list);
		}
		return list;
	}

	/** 1460: what was sent to this user while away, by sender; kept until the 1972 ack. */
	private void offlineMessages(Session s) {
		PSC_OfflineMsgRequestNormalRes res = new PSC_OfflineMsgRequestNormalRes();
		synchronized (this) {
			List<OfflineMsgRec> records = offline.remove(s.uid);
			if (records != null) {
				if (s.unacked != null) {
					records.addAll(0, s.unacked);
				}
				s.unacked = records;
			}
			if (s.unacked != null) {
				for (OfflineMsgRec r : s.unacked) {
					OfflineMsgRecList list = res.m_MsgListMap.get(r.uid);
					if (list == null) {
						list = new OfflineMsgRecList();
						res.m_MsgListMap.put(r.uid, list);
					}
					list.m_MsgList.add(r);
				}
			}
		}
		s.send(PSC_OfflineMsgRequestNormalRes.uri, res);
	}

	/** 3360: to the receiver with the sender's uid and the time in seconds, or kept offline. */
	private void chat(Session s, ByteBuffer p) throws InvalidProtocolData {
		PCS_MultiRouteChatMsg msg = new PCS_MultiRouteChatMsg();
		msg.unmarshall(p);
		int to = msg.uid;
		int now = (int) (System.currentTimeMillis() / 1000);
		Session peer;
		synchronized (this) {
			if (names.containsKey(to) && ApiServer.blocked(names.get(to), names.get(s.uid))) {
				serverAck(s, msg, PCS_MultiRouteChatMsgRes.SEND_ACK_BLACKLIST);
				return;
			}
			peer = online.get(to);
			if (peer == null) {
				List<OfflineMsgRec> list = offlineFor(to);
				for (OfflineMsgRec r : list) {
					if (r.uid == s.uid && r.m_uSeqId == msg.m_uSeqId) {
						list = null; // a resend of one already kept
						break;
					}
				}
				if (list != null) {
					OfflineMsgRec r = new OfflineMsgRec();
					r.uid = s.uid;
					r.m_uSendTime = now;
					r.m_uSeqId = msg.m_uSeqId;
					r.m_uOUri = PCS_MultiRouteChatMsg.URI;
					r.m_uTextType = OfflineMsgRec.ENUM_CHAT_TEXT_IM;
					r.text = msg.text;
					list.add(r);
				}
			}
		}
		if (peer != null) {
			// the peer's own ack (3616) goes back to the sender
			msg.uid = s.uid;
			msg.m_uSendTime = now;
			peer.send(PCS_MultiRouteChatMsg.URI, msg);
		} else {
			serverAck(s, msg, PCS_MultiRouteChatMsgRes.SEND_ACK_SUCCESS);
		}
	}

	/** The server's own answer (3616) to a 1-to-1 message, naming its receiver. */
	private void serverAck(Session s, PCS_MultiRouteChatMsg msg, byte sendAck) {
		PCS_MultiRouteChatMsgRes ack = new PCS_MultiRouteChatMsgRes();
		ack.uid = msg.uid;
		ack.m_uSeqId = msg.m_uSeqId;
		ack.appId = msg.appId;
		ack.sendAck = sendAck;
		s.send(PCS_MultiRouteChatMsgRes.URI, ack);
	}

	/** 3616 from a receiver: back to the sender, whose uid it names. */
	private void chatAck(ByteBuffer p) throws InvalidProtocolData {
		PCS_MultiRouteChatMsgRes ack = new PCS_MultiRouteChatMsgRes();
		ack.unmarshall(p);
		Session sender;
		synchronized (this) {
			sender = online.get(ack.uid);
		}
		if (sender != null) {
			sender.relay(p);
		}
	}

	/** 514845 names to 515101 {uid, appId, seqId, name to uid} of the known names. */
	private void uidsByName(Session s, ByteBuffer p) throws InvalidProtocolData {
		int uid = p.getInt();
		int appId = p.getInt();
		int seqId = p.getInt();
		List<String> asked = new ArrayList<String>();
		IProtoHelper.unMarshall(p, asked, String.class);
		Map<String, Integer> found = new LinkedHashMap<String, Integer>();
		synchronized (this) {
			for (String name : asked) {
				if (name != null && uids.containsKey(name)) {
					found.put(name, uids.get(name));
				}
			}
		}
		s.send(515101, new Wire.Body().i32(uid).i32(appId).i32(seqId).map(found, Integer.class));
	}

	/** 514333 uids to 514589 {uid, appId, seqId, uid to name} of the known uids. */
	private void namesByUid(Session s, ByteBuffer p) throws InvalidProtocolData {
		int uid = p.getInt();
		int appId = p.getInt();
		int seqId = p.getInt();
		List<Integer> asked = new ArrayList<Integer>();
		IProtoHelper.unMarshall(p, asked, Integer.class);
		Map<Integer, byte[]> found = new LinkedHashMap<Integer, byte[]>();
		synchronized (this) {
			for (Integer one : asked) {
				if (names.containsKey(one)) {
					found.put(one, names.get(one).getBytes());
				}
			}
		}
		s.send(514589, new Wire.Body().i32(uid).i32(appId).i32(seqId).map(found, byte[].class));
	}

	/**
	 * 512292 (a transmit message, its ack, a start-call): to the user it names. When that user
	 * cannot be reached the sender gets 512804 with 1 (offline) or 2 (unregistered); a delivered
	 * one is answered by the peer.
	 */
	private void forwardToUser(Session s, ByteBuffer p) throws InvalidProtocolData {
		PCS_ForwardToUser f = new PCS_ForwardToUser();
		f.unmarshall(p);
		Integer to;
		Session peer;
		synchronized (this) {
			to = uids.get(f.forwardInfo.toName);
			peer = to == null ? null : online.get(to);
		}
		if (peer != null) {
			peer.relay(p);
			return;
		}
		PCS_ForwardToUserAck ack = new PCS_ForwardToUserAck();
		ack.senderUid = f.forwardInfo.senderUid;
		ack.appId = f.forwardInfo.appId;
		ack.seqId = f.forwardInfo.seqId;
		ack.resCode = to == null ? PCS_ForwardToUserAck.FWD_RES_USER_NO_REGISTER : PCS_ForwardToUserAck.FWD_RES_USER_OFFLINE;
		s.send(PCS_ForwardToUserAck.uri, ack);
	}

	/** 2340: to the uid it names, unchanged. */
	private void forwardToPeer(ByteBuffer p) throws InvalidProtocolData {
		PCS_ForwardToPeer f = new PCS_ForwardToPeer();
		f.unmarshall(p);
		Session peer;
		synchronized (this) {
			peer = online.get(f.mForwardInfo.mToUid);
		}
		if (peer != null) {
			peer.relay(p);
		}
	}

	/** 513060: 4 online, 1 registered but away, 2 unknown. */
	private void presence(Session s, ByteBuffer p) throws InvalidProtocolData {
		PCS_FetchAppUserInfo req = new PCS_FetchAppUserInfo();
		req.unmarshall(p);
		PCS_FetchAppUserInfoRes res = new PCS_FetchAppUserInfoRes();
		res.senderUid = req.senderUid;
		res.toName = req.toName;
		res.appId = req.appId;
		res.seqId = req.seqId;
		synchronized (this) {
			Integer uid = uids.get(req.toName);
			res.resCode = uid == null ? PCS_ForwardToUserAck.FWD_RES_USER_NO_REGISTER
					: online.containsKey(uid) ? PCS_ForwardToUserAck.FWD_RES_USER_ACCESSIBLE
							: PCS_ForwardToUserAck.FWD_RES_USER_OFFLINE;
		}
		s.send(PCS_FetchAppUserInfoRes.URI, res);
	}

	// ---------------------------------------------------------------- call channels

	private synchronized int newSid() {
		return nextSid++;
	}

	private static Vector<IpInfo> mediaAddress() {
		IpInfo ip = new IpInfo();
		ip.setIP(LOOPBACK);
		ip.getTcpPorts().add((short) MEDIA_PORT);
		ip.getUdpPorts().add((short) MEDIA_PORT);
		Vector<IpInfo> v = new Vector<IpInfo>();
		v.add(ip);
		return v;
	}

	private byte[] mediaCookie() {
		byte[] cookie = new byte[8];
		random.nextBytes(cookie);
		return cookie;
	}

	private PYYMediaServerInfo mediaServer(int uid) {
		PYYMediaServerInfo ms = new PYYMediaServerInfo();
		ms.mSrcId = uid;
		ms.mTimestamp = (int) (System.currentTimeMillis() / 1000);
		ms.mCookie = mediaCookie();
		ms.mMediaProxyInfo = mediaAddress();
		ms.mVideoProxyInfo = mediaAddress();
		return ms;
	}

	/** 4552: a channel (a new sid unless one is given) with a media server for each user. */
	private void requestChannel(Session s, ByteBuffer p) throws InvalidProtocolData {
		PRequestChannel2 req = new PRequestChannel2();
		req.unmarshall(p);
		PRequestChannel2Res res = new PRequestChannel2Res();
		res.mReqId = req.mReqId;
		res.mSrcId = req.mSrcId;
		res.mSid = req.mSid != 0 ? req.mSid : newSid();
		res.mSidTimestamp = (int) (System.currentTimeMillis() / 1000);
		res.mMsInfos.add(mediaServer(req.mSrcId));
		for (PYYUserInfo user : req.mUinfos) {
			if (user.mSrcId != req.mSrcId) {
				res.mMsInfos.add(mediaServer(user.mSrcId));
			}
		}
		s.send(PRequestChannel2Res.mUri, res);
	}

	/** 5064: joined, with the media servers. */
	private void joinChannel(Session s, ByteBuffer p) throws InvalidProtocolData {
		PJoinChannel2 req = new PJoinChannel2();
		req.unmarshall(p);
		PJoinChannelRes res = new PJoinChannelRes();
		res.mResCode = IProtoHelper.RES_SUCCESS;
		res.mReqId = req.mReqId;
		res.mSrcId = req.mSrcId;
		res.mSid = req.mSid;
		res.mUid = req.mSrcId;
		res.mCookie = mediaCookie();
		res.mTimestamp = (int) (System.currentTimeMillis() / 1000);
		res.mSidTimestamp = res.mTimestamp;
		res.mMediaProxyInfo = mediaAddress();
		res.mVideoProxyInfo = mediaAddress();
		s.send(PJoinChannelRes.mUri, res);
	}

	/** 1480 {reqId, srcId, uid, sid} to 1736 {res, reqId, srcId, uid, sid}. */
	private void leaveChannel(Session s, ByteBuffer p) {
		int reqId = p.getInt();
		int srcId = p.getInt();
		int uid = p.getInt();
		int sid = p.getInt();
		s.send(1736, new Wire.Body().i16(IProtoHelper.RES_SUCCESS).i32(reqId).i32(srcId).i32(uid).i32(sid));
	}

	private void regetMediaServer(Session s, ByteBuffer p) throws InvalidProtocolData {
		PReGetMediaServer req = new PReGetMediaServer();
		req.unmarshall(p);
		PReGetMediaServerRes res = new PReGetMediaServerRes();
		res.mReqId = req.mReqId;
		res.mSrcId = req.mSrcId;
		res.mSid = req.mSid;
		res.mUid = req.mUid;
		res.mMediaProxyInfo = mediaAddress();
		res.mVideoProxyInfo = mediaAddress();
		s.send(PReGetMediaServerRes.mUri, res);
	}

	// ---------------------------------------------------------------- groups

	private void group(Session s, int uri, ByteBuffer p) throws InvalidProtocolData {
		switch (uri) {
		case 514947:
			createGroup(s, p);
			break;
		case 516995:
			fetchGroups(s, p);
			break;
		case 516227:
			inviteGroup(s, p);
			break;
		case 515715:
			joinGroup(s, p);
			break;
		case 515459:
			leaveGroup(s, p);
			break;
		case 520067:
			kick(s, p);
			break;
		case 512387:
			updateGroupName(s, p);
			break;
		case 512899:
			groupNames(s, p);
			break;
		case 520579:
			groupRole(s, p);
			break;
		case 19331:
			groupStatus(s, p);
			break;
		case 517507:
			groupMessage(s, p);
			break;
		default:
			// 519299 (message ack) and the rest need no answer
			break;
		}
	}

	/** The group of this sid and timestamp, or null. */
	private Group groupOf(int sid, int timestamp) {
		Group g = groups.get(sid);
		return g != null && g.timestamp == timestamp ? g : null;
	}

	/** Online members of g other than uid. */
	private List<Session> others(Group g, int uid) {
		List<Session> list = new ArrayList<Session>();
		for (Integer member : g.members.keySet()) {
			Session peer = online.get(member);
			if (member != uid && peer != null) {
				list.add(peer);
			}
		}
		return list;
	}

	/** The invited uids that are users become members; the rest are returned as not invited. */
	private Vector<InviteInfo> addMembers(Group g, Vector<InviteInfo> invites) {
		Vector<InviteInfo> notInvited = new Vector<InviteInfo>();
		for (InviteInfo one : invites) {
			String name = names.get(one.uid);
			if (name == null) {
				notInvited.add(one);
			} else {
				one.userName = name.getBytes();
				if (!g.members.containsKey(one.uid)) {
					g.members.put(one.uid, MEMBER);
				}
			}
		}
		invites.removeAll(notInvited);
		return notInvited;
	}

	/** 516227 to the group's other online members, telling whom the invitor brought in. */
	private void announceInvite(Group g, int invitor, int appId, int seqId, Vector<InviteInfo> invited) {
		PCS_AppApplyInviteGroupChat note = new PCS_AppApplyInviteGroupChat();
		note.appId = appId;
		note.seqId = seqId;
		note.sid = g.sid;
		note.timestamp = g.timestamp;
		note.invitor = invitor;
		note.vecInvites = invited;
		note.groupName = g.name;
		for (Session peer : others(g, invitor)) {
			peer.send(PCS_AppApplyInviteGroupChat.mUri, note);
		}
	}

	/** 514947 to 515203 {appId, seqId, sid, timestamp, not invited, blacklist, 200, limit}. */
	private void createGroup(Session s, ByteBuffer p) throws InvalidProtocolData {
		PCS_AppApplyCreateGroupChat req = new PCS_AppApplyCreateGroupChat();
		req.unmarshall(p);
		Group g = new Group();
		Vector<InviteInfo> notInvited;
		synchronized (this) {
			g.sid = nextSid++;
			g.timestamp = (int) (System.currentTimeMillis() / 1000);
			g.name = req.groupName;
			g.members.put(s.uid, MEMBER | CREATOR);
			notInvited = addMembers(g, req.vecInvites);
			groups.put(g.sid, g);
			announceInvite(g, s.uid, req.appId, req.seqId, req.vecInvites);
		}
		s.send(515203, new Wire.Body().i32(req.appId).i32(req.seqId).i32(g.sid).i32(g.timestamp)
				.vec(notInvited, InviteInfo.class).vec(new Vector<InviteInfo>(), InviteInfo.class)
				.i32(200).i32(500));
	}

	/**
	 * 516995 {uid, appId, userName, groupAttr, gid, seqId, gids} to 517251 {uid, appId, userName,
	 * groups, seqId}: attr 3 all groups of the user, else the group gid or the groups gids.
	 */
	private void fetchGroups(Session s, ByteBuffer p) throws InvalidProtocolData {
		int uid = p.getInt();
		int appId = p.getInt();
		byte[] userName = IProtoHelper.unMarshallByteArray(p);
		short groupAttr = p.getShort();
		long gid = p.getLong();
		int seqId = p.getInt();
		List<Long> gids = new ArrayList<Long>();
		IProtoHelper.unMarshall(p, gids, Long.class);
		if (gid != 0) {
			gids.add(gid);
		}
		Vector<PGroupInfos> found = new Vector<PGroupInfos>();
		synchronized (this) {
			for (Group g : groups.values()) {
				if (groupAttr == 3 ? g.members.containsKey(s.uid) : gids.contains(g.gid())) {
					PGroupInfos info = new PGroupInfos();
					info.mSid = g.sid;
					info.mTimestamp = g.timestamp;
					info.mGroupAttr = 2;
					info.mGroupName = g.name;
					for (Map.Entry<Integer, Integer> m : g.members.entrySet()) {
						info.mUids.put(m.getKey(), new GroupUserInfo(names.get(m.getKey()), null, m.getValue()));
					}
					found.add(info);
				}
			}
		}
		s.send(517251, new Wire.Body().i32(uid).i32(appId).bytes(userName).vec(found, PGroupInfos.class).i32(seqId));
	}

	/** 516227 to 516483 {appId, seqId, sid, timestamp, invitor, not invited, blacklist, 200, limit}. */
	private void inviteGroup(Session s, ByteBuffer p) throws InvalidProtocolData {
		PCS_AppApplyInviteGroupChat req = new PCS_AppApplyInviteGroupChat();
		req.unmarshall(p);
		Vector<InviteInfo> notInvited = req.vecInvites;
		int res = 404;
		synchronized (this) {
			Group g = groupOf(req.sid, req.timestamp);
			if (g != null && g.members.containsKey(s.uid)) {
				notInvited = addMembers(g, req.vecInvites);
				announceInvite(g, s.uid, req.appId, req.seqId, req.vecInvites);
				res = 200;
			}
		}
		s.send(516483, new Wire.Body().i32(req.appId).i32(req.seqId).i32(req.sid).i32(req.timestamp).i32(s.uid)
				.vec(notInvited, InviteInfo.class).vec(new Vector<InviteInfo>(), InviteInfo.class).i32(res).i32(500));
	}

	/** 515715 to 515971, the asker now a member. */
	private void joinGroup(Session s, ByteBuffer p) throws InvalidProtocolData {
		PCS_AppJoinGroupChat req = new PCS_AppJoinGroupChat();
		req.unmarshall(p);
		PCS_AppJoinGroupChatRes res = new PCS_AppJoinGroupChatRes();
		res.appId = req.appId;
		res.uid = req.uid;
		res.userName = req.userName;
		res.seqId = req.seqId;
		res.sid = req.sid;
		res.timestamp = req.timestamp;
		synchronized (this) {
			Group g = groupOf(req.sid, req.timestamp);
			if (g == null) {
				res.opRes = 1;
			} else if (!g.members.containsKey(s.uid)) {
				g.members.put(s.uid, MEMBER);
			}
		}
		s.send(PCS_AppJoinGroupChatRes.mUri, res);
	}

	/** 515459: no answer; the other members get 2691 {sid, leaver, seqId}. */
	private void leaveGroup(Session s, ByteBuffer p) throws InvalidProtocolData {
		PCS_AppLeaveGroupChat req = new PCS_AppLeaveGroupChat();
		req.unmarshall(p);
		PCS_LeaveGroupChat note = new PCS_LeaveGroupChat();
		note.m_sid = req.sid;
		note.m_stLeaver = s.uid;
		note.m_seqId = req.seqId;
		synchronized (this) {
			Group g = groupOf(req.sid, req.timestamp);
			if (g != null && g.members.remove(s.uid) != null) {
				for (Session peer : others(g, s.uid)) {
					peer.send(2691, note);
				}
			}
		}
	}

	/**
	 * 520067 {appId, sid, timestamp, kicker, targets, seqId} to 520323 {appId, sid, timestamp,
	 * seqId, opRes}; only the creator kicks, and the members get 521347 for each one kicked.
	 */
	private void kick(Session s, ByteBuffer p) throws InvalidProtocolData {
		int appId = p.getInt();
		int sid = p.getInt();
		int timestamp = p.getInt();
		int kicker = p.getInt();
		Vector<InviteInfo> targets = new Vector<InviteInfo>();
		IProtoHelper.unMarshall(p, targets, InviteInfo.class);
		int seqId = p.getInt();
		int opRes = 1;
		synchronized (this) {
			Group g = groupOf(sid, timestamp);
			Integer flag = g == null ? null : g.members.get(s.uid);
			if (flag != null && (flag & CREATOR) != 0) {
				opRes = 0;
				long now = System.currentTimeMillis();
				for (InviteInfo one : targets) {
					if (one.uid == s.uid || g.members.get(one.uid) == null) {
						continue;
					}
					List<Session> told = others(g, kicker);
					g.members.remove(one.uid);
					for (Session peer : told) {
						peer.send(521347, new Wire.Body().i32(appId).i32(sid).i32(timestamp).i32(one.uid).i32(kicker)
								.i64(now).i64(now));
					}
				}
			}
		}
		s.send(520323, new Wire.Body().i32(appId).i32(sid).i32(timestamp).i32(seqId).u8(opRes));
	}

	/**
	 * 512387 {uid, appId, sid, timestamp, option, name, seqId} to 512643 {uid, appId, sid,
	 * timestamp, option, opRes, seqId}; the other members get 521091.
	 */
	private void updateGroupName(Session s, ByteBuffer p) throws InvalidProtocolData {
		int uid = p.getInt();
		int appId = p.getInt();
		int sid = p.getInt();
		int timestamp = p.getInt();
		int option = p.getInt();
		byte[] name = IProtoHelper.unMarshallByteArray(p);
		int seqId = p.getInt();
		int opRes = 1;
		synchronized (this) {
			Group g = groupOf(sid, timestamp);
			if (g != null && g.members.containsKey(s.uid) && option == 1) {
				opRes = 0;
				g.name = name;
				long now = System.currentTimeMillis();
				for (Session peer : others(g, s.uid)) {
					peer.send(521091, new Wire.Body().i32(s.uid).i32(appId).i32(sid).i32(timestamp).i32(seqId)
							.i32(option).bytes(name).i64(now).i64(now));
				}
			}
		}
		s.send(512643, new Wire.Body().i32(uid).i32(appId).i32(sid).i32(timestamp).i32(option).u8(opRes).i32(seqId));
	}

	/** 512899 {uid, appId, option, gids, seqId} to 513155 {uid, appId, option, gid to name, seqId}. */
	private void groupNames(Session s, ByteBuffer p) throws InvalidProtocolData {
		int uid = p.getInt();
		int appId = p.getInt();
		int option = p.getInt();
		List<Long> gids = new ArrayList<Long>();
		IProtoHelper.unMarshall(p, gids, Long.class);
		int seqId = p.getInt();
		Map<Long, byte[]> found = new LinkedHashMap<Long, byte[]>();
		synchronized (this) {
			for (Group g : groups.values()) {
				if (gids.contains(g.gid())) {
					found.put(g.gid(), g.name);
				}
			}
		}
		s.send(513155, new Wire.Body().i32(uid).i32(appId).i32(option).map(found, byte[].class).i32(seqId));
	}

	/** 520579 {appId, sid, timestamp, user, seqId} to 520835 {appId, sid, timestamp, seqId, role}. */
	private void groupRole(Session s, ByteBuffer p) {
		int appId = p.getInt();
		int sid = p.getInt();
		int timestamp = p.getInt();
		int user = p.getInt();
		int seqId = p.getInt();
		int role = 0;
		synchronized (this) {
			Group g = groupOf(sid, timestamp);
			Integer flag = g == null ? null : g.members.get(user);
			if (flag != null) {
				role = (flag & CREATOR) != 0 ? 1 : 2;
			}
		}
		s.send(520835, new Wire.Body().i32(appId).i32(sid).i32(timestamp).i32(seqId).u8(role));
	}

	/** 19331: state 1 (normal) of a known group, 0 otherwise. */
	private void groupStatus(Session s, ByteBuffer p) throws InvalidProtocolData {
		PCS_GetGroupStatus req = new PCS_GetGroupStatus();
		req.unmarshall(p);
		PCS_GetGroupStatusRes res = new PCS_GetGroupStatusRes();
		res.gid = req.gid;
		res.sid = (int) req.gid;
		res.seqId = req.seqId;
		synchronized (this) {
			res.status = groupOf(res.sid, (int) (req.gid >> 32)) != null ? 1 : 0;
		}
		s.send(19587, res);
	}

	/**
	 * 517507 {sid, timestamp, seqId, type, text} to 517763 {sid, timestamp, seqId, res}; the other
	 * online members get 518019 {sid, timestamp, sender, type, text, preTime, sendTime, flag 1},
	 * each sendTime after the group's last.
	 */
	private void groupMessage(Session s, ByteBuffer p) throws InvalidProtocolData {
		int sid = p.getInt();
		int timestamp = p.getInt();
		int seqId = p.getInt();
		short type = p.getShort();
		byte[] text = IProtoHelper.unMarshallByteArray(p);
		int res = 404;
		synchronized (this) {
			Group g = groupOf(sid, timestamp);
			if (g != null && g.members.containsKey(s.uid)) {
				res = 200;
				long preTime = g.lastSendTime;
				g.lastSendTime = Math.max(System.currentTimeMillis(), preTime + 1);
				for (Session peer : others(g, s.uid)) {
					peer.send(518019, new Wire.Body().i32(sid).i32(timestamp).i32(s.uid).i16(type).bytes(text)
							.i64(preTime).i64(g.lastSendTime).i16(1));
				}
			}
		}
		s.send(517763, new Wire.Body().i32(sid).i32(timestamp).i32(seqId).i32(res));
	}
}
