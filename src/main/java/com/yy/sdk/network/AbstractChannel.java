/*
 * Base type for network channels: each instance keeps a peer address, a link handler and a
 * connection id, and static factories build the TCP or UDP subclass. Subclasses supply connect,
 * send, close and proxy setup.
 */
package com.yy.sdk.network;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public abstract class AbstractChannel {
	/**
	 * Shared by all channels; each constructor takes the current value and then increments it, so
	 * the first channel gets id 0 and the next gets 1.
	 */
	public static int globalConnId = 0;
	protected ILinkHandler mLinkHandler = null;
	protected InetSocketAddress mSockAddr = null;
	protected int mConnId = 0;

	public abstract void close();

	public abstract boolean connect();

	public abstract boolean sendData(ByteBuffer data);

	public AbstractChannel(InetSocketAddress addr, ILinkHandler handler) {
		mLinkHandler = handler;
		mSockAddr = addr;
		mConnId = (globalConnId++);
	}

	public static AbstractChannel createTCPChannel(InetSocketAddress sockAddr,
			InetSocketAddress sock5Addr, int exchangeKeyUri,
			ILinkHandler linkHandler) {
		return new TCPChannel(sockAddr, sock5Addr, exchangeKeyUri, linkHandler);
	}

	public static AbstractChannel createTCPChannel(InetSocketAddress sockAddr,
			InetSocketAddress sock5Addr, int exchangeKeyUri,
			ILinkHandler linkHandler, int connTimeout, int readTimeout) {
		return new TCPChannel(sockAddr, sock5Addr, exchangeKeyUri, linkHandler,
				connTimeout, readTimeout);
	}

	public static AbstractChannel createUDPChannel(InetSocketAddress sockAddr,
			int exchangeKeyUri, ILinkHandler linkHandler) {
		return new UDPChannel(sockAddr, exchangeKeyUri, linkHandler);
	}

	public abstract void setProxy(InetSocketAddress socksAddr,
			boolean authRequired, String[] socksAuth);

}
