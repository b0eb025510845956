/*
 * Sends a 2-byte status bit field whose lowest bit, MASK_SCREEN_OFF, is set when the screen is
 * reported off and cleared when it is on. Incoming bodies are ignored.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_PingImLinkd implements Marshallable {
    private static final short MASK_SCREEN_OFF = (short) 1;
    public static final int URI = 791;
    private short status = (short) 0;

    public int size() {
        return 2;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putShort(this.status);
        return out;
    }

    public void unmarshall(ByteBuffer in) {
    }

    public short getStatus() {
        return this.status;
    }

    public void markIsScreenOn(boolean isOn) {
        if (isOn) {
            // (mask & status) ^ status clears only bit 0: status 3 gives (1 & 3) ^ 3 = 2, while
            // status 2 stays 2.
            this.status = (short) ((MASK_SCREEN_OFF & this.status) ^ this.status);
        } else {
            this.status = (short) (this.status | MASK_SCREEN_OFF);
        }
    }
}
