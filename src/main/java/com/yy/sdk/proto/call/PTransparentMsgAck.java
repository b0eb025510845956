/*
 * Reply to a transparent message that carries only its message id as one int, four bytes in total;
 * a shorter buffer makes unmarshall throw InvalidProtocolData wrapping the underflow.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 透明消息的应答
 *
 */
public class PTransparentMsgAck implements Marshallable {
	
	public static final int mUri = 10952;
	
	/**
	 * uint32 mMsgId; 
	 */
	public int mMsgId;

	static final int SIZE = 4;
	
	
	@Override
	public int size() {
		return SIZE;
	}
	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(mMsgId);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			mMsgId = in.getInt();
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
			throw new InvalidProtocolData(e);
		}
	}

}
