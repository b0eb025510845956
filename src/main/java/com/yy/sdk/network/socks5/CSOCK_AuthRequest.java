/*
 * Serializes a username/password authentication request into one version byte, a length-prefixed
 * username and a length-prefixed password. unmarshal reads nothing.
 */
package com.yy.sdk.network.socks5;

import java.nio.ByteBuffer;

public class CSOCK_AuthRequest implements CSOCK_Serialization {

	public byte version;
	public String uname, passwd;
	
	@Override
	public int size() {
		// For uname "bob" and passwd "pw", this gives 1+1+3+1+2 = 8 bytes.
		return (1 + 1 + uname.length() + 1 + passwd.length());
	}

	@Override
	public ByteBuffer marshal() {
		ByteBuffer bb = ByteBuffer.allocate(size());
		bb.order(CSOCK_MACRO.CSOCKS_BYTEORDER);
		bb.put(version);
		byte ulen = (byte)uname.length();
		bb.put(ulen);
		bb.put(uname.getBytes());
		byte plen = (byte)passwd.length();
		bb.put(plen);
		bb.put(passwd.getBytes());
		bb.flip();
		return bb;
	}

	@Override
	public void unmarshal(ByteBuffer bb) {
		
	}

}
