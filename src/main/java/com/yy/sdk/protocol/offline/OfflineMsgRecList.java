/*
 * Holds a list of OfflineMsgRec, written as a 4-byte count followed by the vector, which
 * IProtoHelper encodes record by record. On decode the count is stored in m_msgCount, and
 * m_MsgList is passed to the helper to be filled.
 */
package com.yy.sdk.protocol.offline;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class OfflineMsgRecList implements Marshallable {
    public int m_msgCount;
    public Vector<OfflineMsgRec> m_MsgList = new Vector<OfflineMsgRec>();
    
    @Override
    public int size() {
        // The 4 is the leading count int that marshall writes before the vector.
        return 4 + IProtoHelper.calcMarshallSize(m_MsgList);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        // Writes the vector's real size, not m_msgCount, so the two may differ.
        out.putInt(m_MsgList.size());
        IProtoHelper.marshall(out, m_MsgList, OfflineMsgRec.class);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            // m_msgCount only records the value sent; it is not used to bound how many records are
            // decoded.
            m_msgCount = in.getInt();
            IProtoHelper.unMarshall(in, m_MsgList, OfflineMsgRec.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e) {
            throw e;
        }
    }

}
