/*
 * Result for uri 436 made of three 4-byte ints: toid, m_uSeqId and err_type, in that order for
 * both marshall and unmarshall.
 */
package com.yy.sdk.protocol.offline;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @uri 436
 */
public class PSC_OfflineMsgUploadResV2 implements Marshallable {
    public static final int URI = 436;
    public int toid;
    public int m_uSeqId;
    public int err_type;

    @Override
    public int size() {
        // Three ints of 4 bytes each, so the body is always 12 bytes.
        return 4 * 3;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(toid);
        out.putInt(m_uSeqId);
        out.putInt(err_type);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            toid = in.getInt();
            m_uSeqId = in.getInt();
            err_type = in.getInt();
        } catch (BufferUnderflowException e) {
            // A buffer holding fewer than 12 bytes ends here as InvalidProtocolData.
            throw new InvalidProtocolData(e);
        }
    }

}
