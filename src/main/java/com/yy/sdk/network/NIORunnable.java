/*
 * Callbacks through which NIORunner registers a socket's channel with its shared selector and
 * dispatches connect, read and error events to it.
 */
package com.yy.sdk.network;

import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;

public interface NIORunnable {
	public static final int MAX_PKT_SIZE = 1034;

	public abstract void onError();

	public abstract boolean onConnected();

	public abstract SelectableChannel channel();

	public abstract InetSocketAddress address();

	public abstract void onRead();
}
