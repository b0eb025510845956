/*
 * Extends the chat reply with the routing-flags int written before the inherited uid and sequence
 * id, then a text block, an app id and a one-byte send acknowledgement.
 */
package com.yy.sdk.protocol.imchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_MultiRouteChatMsgRes extends PCS_ChatMsgRes2 implements
		Marshallable {
	public static final int URI = 0xe20;

	public PCS_MultiRoute mMultiRoute;
	public byte[] text;

	public int appId;
	public byte sendAck;
	public static final byte SEND_ACK_SUCCESS = 0x00;
	public static final byte SEND_ACK_NOT_FRIEND = 0x01;
	public static final byte SEND_ACK_BLACKLIST = 0x02;
	public static final byte ACK_FROM_PEER = (byte) 0x55;
	public PCS_MultiRouteChatMsgRes() {
		mMultiRoute = new PCS_MultiRoute();
		mMultiRoute.SetRouteNumber(0);
		mMultiRoute.SetTextType(PCS_MultiRoute.ENUM_CHAT_TEXT_IM);
		mMultiRoute.SetBlackCheckFlag(true);
	}

	@Override
	public int size() {
		// The parent's 8, the 4 flag bytes, the text block as IProtoHelper counts it, then 5 for
		// the appId int and the ack byte.
		return super.size() + mMultiRoute.size()
				+ IProtoHelper.calcMarshallSize(text) + 5;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			mMultiRoute.unmarshall(in);
			super.unmarshall(in);
			// The text block is consumed so that appId and the ack are read from the right offset.
			IProtoHelper.unMarshallByteArray(in);
			// Both trailing fields are optional on read and keep their previous values when the
			// bytes run out.
			if (in .remaining() >= 4)
				appId = in.getInt();
			if (in.remaining() >= 1) {
				sendAck = in.get();
			}
		} catch (BufferUnderflowException e) {
			throw new InvalidProtocolData(e);
		} catch (InvalidProtocolData e) {
			throw e;
		}
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		mMultiRoute.marshall(out);
		super.marshall(out);
		IProtoHelper.marshall(out, text);
		out.putInt(appId);
		out.put(sendAck);
		return out;
	}

	@Override
	public String toString() {
		return String.format("[%s][appid:%d, ack:%02x]", getClass()
				.getSimpleName(), appId, sendAck);
	}
}
