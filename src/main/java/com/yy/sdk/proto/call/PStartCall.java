/*
 * Call-start message, identified by mUri 6088, with caller and target uids, a version byte, a
 * session id, an attender map, optional media-server info, a flag, a group id and peer info. Bit 0
 * of mVersion decides whether a PYYMediaServerInfo block or a 4-byte zero fills its slot, and
 * size(), marshall and unmarshall all test that bit. unmarshall reads the fields after mFlag only
 * while bytes remain, so shorter messages still decode. Attender values travel as their getBytes()
 * encoding behind a 2-byte length.
 */
package com.yy.sdk.proto.call;

import android.annotation.SuppressLint;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PStartCall implements Marshallable {
    public static final int mUri = 6088;
    public static final short REMOTE_IS_BUDDY_FLAG = 1;
    public static final short REMOTE_IS_NOT_BUDDY_FLAG = 0;

    public int mSrcUid;
    public int mTarUid;
    public byte mVersion;
    public int mSid;
    public Map<Integer, String> mAttenderInfo;

    /* version  & 1 是否有msinfo */
    public PYYMediaServerInfo mMsInfo;

    public int mTimestamp;
    public PeerInfo mPeerInfo;

    public String mOtherInfo;

    public short mFlag = 0;
    
    public int mGid;
    
    public String toString() {
        String str = "";
        str += "mSrcUid:" + mSrcUid;
        str += " mTarUid:" + mTarUid;
        str += " mVersion:" + mVersion;
        str += " mSid:" + mSid;
        str += " mAttenderInfo.len:"
                + (mAttenderInfo == null ? 0 : mAttenderInfo.size());

        if(null!=mMsInfo) {
            str += "\n mMsInfo.info:" + mMsInfo.toString();
        }

        if (mOtherInfo != null) {
            str += "\n mOtherInfo.info:" + mOtherInfo;
        }

        return str;
    }

    public int size() {
        // 17 is four 4-byte ints plus the 1-byte version. The added 4 is the attender count, which
        // marshall writes even when the map is null or empty.
        int ret = 17;// (ubyte)version + sid + srcUid + terUid + timestamp;
        ret += 4;
        if (mAttenderInfo != null && (mAttenderInfo.size() > 0)) {
            // Example: one entry whose value encodes to 3 bytes adds 5 + 2 + 3 = 10, making the
            // map part 14 bytes with its count.
            for (int key : mAttenderInfo.keySet()) {
                // Each entry costs 4 + 1 + 2 + the value. Length counts the bytes of getBytes(),
                // which is what marshall writes.
                ret += 5;// key + '='
                ret += 2; // value length
                ret += mAttenderInfo.get(key).getBytes().length;
            }
        }

        if ((mVersion & 1) > 0) {
            ret += (mMsInfo == null ? 4 : mMsInfo.size());
        } else {
            ret += 4;// msinfolen
        }

        ret += 2;// mFlag
        // After mFlag, marshall writes a zero short and then mGid.
        ret += 2 + 4;// reserved short + mGid
        if(mPeerInfo!=null) {
            ret += mPeerInfo.size();
        }
        return ret;
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(mSrcUid);
        bb.putInt(mTarUid);
        bb.put(mVersion);

        bb.putInt(mSid);
        if (mAttenderInfo != null && mAttenderInfo.size() > 0) {
            // The count comes first; a null or empty map writes a count of 0 and no entries.
            bb.putInt(mAttenderInfo.size());
            for (int key : mAttenderInfo.keySet()) {
                bb.putInt(key);
                bb.put((byte) '=');
                // The length is the byte count of the encoded value, not its character count, so a
                // multibyte character counts once for each of its bytes.
                bb.putShort((short) mAttenderInfo.get(key).getBytes().length);
                bb.put(mAttenderInfo.get(key).getBytes());
            }
        } else {
            bb.putInt(0);
        }
        bb.putInt(mTimestamp);
        // mMsInfo is written only when bit 0 of mVersion is set and mMsInfo is not null. Otherwise
        // a 4-byte 0 fills the slot, which is why size() counts 4 in both of those cases.
        if ((mVersion & 1) > 0 && mMsInfo != null) {
            bb = mMsInfo.marshall(bb);
        } else {
            bb.putInt(0);
        }

        bb.putShort(mFlag);
        bb.putShort((short) 0);
        bb.putInt(mGid);
        bb = mPeerInfo.marshall(bb);
        return bb;
    }

    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            mSrcUid = bb.getInt();
            mTarUid = bb.getInt();
            mVersion = bb.get();

            mSid = bb.getInt();

            mAttenderInfo = new HashMap<Integer, String>();

            // mPeerInfo is created before reading, so it is non-null even when the message ends
            // early and no peer info is decoded.
            mPeerInfo = new PeerInfo();
            int mapSize = bb.getInt();
            // A count above 512 is rejected before any entry is read; a negative count reads no
            // entries.
            if (mapSize > 512) {
                throw new InvalidProtocolData(1);
            }
            for (int i = 0; i < mapSize; i++) {

                int k = bb.getInt();
                // The separator byte is read but not checked.
                bb.get(); // =
                short len = bb.getShort();
                // len is checked against the bytes left, so the array is never larger than what
                // the buffer can supply.
                if (len < 0 || len > bb.remaining()) {
                    throw new InvalidProtocolData(1);
                }
                byte[] b = new byte[len];

                bb.get(b, 0, len);

                mAttenderInfo.put(k, new String(b));
            }
            mTimestamp = bb.getInt();
            // When bit 0 of mVersion is clear, the 4-byte placeholder is read and discarded.
            if ((mVersion & 1) > 0) {
                mMsInfo = new PYYMediaServerInfo();
                mMsInfo.unmarshall(bb);
            } else {
                bb.getInt();
            }

            mFlag = bb.getShort();

            byte[] infobytes;
            // Each trailing field is read only if bytes remain, in this order: mOtherInfo via
            // IProtoHelper.unMarshallByteArray, then mGid, then mPeerInfo. A message that stops
            // after mFlag leaves mOtherInfo and mGid unchanged and mPeerInfo freshly constructed.
            if (bb.remaining() > 0) {
                infobytes = IProtoHelper.unMarshallByteArray(bb);
                if (infobytes != null) {
                    mOtherInfo = new String(infobytes);
                } else {
                    mOtherInfo = null;
                }
            }
            if(bb.remaining() > 0) {
            	mGid  = bb.getInt();
            }
            if(bb.remaining() > 0) {
                mPeerInfo.unmarshall(bb);
            }

        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e2) {
            throw e2;
        }
    }

}
