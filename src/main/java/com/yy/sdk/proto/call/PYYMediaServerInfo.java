/*
 * Holds the media server details for a call: callee id, pip uid, timestamp, an opaque cookie, and
 * two lists of audio and video proxy addresses. The binary layout is three ints, a short cookie
 * length with the cookie bytes, then both IpInfo vectors as IProtoHelper writes them. Parcel
 * support reuses that same encoding. writeToParcel marshals into a byte array sized by size() and
 * writes its length and contents. readFromParcel reads them back and unmarshalls.
 */
package com.yy.sdk.proto.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PYYMediaServerInfo implements Parcelable, Marshallable{
	
	public int mSrcId; //被叫
	public int mPipUid; //yymediaproxy proxy模式有值，平台模式为0（平台是多个proxy组合成pip）
	public int mTimestamp;
	public byte[] mCookie;
	public Vector<IpInfo> mMediaProxyInfo = new Vector<IpInfo>(); //音频ip
	public Vector<IpInfo> mVideoProxyInfo = new Vector<IpInfo>(); //视频ip
	
	public PYYMediaServerInfo() {
	}

	@Override
	public String toString() {
		String out = "";
        out += "mSrcId:" + mSrcId;
        out += " mPipUid:" + mPipUid;
        out += " mTimestamp:" + mTimestamp;
        out += " mCookie.len:" + (mCookie == null ? 0 : mCookie.length);
        if (mCookie != null && mCookie.length > 0) {
            out += " mCookie:" + mCookie.toString();
        }
        out += " mMediaProxyInfo.len:" + (mMediaProxyInfo == null ? 0 : mMediaProxyInfo.size()) + " ";
        if (mMediaProxyInfo != null) {
            for (IpInfo one : mMediaProxyInfo) {
                out += one.toString();
            }
            out += "\n";
        }
        out += " mVideoProxyInfo.len:" + (mVideoProxyInfo == null? 0 : mVideoProxyInfo.size());
        if (mVideoProxyInfo != null) {
            for (IpInfo one : mVideoProxyInfo) {
                out += one.toString();
            }
            out += "\n";
        }
        return out;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The array length comes from size(), so size() and marshall must stay in step, or the put
		// calls throw BufferOverflowException.
		byte[] buf = new byte[size()];
		marshall(ByteBuffer.wrap(buf));
		// The length is written first so readFromParcel can allocate an array of exactly that
		// size, which readByteArray needs to match what was written.
		dest.writeInt(buf.length);
		dest.writeByteArray(buf);
	}
	
	private PYYMediaServerInfo(Parcel in) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator<PYYMediaServerInfo> CREATOR = new Parcelable.Creator<PYYMediaServerInfo>() {
		public PYYMediaServerInfo createFromParcel(Parcel in) {
			return new PYYMediaServerInfo(in);
		}

		public PYYMediaServerInfo[] newArray(int size) {
			return new PYYMediaServerInfo[size];
		}
	};

	public void readFromParcel(Parcel in) {
		int len = in.readInt();
		byte[] buf = new byte[len];
		in.readByteArray(buf);
		// A decode failure is only printed; fields decoded before the failure keep their new
		// values.
		try {
			unmarshall(ByteBuffer.wrap(buf)); 
		} catch (InvalidProtocolData e) {
			e.printStackTrace();
		}
	}

	@Override
	public int size() {
		// 14 = three ints (12) + the cookie length short (2). The vectors' sizes are added
		// separately.
		int len = 14;
		if (mCookie != null) {
			len += mCookie.length; //cookie
		}
		len += IProtoHelper.calcMarshallSize(mMediaProxyInfo);
        len += IProtoHelper.calcMarshallSize(mVideoProxyInfo);
		return len;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer bb) {
		bb.putInt(mSrcId);
		bb.putInt(mPipUid);
		bb.putInt(mTimestamp);
		// A null cookie is sent as length 0, and unmarshall turns length 0 back into null, so both
		// null and an empty array come back as null.
		if (mCookie == null) {
            bb.putShort((short) 0);
        } else {
            bb.putShort((short) mCookie.length);
            bb.put(mCookie, 0, mCookie.length);
        }
		ByteBuffer out = IProtoHelper.<IpInfo>marshall(bb, mMediaProxyInfo, IpInfo.class);
        return IProtoHelper.<IpInfo>marshall(out, mVideoProxyInfo, IpInfo.class);
	}
	
	@Override
	public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
		try {
			mSrcId = bb.getInt();
			mPipUid = bb.getInt();
			mTimestamp = bb.getInt();
			short cookieLen = bb.getShort();
			// A negative short is rejected before any array is allocated; for example, a stored
			// 0x8000 reads as -32768.
			if (cookieLen < 0 || cookieLen > 256 * 1024) {
                throw new InvalidProtocolData(1);
            } else if (cookieLen > 0) {
				mCookie = new byte[cookieLen];
				bb.get(mCookie);
			} else {
                mCookie = null;
            }
			// The two vectors are decoded in the order marshall wrote them; swapping the calls
			// would mix audio and video addresses.
			IProtoHelper.<IpInfo>unMarshall(bb, mMediaProxyInfo, IpInfo.class);//音频ip
			IProtoHelper.<IpInfo>unMarshall(bb, mVideoProxyInfo, IpInfo.class);//视频ip
		} catch (BufferUnderflowException e) {
			throw new InvalidProtocolData(e);
		} catch (InvalidProtocolData e) {
			throw e;
		}
	}

}
