/*
 * Encodes and decodes the uri 180 message: uid and m_uSeqId as 4-byte ints, then text in
 * IProtoHelper's byte-array form. unmarshall reads the fields back in the same order marshall
 * writes them, and size() adds the helper's size for text to the fixed part.
 */
package com.yy.sdk.protocol.offline;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @uri 180
 */
public class PCS_OfflineMsgUploadForceV2 implements Marshallable {
    /**
     * Bytes for the two ints written before text (2 × 4 = 8).
     */
    private static final int FixLength = 8;
    
    public static final int URI = 180;
    public int uid;
    public int m_uSeqId;
    public byte[] text;
    
    @Override
    public int size() {
        return FixLength + IProtoHelper.calcMarshallSize(text);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(uid);
        out.putInt(m_uSeqId);
        IProtoHelper.marshall(out, text);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            uid = in.getInt();
            m_uSeqId = in.getInt();
            text = IProtoHelper.unMarshallByteArray(in);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e) {
            throw e;
        }
    }

}
