/*
 * Receive-only reply to the sleep ping: unmarshall reads an int count and then that many short
 * key/value pairs into data, while size and marshall are unsupported.
 */
package com.yy.sdk.proto.sleep;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class PCS_IMSleepPingRes implements Marshallable {
    public static final int URI = 12055;
    public HashMap<Short, Short> data;

    public PCS_IMSleepPingRes() {
        this.data = new HashMap();
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            int mapSize = in.getInt();
            // Counts above 512 are refused before any entry is read, and a negative count skips
            // the loop and leaves the map as it was.
            if (mapSize > 512) {
                throw new InvalidProtocolData(1);
            }
            for (int i = 0; i < mapSize; i++) {
                // The key is read before the value, and a repeated key keeps the later value.
                this.data.put(Short.valueOf(in.getShort()), Short.valueOf(in.getShort()));
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
