/*
 * Reply to a media-server lookup, identified by mUri 5832, carrying four int ids and two IpInfo
 * lists. marshall writes the four ints, then the media list, then the video list through
 * IProtoHelper. unmarshall reads them back in that same order, so the two lists must not be
 * swapped on either side. size() adds 16 for the ints to each list's encoded size.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PReGetMediaServerRes implements Marshallable {
    public static final int mUri = 5832;
    public int mReqId;
    public int mSrcId;
    public int mSid;
    public int mUid;
    public Vector<IpInfo> mMediaProxyInfo = new Vector<IpInfo>();
    public Vector<IpInfo> mVideoProxyInfo = new Vector<IpInfo>();

    /**
     * Each id is masked with 0xffffffffL so it prints as unsigned; for example, an mUid of -1
     * prints as 4294967295. Lists are shown only by their sizes.
     */
    public String toString() {
        String info = "";
        
        info += "mReqId:"+( mReqId  & 0xffffffffL);            
        info += "mSrcId:"+( mSrcId  & 0xffffffffL);       
        info += "mSid:"+( mSid  & 0xffffffffL);           
        info += "mUid:"+( mUid  & 0xffffffffL);           
        info += " mMediaProxyInfo size:" + mMediaProxyInfo.size();
        info += " mVideoProxyInfo size:" + mVideoProxyInfo.size();
        
        return info;
    }

    @Override
    public int size() {
        // 16 is four 4-byte ints: mReqId, mSrcId, mSid and mUid.
        return 16 + IProtoHelper
                .calcMarshallSize(mMediaProxyInfo)
                + IProtoHelper.calcMarshallSize(mVideoProxyInfo);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(mReqId);
        bb.putInt(mSrcId);
        bb.putInt(mSid);
        bb.putInt(mUid);                
        // IProtoHelper.marshall returns the buffer that writing continues into, so its result is
        // reassigned.
        bb = IProtoHelper.marshall(bb, mMediaProxyInfo,IpInfo.class);
        bb = IProtoHelper.marshall(bb, mVideoProxyInfo,IpInfo.class);
        return bb;
    }

    @Override
    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            mReqId = bb.getInt();
            mSrcId = bb.getInt();
            mSid = bb.getInt();
            mUid = bb.getInt();
            // Decoded entries go into the vectors created along with the object.
            IProtoHelper.unMarshall(bb, mMediaProxyInfo, IpInfo.class);
            IProtoHelper.unMarshall(bb, mVideoProxyInfo, IpInfo.class);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }        
    }

}
