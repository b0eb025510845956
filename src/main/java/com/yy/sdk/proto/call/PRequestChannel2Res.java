/*
 * Channel reply, identified by mUri 4808, carrying four ints followed by a vector of
 * PYYMediaServerInfo. marshall writes mReqId, mSrcId, mSid and mSidTimestamp, then the list
 * through IProtoHelper. unmarshall reads in the same order and wraps buffer underflow in
 * InvalidProtocolData. size() is 16 plus the list's encoded size.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PRequestChannel2Res implements Marshallable {

    public static final int mUri = 4808;
    public int mReqId;
    public int mSrcId;
    public int mSid;
    public int mSidTimestamp;

    public Vector<PYYMediaServerInfo> mMsInfos = new Vector<PYYMediaServerInfo>();

    /**
     * The three ids print as unsigned through the 0xffffffffL mask, while mSidTimestamp prints as
     * a signed int. Every server entry follows on its own lines, indexed from 0.
     */
    public String toString() {
        String info = "";
        info += "mReqId:" + (mReqId & 0xffffffffL);
        info += " mSrcId:" + (mSrcId & 0xffffffffL);
        info += " mSid:" + (mSid & 0xffffffffL);
        info += " mSidTimestamp:" + mSidTimestamp;
        info += " mMsInfos.len:" + (mMsInfos == null ? 0 : mMsInfos.size());

        info += " \n";
        if (mMsInfos != null) {
            for (int i = 0; i < mMsInfos.size(); i++) {
                info += "i:" + i + "\n";
                info += mMsInfos.get(i).toString();
                info += " \n";
            }
        }
        return info;
    }

    @Override
    public int size() {
        // 16 is the four 4-byte ints ahead of the list.
        return 16
                + IProtoHelper
                        .calcMarshallSize(mMsInfos);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(mReqId);
        bb.putInt(mSrcId);
        bb.putInt(mSid);
        bb.putInt(mSidTimestamp);
        bb = IProtoHelper
                .marshall(bb, mMsInfos,
                        PYYMediaServerInfo.class);
        return bb;
    }

    @Override
    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            mReqId = bb.getInt();
            mSrcId = bb.getInt();
            mSid = bb.getInt();
            mSidTimestamp = bb.getInt();
            IProtoHelper.unMarshall(bb, mMsInfos,
                    PYYMediaServerInfo.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e2) {
            throw e2;
        }
    }

}
