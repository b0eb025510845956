/*
 * Shared constants for the socks5 message classes: the byte order their marshal methods set,
 * version numbers, authentication method codes, command codes, and the address-type values that
 * decide how an address is laid out.
 */
package com.yy.sdk.network.socks5;

import java.nio.ByteOrder;

public final class CSOCK_MACRO {

	public static final ByteOrder CSOCKS_BYTEORDER = ByteOrder.LITTLE_ENDIAN;

	public static final byte SOCKS4 = 0x04;
	public static final byte SOCKS5 = 0x05;

	public static final byte USERID_SIZE = 0x00;
	
	public static final byte NO_AUTH_REQ = 0;
	public static final byte GSSAPI = 1;
	public static final byte USER_PWD = 2;
	/**
	 * The cast is needed because 0xFF is the int 255, outside byte's range. Stored in a byte, it
	 * reads back as -1.
	 */
	public static final byte NAM = (byte)0xFF;

	public static final byte S_USER_PWD = 0x21;

	public static final byte CMD_AUTH = 0x01;
	public static final byte CMD_CONNECT = 0x01;
	public static final byte CMD_BIND = 0x02;
	public static final byte CMD_UDP = 0x03;

	public static final byte RSV = 0x00;

	public static final byte ATYP_V4 = 0x01;
	public static final byte ATYP_DN = 0x03;
	public static final byte ATYP_V6 = 0x04;

	public static final byte STAT_OK = 0x00;
	public static final byte STAT_REQ = 0x01;
	public static final byte STAT_ERR = 0x02;

	public static final byte RESERVED_VALUE = 0x00;
}
