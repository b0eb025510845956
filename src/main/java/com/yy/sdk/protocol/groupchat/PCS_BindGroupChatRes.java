/*
 * Encodes and decodes the bind reply. An 18-byte header (m_seqId, m_gid, m_sid, 16-bit resCode) is
 * followed by the helper-encoded member list. The header is fixed and the list is variable, so
 * size is the constant plus the list's encoded length.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * @brief Description:绑定群组应答
 */
public class PCS_BindGroupChatRes implements Marshallable {

    /**
     * 长度 最小长度
     */
    private static final int FixLength = 18;

    /**
     * 绑定成功
     */
    public static final int BIND_SUCCESS = 200;

    /**
     * 请求序列号
     */
    public int m_seqId;

    /**
     * gid
     */
    public long m_gid;
    /**
     * sid
     */
    public int m_sid;
    /**
     * 结果码
     */
    public short resCode;
    /**
     * 群成员
     */
    public Vector<Integer> member = new Vector<Integer>();

    public PCS_BindGroupChatRes() {
    }

    public int size() {
        // FixLength of 18 covers 4 seqId, 8 gid, 4 sid and 2 resCode; member adds its
        // helper-encoded size.
        return FixLength + IProtoHelper.calcMarshallSize(member);
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(m_seqId);
        out.putLong(m_gid);
        out.putInt(m_sid);
        // resCode sits between sid and the member list, so its 2-byte width sets where the list
        // starts.
        out.putShort(resCode);
        IProtoHelper.marshall(out, member, Integer.class);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            m_seqId = in.getInt();
            m_gid = in.getLong();
            m_sid = in.getInt();
            resCode = in.getShort();
            // The member vector is passed to the helper rather than reassigned, so decoded ids
            // land in this field instance.
            IProtoHelper.unMarshall(in, member, Integer.class);
        } catch (InvalidProtocolData e) {
            // Helper-raised InvalidProtocolData is rethrown as is; underflow below is wrapped.
            throw e;
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        String result = "";
        // m_seqId and m_sid print unsigned, while m_gid and resCode print signed. The member list
        // is not logged.
        result = "PCS_BindGroupChatRes[m_seqId:" + (m_seqId & 0xFFFFFFFFl) + ", m_gid:" + m_gid + ", m_sid:" + (m_sid & 0xFFFFFFFFl) + ", resCode:" + resCode + "]";
        return result;
    }

}
