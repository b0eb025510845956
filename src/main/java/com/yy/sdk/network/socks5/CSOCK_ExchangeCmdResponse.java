/*
 * Parses the two-byte reply to a method-selection request: the version, then the method the peer
 * selected.
 */
package com.yy.sdk.network.socks5;

import java.nio.ByteBuffer;

public class CSOCK_ExchangeCmdResponse implements CSOCK_Serialization {

	public byte version;
	public byte select_method;

	@Override
	public int size() {
		return 0;
	}

	@Override
	public ByteBuffer marshal() {
		return null;
	}

	@Override
	public void unmarshal(ByteBuffer bb) {
		version = bb.get();
		select_method = bb.get();
	}

}
