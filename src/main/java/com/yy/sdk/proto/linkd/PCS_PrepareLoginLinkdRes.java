/*
 * Carries a login preparation reply of a uid and a LoginResCode, each sent as a 4-byte int, giving
 * a fixed 8-byte body.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_PrepareLoginLinkdRes implements Marshallable {
    private static final int SIZE = 8;
    public static final int uri = 512535;
    public LoginResCode res;
    public int uid;

    public int size() {
        return 8;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.uid);
        // res must be set before marshall, because its int form comes from calling intValue on the
        // object, and a null res fails here.
        out.putInt(this.res.intValue());
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        this.uid = in.getInt();
        this.res = LoginResCode.fromInt(in.getInt());
    }

    public String toString() {
        // Masking with 0xffffffffL prints the uid as unsigned, so the int -1 shows as 4294967295.
        return "PCS_PrepareLoginLinkdRes uid=" + (0xffffffffL & this.uid) + ", res=" + this.res;
    }
}
