/*
 * Packs routing options for a chat message into the single int m_uFlags. Each setter clears its
 * bit field with a mask before OR-ing in the shifted value, and each getter shifts and masks the
 * value back out. The whole object goes on the wire as that one int.
 */
package com.yy.sdk.protocol.imchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_MultiRoute implements Marshallable {

	public static final int ENUM_CHAT_TEXT_IM = 0;// IM(mmic)
	public static final int ENUM_CHAT_TEXT_GROUP = 1; // GROUP(mmicchatgroup)
	public static final int ENUM_CHAT_TEXT_AUTO = 2; // AUTO (mmicchat)
	public static final int ENUM_CHAT_PROTOCOL_TCP = 0; // TCP
	public static final int ENUM_CHAT_PROTOCOL_UDP = 1; // UDP
	public static final int ENUM_CHAT_PROTOCOL_MULUDP = 2; // UDP+UDP
	// 0~7bit 通道 0:TCP 1:UDP 2:UDP+UDP
	// 8~15bit 数量
	// 16~23bit 文字聊天 0:IM(mmic) 1:GROUP(mmicchatgroup) 2:AUTO (mmicchat)
	// 24~27bit 路由数
	// 28~31bit保序 0:不保序 1:主动发起保序 2:接收方检测到断序后再补齐

	public static final int ENUM_CHAT_REPAIR_NONE = 0;
	public static final int ENUM_CHAT_REPAIR_PROTOCOL = 1;
	public static final int ENUM_CHAT_REPAIR_IMONLINE = 2;

	/**
	 * 4 用作保序服务等作数据保存
	 */
	public int m_uFlags;
	
	public void SetTextType(int enType) {
		m_uFlags &= (~0x00FF0000);
		m_uFlags |= (enType << 16) & 0x00FF0000;
	}

	public void SetNumber(int uNum) {
		m_uFlags &= (~0x0000FF00);
		// Values wider than the field keep only their low byte, so SetNumber(300) stores 44.
		m_uFlags |= ((uNum << 8) & 0x0000FF00);
	}

	public void SetRepairFlag(int emType) {
		// Bit 31 is shared with the black-check flag, so this clears that flag, and a repair value
		// of 8 or more sets it.
		m_uFlags &= 0x0FFFFFFF;
		m_uFlags |= (emType << 28) & 0xF0000000;
	}

	// 最高位为处理黑名单的标志位, 为0时表示不处理黑名单, 为1时表示处理黑名单
	public void SetBlackCheckFlag(boolean bFlag) {
		// ~0x80000000 is 0x7FFFFFFF, so only bit 31 is cleared.
		m_uFlags &= (~0x80000000);
		if (bFlag) {
			m_uFlags |= 0x80000000;
		}
	}

	/**
	 * 获取IM对等通道   TCP 	0x00
	 *                  UDP     0x01
	 *                  MultiUDP 0x02
	 */
	public int GetProtocol() {
		return m_uFlags & 0x000000FF;
	}

	public int GetRepairType() {
		// The shift keeps the sign, so the mask is needed: flags 0x90000000 shift to 0xFFFFFFF9
		// and mask to 9.
		int n = m_uFlags >> 28;
		return n & 0x0F;
	}

	public boolean ShouldCheckBlack() {
		return ((m_uFlags >> 31) & 1) != 0;
	}

	public int GetNumber() {
		return ((m_uFlags >> 8) & 0x000000FF);
	}

	public void SetRouteNumber(int emFront) {
		// 24~27位
		m_uFlags &= (0xF0FFFFFF);
		m_uFlags |= ((emFront << 24) & 0x0F000000);
	}

	public int GetRouteNumber() {
		return (m_uFlags >> 24) & 0xF;
	}

	void SetProtocol(int enProto) {
		m_uFlags &= ~0xFF;
		m_uFlags |= (enProto & 0xFF);
		// The protocol value is also written into the route-number bits, cut to 4 bits.
		SetRouteNumber(enProto);
	}

	public int GetTextType() {
		return (m_uFlags >> 16) & 0x000000FF;
	}

	@Override
	public int size() {
		return 4;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(m_uFlags);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			m_uFlags = in.getInt();
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
			throw new InvalidProtocolData(e);
		}
	}
}
