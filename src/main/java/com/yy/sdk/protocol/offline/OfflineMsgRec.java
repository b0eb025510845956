/*
 * Encodes and decodes one offline message record as five 4-byte ints (uid, send time, sequence id,
 * m_uOUri and text type) followed by text in IProtoHelper's byte-array form. unmarshall reads the
 * fields in the same order marshall writes them. size() must stay equal to the bytes marshall
 * writes.
 */
package com.yy.sdk.protocol.offline;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class OfflineMsgRec implements Marshallable {
    public static final int ENUM_CHAT_TEXT_IM = 0;
    public static final int ENUM_CHAT_TEXT_GROUP = 1;
    public static final int ENUM_CHAT_TEXT_AUTO = 2; 
    public static final int ENUM_MEDIA_CALL_IM = 3; 
    public static final int ENUM_WRAP_REQUEST = 4;
    public static final int ENUM_SDK_ADD_BUDDY = 5;
    public static final int ENUM_RECOMMEND_BUDDY = 6;
    
    /**
     * Bytes taken by the five ints written before text (5 × 4 = 20); update it whenever an int
     * field is added or removed.
     */
    private static final int FixLength = 20;
    public int uid;
    public int m_uSendTime;
    public int m_uSeqId;
    public int m_uOUri;
    public int m_uTextType;
    public byte[] text;
    
    @Override
    public int size() {
        return FixLength + IProtoHelper.calcMarshallSize(text);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(uid);
        out.putInt(m_uSendTime);
        out.putInt(m_uSeqId);
        out.putInt(m_uOUri);
        out.putInt(m_uTextType);
        IProtoHelper.marshall(out, text);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            uid = in.getInt();
            m_uSendTime = in.getInt();
            m_uSeqId = in.getInt();
            m_uOUri = in.getInt();
            m_uTextType = in.getInt();
            text = IProtoHelper.unMarshallByteArray(in);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e) {
            throw e;
        }

    }

}
