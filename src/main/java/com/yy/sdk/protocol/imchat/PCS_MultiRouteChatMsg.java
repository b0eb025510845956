/*
 * Extends the chat message with a routing-flags int written before the inherited fields, plus a
 * trailing app id and a 2-byte language code.
 */
package com.yy.sdk.protocol.imchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_MultiRouteChatMsg extends PCS_ChatMsg2 implements Marshallable {
	public static final int URI = 0xd20;

	public PCS_MultiRoute mMultiRoute;

	public int appId;
	public short lang;
	public PCS_MultiRouteChatMsg() {
		mMultiRoute = new PCS_MultiRoute();
		mMultiRoute.SetRouteNumber(0);
		mMultiRoute.SetTextType(PCS_MultiRoute.ENUM_CHAT_TEXT_IM);
		// With the flags starting at 0, these calls leave them at 0x80000000.
		mMultiRoute.SetBlackCheckFlag(true);
	}

	@Override
	public int size() {
		// Adds 4 for the flags, 4 for appId and 2 for lang to the parent size.
		return super.size() + mMultiRoute.size() + 4 + 2;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		mMultiRoute.marshall(out);
		super.marshall(out);
		out.putInt(appId);
		out.putShort(lang);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			mMultiRoute.unmarshall(in);
			super.unmarshall(in);
			// The trailing fields are read only if enough bytes remain; otherwise they keep their
			// previous values.
			if(in.remaining() >= 4)
				appId = in.getInt();
			if (in.remaining() >= 2) 
				lang = in.getShort();
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
			throw new InvalidProtocolData(e);
		} catch (InvalidProtocolData e) {
			throw e;
		}
	}
}
