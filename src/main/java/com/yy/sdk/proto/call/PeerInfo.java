/*
 * Describes the calling peer in a fixed 30-byte record: video size, versions, call reason and
 * sequence, platform, network and call type. Decoding accepts shorter records. The first 19 bytes
 * are always read, and later fields are read only when bytes remain; otherwise they keep their
 * current values.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PeerInfo implements Marshallable {
	public short mHeight; // 发送方高
    public short mWidth; // 发送方宽
    public int mVersion; // 版本号
    public int mCallReason; // 呼叫原因（1=正常呼叫；2=网络变化呼叫）
    public int mCallSeqid; //会话的序列ID
    public byte mPlatform; // 平台号 0=平台未知 1=平台Android 2=平台ios 3=平台windows 4=平台linux 5=平台mac 6=平台windowsPhone
    public byte mNet; // 0=网络未知1=网络2G 2=网络3G 3=网络4G 4=网络WIFI
    public byte mCallType; // 呼叫类型
    public int mUVersion; //要加到最新的服务器上进行在离线
    public byte mInitCallType; //初始去电类型！！！！该字段要保存log专用，不要根据该字段解析呼叫类型，这个不是最新的去电类型。
    
    public int mAppId; //应用id 
    public short mBuddyFlag; //自由视频业务：1-边聊边玩者，2-折扣优惠者
    
	/**
	 * 2+2+4+4+4+1+1+1+4+1+4+2 = 30 bytes, in the same field order marshall writes.
	 */
	static final int SIZE = 2 + 2 + 4 + 4 + 4 + 1 + 1 + 1 + 4 + 1 + 4 + 2;
	
	@Override
    public String toString() {
        return  "PeerInfo" + 
                " mWidth:" + mWidth +
                ", mHeight:" + mHeight +
                ", mVersion:" + mVersion +
                ", mCallReason:" + mCallReason +
                ", mCallSeqid:" + (mCallSeqid & 0xFFFFFFFFL) +  // don't print negtive value
                ", mPlatform:" + mPlatform +
                ", mNet:" + mNet +
                ", mCallType:" + mCallType + 
                ", mUVersion:" + mUVersion +
                ", appId:" + mAppId + //应用id
                ", mBuddyFlag:" + mBuddyFlag; //自由视频业务：1-边聊边玩者，2-折扣优惠者

	}

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		out.putShort(mHeight);
		out.putShort(mWidth);
		out.putInt(mVersion);
		out.putInt(mCallReason);
		out.putInt(mCallSeqid);
		out.put(mPlatform);
		out.put(mNet);
        out.put(mCallType);
        out.putInt(mUVersion);
        out.put(mInitCallType);
        out.putInt(mAppId);
        out.putShort(mBuddyFlag);   
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		// No underflow is caught in this method, so a record under 19 bytes raises
		// BufferUnderflowException rather than InvalidProtocolData.
		mHeight = in.getShort();
		mWidth = in.getShort();
		mVersion = in.getInt();
		mCallReason = in.getInt();
		mCallSeqid = in.getInt();
		mPlatform = in.get();
		mNet = in.get();
		mCallType = in.get();
		// Fields after mCallType are optional on the wire. For example, a 24-byte record fills
		// mUVersion and mInitCallType (19+4+1) and leaves mAppId and mBuddyFlag untouched.
		if (in.hasRemaining()) { // be compatible with previous version
            mUVersion = in.getInt();
        }
		if (in.hasRemaining()) { // be compatible with previous version
            mInitCallType = in.get();
        }
		// mAppId and mBuddyFlag travel as a 6-byte pair, so both are read only when all six bytes
		// are present.
		if (in.remaining() >= 6) {
			mAppId = in.getInt();
			mBuddyFlag = in.getShort();
		}
	}
}
