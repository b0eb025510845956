/*
 * Encodes and decodes a bind request: two ints (m_seqId, m_sid) followed by three helper-encoded
 * variable-length parts. Those parts are the name bytes, the member Integer list and the inviters
 * Integer list. marshall and unmarshall walk these in the same order, so each depends on the
 * previous part's encoded length being read correctly.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * @brief Description:绑定群组
 */
public class PCS_BindGroupChat implements Marshallable {

    /**
     * 长度
     */
    private static final int FixLength = 8;
    /**
     * 请求序列号
     */
    public int m_seqId;
    /**
     * sid
     */
    public int m_sid;
    /**
     * 多人会话的唯一识别标识
     */
    public byte[] name;
    /**
     * 群成员
     */
    public Vector<Integer> member = new Vector<Integer>();

    /**
     * 邀请人
     */
    public Vector<Integer> inviters = new Vector<Integer>();

    public PCS_BindGroupChat() {
    }

    public int size() {
    	// FixLength of 8 covers only the two leading ints. The name and both lists add their
    	// helper-encoded sizes on top.
    	int length = FixLength; 
        length += IProtoHelper.calcMarshallSize(name);
        length += IProtoHelper.calcMarshallSize(member);
        length += IProtoHelper.calcMarshallSize(inviters);
    	return length;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(m_seqId);
        out.putInt(m_sid);
        // name, member and inviters follow the ints in this exact order, matching the reads in
        // unmarshall.
        IProtoHelper.marshall(out, name);
        IProtoHelper.marshall(out, member, Integer.class);
        IProtoHelper.marshall(out, inviters, Integer.class);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            m_seqId = in.getInt();
            m_sid = in.getInt();
            name = IProtoHelper.unMarshallByteArray(in);
            // The existing member and inviters vectors are handed to the helper rather than
            // reassigned, so decoded elements land in these field instances.
            IProtoHelper.unMarshall(in, member, Integer.class);
            IProtoHelper.unMarshall(in, inviters, Integer.class);
        } catch (InvalidProtocolData e) {
            // An InvalidProtocolData raised by the helper passes through unchanged; only buffer
            // underflow is wrapped.
            throw e;
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        String result = "";
        // Logs only the two ids as unsigned values; name and both lists are omitted.
        result = "PCS_BindGroupChat[m_seqId:" + (m_seqId & 0xFFFFFFFFl) + ", m_sid:" + (m_sid & 0xFFFFFFFFl) + "]";
        return result;

    }

}
