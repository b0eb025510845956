/*
 * Builds a connect request: a four-byte header of version, command, reserved and address type,
 * then an address laid out by addr_type, then a two-byte port. size() and marshal() branch the
 * same way.
 */
package com.yy.sdk.network.socks5;

import java.nio.ByteBuffer;

public class CSOCK_ConnectRequest implements CSOCK_Serialization {

	public byte version;
	public byte cmd;
	public byte reserved;
	public byte addr_type;
	public int 	dest_ip;
	public String domain;
	public short dest_port;

	@Override
	public int size() {
		int size = 4;
		if (addr_type == CSOCK_MACRO.ATYP_V4) {
			size += 4;
		} else if (addr_type == CSOCK_MACRO.ATYP_DN) {
			// A domain takes a length byte plus its characters, so a five-character domain gives 4
			// + 6 + 2 = 12 bytes, and an IPv4 address gives 4 + 4 + 2 = 10.
			size += domain.length() + 1;
		} else if (addr_type == CSOCK_MACRO.ATYP_V6) {
			
		}
		size += 2;
		return size;
	}

	@Override
	public ByteBuffer marshal() {
		ByteBuffer bb = ByteBuffer.allocate(size());
		bb.order(CSOCK_MACRO.CSOCKS_BYTEORDER);
		bb.put(version);
		bb.put(cmd);
		bb.put(reserved);
		bb.put(addr_type);
		if (addr_type == CSOCK_MACRO.ATYP_V4) {
			bb.putInt(dest_ip);
		} else if (addr_type == CSOCK_MACRO.ATYP_DN) {
			bb.put((byte) domain.length());
			bb.put(domain.getBytes());
		} else if (addr_type == CSOCK_MACRO.ATYP_V6) {

		}
		bb.putShort(dest_port);
		bb.flip();
		return bb;
	}

	@Override
	public void unmarshal(ByteBuffer bf) {
		
	}

}
