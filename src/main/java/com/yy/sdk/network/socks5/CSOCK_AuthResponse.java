/*
 * Decodes the two-byte reply to an authentication request: a version byte, then a status byte,
 * where AUTH_SUCCEED is 0.
 */
package com.yy.sdk.network.socks5;

import java.nio.ByteBuffer;

public class CSOCK_AuthResponse implements CSOCK_Serialization {

	public static final byte AUTH_SUCCEED = 0;
	
	public byte version;
	public byte status;
	
	@Override
	public int size() {
		return 2;
	}

	@Override
	public ByteBuffer marshal() {
		return null;
	}

	@Override
	public void unmarshal(ByteBuffer bf) {
		// Each get advances the caller's buffer, so its position moves by two bytes.
		version = bf.get();
		status = bf.get();
	}
	
	

}
