/*
 * Declares callbacks for link error, connection and ByteBuffer data; implementers supply the
 * handling.
 */
package com.yy.sdk.network;

import java.nio.ByteBuffer;

public abstract interface ILinkHandler {
	public abstract void onError();

	public abstract void onConnected();

	public abstract void onData(ByteBuffer data);
}
