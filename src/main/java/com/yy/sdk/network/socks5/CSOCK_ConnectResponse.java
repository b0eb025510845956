/*
 * Parses a connect reply from the buffer's current position: four header bytes, an address chosen
 * by addr_type, then a two-byte port.
 */
package com.yy.sdk.network.socks5;

import java.nio.ByteBuffer;

public class CSOCK_ConnectResponse implements CSOCK_Serialization {

	public byte version;
	public byte reply;
	public byte reserved;
	public byte addr_type;
	public int 	remote_ipv4;
	public String remote_domain;
	public short remote_port;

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
		reply = bb.get();
		reserved = bb.get();
		addr_type = bb.get();
		if (addr_type == CSOCK_MACRO.ATYP_V4) {
			remote_ipv4 = bb.getInt();
		} else if (addr_type == CSOCK_MACRO.ATYP_DN) {
			// The length byte is masked so it reads as 0 to 255. Checking it against remaining()
			// raises the underflow before the array is allocated.
			int dlen = bb.get() & 0xFF;
			if (dlen > bb.remaining()) {
				throw new java.nio.BufferUnderflowException();
			}
			byte[] ddomain = new byte[dlen];
			bb.get(ddomain);
			this.remote_domain = new String(ddomain);
		} else if (addr_type == CSOCK_MACRO.ATYP_V6) {

		}
		remote_port = bb.getShort();
	}

}
