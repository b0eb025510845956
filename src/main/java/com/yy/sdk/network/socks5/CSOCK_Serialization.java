package com.yy.sdk.network.socks5;

import java.nio.ByteBuffer;

/**
 * Packets implement this: size gives the byte count that marshal allocates.
 */
public interface CSOCK_Serialization {

	/**
	 * 
	 * @return The size of current protocol
	 */
	public int size();
	
	/**
	 * Returns a flipped buffer ready to read.
	 */
	public ByteBuffer marshal();
	
	public void unmarshal(ByteBuffer bf);
}
