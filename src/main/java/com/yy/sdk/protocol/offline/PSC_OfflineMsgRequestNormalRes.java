/*
 * Response with uri 1716 holding a map from Integer keys to OfflineMsgRecList values, with size,
 * encoding and decoding all done by IProtoHelper. marshall passes OfflineMsgRecList as the value
 * class. unmarshall also passes Integer as the key class so the helper can rebuild both keys and
 * values into m_MsgListMap.
 */
package com.yy.sdk.protocol.offline;

import android.annotation.SuppressLint;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * @uri 1716
 */
public class PSC_OfflineMsgRequestNormalRes implements Marshallable {
    public static final int uri = 1716;
    public
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, OfflineMsgRecList> m_MsgListMap = new HashMap<Integer, OfflineMsgRecList>();

    @Override
    public int size() {
        return IProtoHelper.calcMarshallSize(m_MsgListMap);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        return IProtoHelper.marshall(out, m_MsgListMap,
                OfflineMsgRecList.class);
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            IProtoHelper.unMarshall(in, m_MsgListMap, Integer.class,
                    OfflineMsgRecList.class);
        } catch (InvalidProtocolData e) {
            throw e;
        }
    }

}
