/*
 * Encodes and decodes a message holding a source uid, a target uid, a timestamp and a map from int
 * keys to strings. size() predicts the bytes marshall writes, using the same default-charset
 * encoding of each value, and unmarshall reads that layout back in the same order.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PExChangeInfo implements Marshallable {
    public static final int mUri = 8136;
    public Map<Integer, String> mExChangeInfo;
    public int mSrcUid;
    public int mTarUid;
    public int mTimestamp;

    public String toString() {
        return "mSrcUid:" + this.mSrcUid + " mTarUid:" + this.mTarUid;
    }

    public int size() {
        // Three ints plus the entry count make 16; one entry with value "ab" gives 16 + 7 + 2 =
        // 25.
        int size = 16;
        if (!(this.mExChangeInfo == null || this.mExChangeInfo.size() <= 0)) {
            for (Integer key : this.mExChangeInfo.keySet()) {
                // key (4) + separator (1) + value length (2) + value
                size = (size + 5 + 2) + this.mExChangeInfo.get(key).getBytes().length;
            }
        }
        return size;
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(this.mSrcUid);
        bb.putInt(this.mTarUid);
        bb.putInt(this.mTimestamp);
        if (this.mExChangeInfo == null || this.mExChangeInfo.size() <= 0) {
            // A null or empty map is sent as count 0, so unmarshall on the other side yields an
            // empty, non-null map.
            bb.putInt(0);
        } else {
            bb.putInt(this.mExChangeInfo.size());
            for (Integer key : this.mExChangeInfo.keySet()) {
                bb.putInt(key);
                bb.put((byte) 61);
                byte[] valueBytes = this.mExChangeInfo.get(key).getBytes();
                bb.putShort((short) valueBytes.length);
                bb.put(valueBytes);
            }
        }
        return bb;
    }

    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            this.mSrcUid = bb.getInt();
            this.mTarUid = bb.getInt();
            this.mTimestamp = bb.getInt();
            // The map is replaced before decoding, so after an underflow it holds only the entries
            // read so far.
            this.mExChangeInfo = new HashMap<Integer, String>();
            int mapSize = bb.getInt();
            // Counts above 512 are rejected; a negative count just skips the loop.
            if (mapSize > 512) {
                throw new InvalidProtocolData(1);
            }
            for (int i = 0; i < mapSize; i++) {
                int key = bb.getInt();
                // The separator byte is skipped without being checked.
                bb.get();
                // Masking reads the length as unsigned, giving 0 to 65535.
                int valueLen = bb.getShort() & 0xFFFF;
                byte[] value = new byte[valueLen];
                bb.get(value, 0, valueLen);
                this.mExChangeInfo.put(key, new String(value));
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
