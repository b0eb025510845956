/*
 * Writes a method-selection request: the version, a count byte and the method bytes. For example,
 * two methods give 1 + 1 + 2 = 4 bytes.
 */
package com.yy.sdk.network.socks5;

import java.nio.ByteBuffer;

public class CSOCK_ExchangeCmdRequest implements CSOCK_Serialization {

	public byte version;
	public byte[] methods;

	@Override
	public int size() {
		return  1 + 1 + methods.length;
	}

	@Override
	public ByteBuffer marshal() {
		ByteBuffer bb = ByteBuffer.allocate(size());
		bb.order(CSOCK_MACRO.CSOCKS_BYTEORDER);
		bb.put(version);
		// Only the low eight bits of the count are written.
		bb.put((byte)(methods.length & 0xFF));
		bb.put(methods);
		bb.flip();
		return bb;
	}

	@Override
	public void unmarshal(ByteBuffer bf) {
		
	}

}
