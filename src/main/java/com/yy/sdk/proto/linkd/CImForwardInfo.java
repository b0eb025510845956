/*
 * Defines a fixed 20-byte header written and read as five ints in this order: a packed flag word,
 * the sender and target uids, a sequence id and a suffix id. The getter and setter pairs pack
 * small values into mFlag: bits 0-3 hold the up type, bits 4-7 the forward type, bits 8-15 a count
 * and bits 16-19 the sender type. Each setter leaves all other bits untouched. PCS_ForwardToPeer
 * and PCS_ForwardToPeerRes decode this header first and then read their own fields.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CImForwardInfo implements Marshallable {
    // 发送（请求）类型
    final static public int ENUM_FRONT_NONE = -1;
    final static public int ENUM_FRONT_TCP = 1;
    final static public int ENUM_FRONT_UDP = 2;
    final static public int ENUM_FRONT_MUL_UDP1 = 3; // 优先udp,超时发tcp
    final static public int ENUM_FRONT_MUL_UDP2 = 4; // 同时发udp,tcp,谁快用谁
    final static public int ENUM_FRONT_MULTI_TCP_UDP1 = 5;//同时发送UDP和TCP

    // 转发服务器包来源
    final static public int ENUM_MULT_FORWARD_FROM_CLIENT = 0;
    final static public int ENUM_MULT_FORWARD_FROM_SRV = 1;

    /**
     * mFlag starts at 0, so every packed field reads 0 until it is set. Bits 20-31 are never
     * written by the setters and change only through unmarshall.
     */
    public int mFlag = 0;
    public int mSenderUid;
    public int mToUid;
    public int mSeqId;
    public int mSuffixId;

    // 设置 发送(请求) 类型：1 tcp, 2 udp
    public void SetUpType(int type)
    {
        mFlag &= ~0xF;
        // Only the low four bits of type are kept, so SetUpType(0x12) stores 2. Clearing before
        // the OR keeps bits of the old value from leaking through.
        mFlag |= type & 0xF;
    }
    // 获取 发送(请求) 类型：1 tcp, 2 udp
    public int GetUpType()
    {
        return mFlag & 0xF;
    }
    // 设置 转发类型：1 单播，2 广播（对端要busiid), 3 指定广播（对端要busiuids )
    public void SetForwardType(int type)
    {
        mFlag &= ~0xF0;
        // Example: with mFlag at 0x0001, SetForwardType(3) clears bits 4-7 and then ORs in 0x30,
        // giving 0x0031. GetForwardType shifts that back to 3.
        mFlag |= (type << 4) & 0xF0;
    }
    // 获取 转发类型：1 单播，2 广播（对端要busiid), 3 指定广播（对端要busiuids )
    public int GetForwardType()
    {
        return (mFlag >> 4) & 0xF;
    }
    // 设置 接收(响应)组包数量
    public void SetNum(int uNum)
    {
        mFlag &= ~0xFF00;
        // Counts above 255 wrap, so SetNum(300) stores 300 & 0xFF = 44.
        mFlag |= (uNum << 8) & 0xFF00;
    }
    // 获取 接收(响应)组包数量
    public int GetNum()
    {
        return (mFlag >> 8) & 0xFF;
    }
    // 设置 发送方身份：1 正常用户， 2 pc发给手机， 3 服务器
    public void SetSenderType(int emFrom)
    {
        mFlag &= ~0xF0000;
        mFlag |= (emFrom << 16) & 0xF0000;
    }
    // 获取 发送方身份：1 正常用户， 2 pc发给手机， 3 服务器
    public int GetSenderType()
    {
        return (mFlag >> 16) & 0xF;
    }

    @Override
    public int size(){
        int size = 0;
        size += 4; //flag
        size += 4; //senderUid
        size += 4; // tarUid
        size += 4; //seqId
        size += 4; //suffixId
        return size;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out){
        out.putInt(mFlag);
        out.putInt(mSenderUid);
        out.putInt(mToUid);
        out.putInt(mSeqId);
        out.putInt(mSuffixId);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // Underflow becomes InvalidProtocolData. Fields read before the failure are already
        // overwritten.
        try{
            mFlag = in.getInt();
            mSenderUid = in.getInt();
            mToUid = in.getInt();
            mSeqId = in.getInt();
            mSuffixId = in.getInt();
        }catch (BufferUnderflowException e){
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }


}
