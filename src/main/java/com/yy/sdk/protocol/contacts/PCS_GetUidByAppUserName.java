/*
 * Outgoing request carrying a uid, an app id, a sequence id and a list of names, where size and
 * marshall agree on the field order and decoding is unsupported.
 */
package com.yy.sdk.protocol.contacts;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PCS_GetUidByAppUserName implements Marshallable {
    public static final int URI = 514845;
    public int appId;
    public int seqId;
    public int uid;
    public ArrayList<String> unknownNames = new ArrayList();

    public int size() {
        // Twelve bytes cover the three ints, plus whatever IProtoHelper reports for the name list.
        return IProtoHelper.calcMarshallSize(this.unknownNames) + 12;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.uid);
        out.putInt(this.appId);
        out.putInt(this.seqId);
        IProtoHelper.marshall(out, this.unknownNames, String.class);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }
}
