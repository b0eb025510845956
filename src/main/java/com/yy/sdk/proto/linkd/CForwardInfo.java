package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

/**
 * Forward header used by PCS_ForwardToUser. flag packs four fields: bits 0-3 up type, bits 4-7
 * forward type, bits 8-15 packet count, and bits 16-19 sender type.
 */
public class CForwardInfo implements Marshallable{
    public int flag;

    public int senderUid;
    public String senderName;
    public int tarUid;
    public String toName;
    public int appId;
    public int seqId;


    @Override
    public int size(){
        int size = 0;
        size += 4; //flag
        size += 4; //senderUid
        // The field order is flag, senderUid, tarUid, then the two names. toString omits tarUid.
        size += 4; // tarUid
        size += IProtoHelper.calcMarshallSize(senderName);
        size += IProtoHelper.calcMarshallSize(toName);
        size += 4; //appId
        size += 4; //seqId
        return size;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out){
        out.putInt(flag);
        out.putInt(senderUid);
        out.putInt(tarUid);
        IProtoHelper.marshall(out, senderName);
        IProtoHelper.marshall(out, toName);
        out.putInt(appId);
        out.putInt(seqId);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        flag = in.getInt();
        senderUid = in.getInt();
        tarUid= in.getInt();
        // Both names are decoded with the platform default charset; an empty name reads as null.
        senderName = IProtoHelper.unMarshallShortString(in);
        toName = IProtoHelper.unMarshallShortString(in);
        appId = in.getInt();
        seqId = in.getInt();
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("CForwardInfo ").append("flag=" + flag);
        sb.append(", senderUid=" + senderUid);
        sb.append(", senderName=" + senderName);
        sb.append(", toName=" + toName);
        sb.append(", appId=" + appId);
        sb.append(", seqId=" + seqId);
        return sb.toString();
    }


    // 设置 发送(请求) 类型：1 tcp, 2 udp
    public void SetUpType(int type)
    {
        // First clear only this field's bits, so the other fields packed in flag stay intact.
        flag &= ~0xF;
        // Only the low 4 bits are kept. For example, 0x12 is stored as 2.
        flag |= type & 0xF;
    }
    // 获取 发送(请求) 类型：1 tcp, 2 udp
    public int GetUpType()
    {
        return flag & 0xF;
    }
    // 设置 转发类型：1 单播，2 广播（对端要busiid), 3 指定广播（对端要busiuids )
    public void SetForwardType(int type)
    {
        flag &= ~0xF0;
        // Values over 15 are truncated. For example, type 17 stores 1.
        flag |= (type << 4) & 0xF0;
    }
    // 获取 转发类型：1 单播，2 广播（对端要busiid), 3 指定广播（对端要busiuids )
    public int GetForwardType()
    {
        return (flag >> 4) & 0xF;
    }
    // 设置 接收(响应)组包数量
    public void SetNum(int uNum)
    {
        flag &= ~0xFF00;
        // The count is limited to 0-255. For example, 300 stores 44.
        flag |= (uNum << 8) & 0xFF00;
    }
    // 获取 接收(响应)组包数量
    public int GetNum()
    {
        return (flag >> 8) & 0xFF;
    }
    // 设置 发送方身份：1 正常用户， 2 pc发给手机， 3 服务器
    public void SetSenderType(int emFrom)
    {
        flag &= ~0xF0000;
        flag |= (emFrom << 16) & 0xF0000;
    }
    // 获取 发送方身份：1 正常用户， 2 pc发给手机， 3 服务器
    public int GetSenderType()
    {
        // Masking after the shift keeps higher bits out of the result.
        return (flag >> 16) & 0xF;
    }
}
