/*
 * Requests a user's app info by name. marshall writes the sender uid, the target name as a
 * length-prefixed string via IProtoHelper, the app id and the sequence id, and size and unmarshall
 * follow the same layout.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_FetchAppUserInfo implements Marshallable {
    public static final int URI = 0x7D424;
    public int  senderUid;
    public String	toName;
    public int  appId;
    public int  seqId;

    public int size()
    {
        int size = 0;
        size += 4;	//( int  senderUid;
        size += IProtoHelper.calcMarshallSize(toName);	//String	toName;	// 不要求格式化
        size += 4;	//int  appId;
        size += 4;	//int  seqId;
        return size;
    }

    public ByteBuffer marshall(ByteBuffer out)
    {
        out.putInt(senderUid);
        IProtoHelper.marshall(out, toName);
        out.putInt(appId);
        out.putInt(seqId);
        return out;
    }

    /**
     * There is no underflow handling here, so a short buffer throws BufferUnderflowException
     * straight to the caller.
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData
    {
        senderUid = in.getInt();
        toName = IProtoHelper.unMarshallShortString(in);
        appId = in.getInt();
        seqId = in.getInt();
    }

}
