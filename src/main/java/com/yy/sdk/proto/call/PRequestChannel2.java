/*
 * Channel request, identified by mUri 4552, with ids, a flag, an app id and a vector of
 * PYYUserInfo entries. The wire order places the user list between mFlag and mSid, and both
 * marshall and unmarshall follow it. As a result, the fixed fields after the list can only be read
 * once the list has been consumed. size() adds the fixed 18 bytes to the list's encoded size.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PRequestChannel2 implements Marshallable {

    public static final int mUri = 4552;
    public int mReqId;
    public int mSrcId;
    public short mFlag;
    public int mSid;
    public int mAppId;

    public Vector<PYYUserInfo> mUinfos = new Vector<PYYUserInfo>();

    public String toString() {
        String info = "";
        info += "mReqId:" + mReqId;
        info += " mSrcId:" + mSrcId;
        info += " mFlag:" + mFlag;
        info += " mSid:" + mSid;
        info += " mAppId:" + mAppId;

        // Only the count and the first entry's id, IP and client type are printed; the rest of the
        // list is left out.
        int len = (mUinfos == null ? 0 : mUinfos.size());
        info += " mUinfos.len:" + len;
        if (len > 0) {
            PYYUserInfo tmp = (PYYUserInfo) mUinfos.elementAt(0);
            info += " mUinfos[0] ==> mSrcId:" + tmp.mSrcId + " mIP:" + tmp.mIP
                    + " mClientType:" + (int) tmp.mClientType;
        }
        return info;
    }

    @Override
    public int size() {
        // 18 is the fixed fields: mReqId, mSrcId, mSid and mAppId at 4 each, plus mFlag at 2.

        return 18
                + IProtoHelper
                        .calcMarshallSize(mUinfos);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(mReqId);
        bb.putInt(mSrcId);
        bb.putShort(mFlag);
        // The list goes here, before mSid and mAppId, matching the read order in unmarshall;
        // moving it changes the wire format.
        bb = IProtoHelper
                .marshall(bb, mUinfos, PYYUserInfo.class);
        bb.putInt(mSid);
        bb.putInt(mAppId);

        return bb;
    }

    @Override
    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            mReqId = bb.getInt();
            mSrcId = bb.getInt();
            mFlag = bb.getShort();
            IProtoHelper.unMarshall(bb, mUinfos,
                    PYYUserInfo.class);
            mSid = bb.getInt();
            mAppId = bb.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e2) {
            throw e2;
        }
    }

}
