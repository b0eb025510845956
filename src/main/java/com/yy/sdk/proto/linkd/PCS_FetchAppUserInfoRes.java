/*
 * Holds the reply to PCS_FetchAppUserInfo. It echoes the sender uid, target name, app id and
 * sequence id, then adds a 16-bit result code and a version. size and marshall always include the
 * version, while unmarshall accepts a message without it.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_FetchAppUserInfoRes implements Marshallable {
    public static final int URI = 0x7D524;
    public int  senderUid;
    public String	toName;
    public int  appId;
    public int  seqId;
    public short	resCode;
    public int  uVersion;

    public int size()
    {
        int size = 0;
        size += 4;	//( int  senderUid;
        size += IProtoHelper.calcMarshallSize(toName);	//String	toName;	// 不要求格式化
        size += 4;	//int  appId;
        size += 4;	//int  seqId;
        size += 2;	// resCode
        size += 4;  // uVersion
        return size;
    }

    public ByteBuffer marshall(ByteBuffer out)
    {
        out.putInt(senderUid);
        IProtoHelper.marshall(out, toName);
        out.putInt(appId);
        out.putInt(seqId);
        out.putShort(resCode);
        out.putInt(uVersion);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData
    {
        senderUid = in.getInt();
        toName = IProtoHelper.unMarshallShortString(in);
        appId = in.getInt();
        seqId = in.getInt();
        resCode = in.getShort();
        // A reply that ends after resCode still decodes. When fewer than four bytes remain,
        // uVersion is set to 0 instead of failing; for example, with two bytes left they stay
        // unread and uVersion is 0.
        if (in.remaining() >= 4) {
            uVersion = in.getInt();
        } else {
            uVersion = 0;
        }
    }

}
