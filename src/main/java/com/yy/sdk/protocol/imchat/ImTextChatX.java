/*
 * Holds one text-chat record and converts it to and from its wire layout: version, sender, seq,
 * baseSeq, message bytes, sd and imid, in that order. Sender and message travel as a 4-byte length
 * followed by the bytes, and size() mirrors marshall so a buffer can be sized before writing.
 */
package com.yy.sdk.protocol.imchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// Version1: 没有文本聊天,直接转发的对等文本聊天. 1, Version2加入了sender。
public class ImTextChatX implements Marshallable {
	public static final int VERSION_OLD = 0;
	// version为1,表示:没有文本聊天,直接转发的对等文本聊天的策略
	public static final int VERSION_TRANS_DIRECT = 1;
	// version为2,表示:服务端群发道路的发送应用包
	public static final int VERSION_PACK_WITH_SENDER = 2;
	public static final int VERSION_CURRENT_USE = VERSION_TRANS_DIRECT;

	/**
	 * 4 version 1
	 */
	public int version;
	
	/**
	 * 4 + sender.length() sender id
	 */
	public String sender;
	
	/**
	 * 4 seq
	 */
	public int seq;

	public int baseSeq;

	/**
	 * 4 + length 消息体
	 */
	public byte[] m_strMsg;

	/**
	 * 4 SenderDomain
	 */
	public int sd;
	
	/**
	 * 4 接受者的uid
	 */
	public int imid;

	public ImTextChatX() {
		// New records start at version 1, the same value VERSION_CURRENT_USE holds.
		version = VERSION_TRANS_DIRECT;
	}

	private void marshallString(ByteBuffer out, String s) {
		if (s != null) {
			byte[] v = s.getBytes();
			out.putInt(v.length);
			out.put(v);
		} else {
			// Null costs exactly 4 bytes, matching the null branches in size().
			out.putInt(0);
		}
	}

	private void marshallByteArray(ByteBuffer out, byte[] s) {
		if (s != null) {
			out.putInt(s.length);
			out.put(s);
		} else {
			out.putInt(0);
		}
	}

	private String unmarshallString(ByteBuffer in) throws InvalidProtocolData {
		int len = in.getInt();
		String res = null;
		// A zero or negative length decodes to null, so an empty string sent out comes back as
		// null.
		if (len <= 0) {
			res = null;
		} else if (len > 256 * 1024) {
			throw new InvalidProtocolData(1);
		} else if (len > in.remaining()) {
			throw new InvalidProtocolData(1);
		} else {
			byte[] tmp = new byte[len];
			in.get(tmp);
			res = new String(tmp);
		}

		return res;
	}

	private byte[] unmarshallByteArray(ByteBuffer in) throws InvalidProtocolData {
		int len = in.getInt();
		
		byte[] res = null;
		if (len <= 0) {
			res = null;
		} else if (len > 256 * 1024) {
			throw new InvalidProtocolData(1);
		} else if (len > in.remaining()) {
			throw new InvalidProtocolData(1);
		} else {
			res = new byte[len];
			in.get(res);
		}

		return res;
	}
	
	private static final int FixedLength = 20;
	@Override
	public int size() {
		// Five ints give 20 bytes; a sender of "ab" (2 bytes) and a 10-byte message add 6 and 14,
		// for 40 in all.
		int res = 0;
		// version seq baseseq sd imid
		res += (4 + 4 + 4 + 4 + 4);
		
		if (sender != null) {
			res += (4 + sender.getBytes().length);
		} else {
			res += 4;
		}
		
		if (m_strMsg != null) {
			res += (4 + m_strMsg.length);
		} else {
			res += 4;
		}
		return res;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		// The order must match unmarshall exactly, since nothing on the wire marks where a field
		// starts.
		out.putInt(version);
		marshallString(out, sender);
		out.putInt(seq);
		out.putInt(baseSeq);
		marshallByteArray(out, m_strMsg);
		out.putInt(sd);
		out.putInt(imid);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			version = in.getInt();
			sender = unmarshallString(in);
			seq = in.getInt();
			baseSeq = in.getInt();
			m_strMsg = unmarshallByteArray(in);
			sd = in.getInt();
			imid = in.getInt();			
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
			// Fields read before the underflow keep their new values.
			throw new InvalidProtocolData(e);
		}
	}

	@Override
	public String toString() { 
		String msg = "";
		if (m_strMsg == null) {
			msg = null;
		} else if (m_strMsg.length > 150) {
			byte[] tmp = new byte[150];
			System.arraycopy(m_strMsg, 0, tmp, 0, 150);
			msg = "[Cut]" + new String(tmp);
		} else {
			msg = new String(m_strMsg);
		}
		
		return "ImTextChatX [version=" + (version & 0xFFFFFFFF) 
				+ ", sender=" + sender 
				+ ", seq=" + (seq & 0xFFFFFFFF) 
				+ ", baseSeq=" + (baseSeq & 0xFFFFFFFF)
				+ ", m_strMsg=" + msg 
				+ ", sd=" + sd 
				+ ", imid=" + (imid & 0xFFFFFFFF) + "]";
	} 
}
