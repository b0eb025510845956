/*
 * Runs a connected, non-blocking UDP socket as a channel for the same NIORunner and ILinkHandler
 * that TCPChannel uses. connect registers for reads, connects, and immediately runs onConnected,
 * because there is no handshake to wait for. When needCrypt is true, the first datagram carries
 * the key reply (status 5); after that each datagram is decrypted and passed whole to onData
 * (status 6). Proxy settings are ignored.
 */
package com.yy.sdk.network;

import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

public class UDPChannel extends ChannelBase implements NIORunnable {

	private DatagramChannel mChannel;
	/**
	 * Cleared before every read, so it holds exactly one datagram; bytes beyond 1034 are lost,
	 * because a datagram read discards the excess.
	 */
	private ByteBuffer mReadBuf = ByteBuffer.allocate(1034);
	// 0: init, 1: connecting, 5: ExchangeKey, 6: connected, 7: closed
	private int mStatus = 0;
	
	public UDPChannel(InetSocketAddress addr, int exchangeKeyUri, ILinkHandler linkHandler) {
		super(addr, exchangeKeyUri, linkHandler);
	}
	
	@Override
	public boolean connect() {
		Log.i("lorlator-network", "UDP Connecting to: " + mSockAddr.toString() + " connId = " + mConnId);
		long s1 = System.currentTimeMillis();
		try {
			mChannel = DatagramChannel.open();
			mChannel.configureBlocking(false);
			mChannel.socket().setSoTimeout(SDKTimeouts.IP_READ_TIMEOUT);
			// Registered for reads before connect, so a reply that arrives right after the key
			// request is not missed.
			NIORunner.getInstance().add(this, SelectionKey.OP_READ);
			mChannel.connect(mSockAddr);
			mStatus = 1;
			// Called synchronously, so getRC4Key runs inside connect; connect still returns true
			// if onConnected fails.
			onConnected();
		} catch (IOException e) {
			int t = (int)(System.currentTimeMillis() - s1);
			Log.e("lorlator-network", "UDP Connect to " + mSockAddr.toString() + " Failed, time use " + t);
			return false;
		}
		return true;
	}

	@Override
	public void setProxy(InetSocketAddress proxy, boolean name_passwd,
			String[] authArray) {
		// considered a no-op
	}
	
	@Override
	public boolean onConnected() {
		Log.i("lorlator-network", "UDP Connected to: " + mSockAddr.toString() + " connId = " + mConnId);
		if (needCrypt()) {
			if (!getRC4Key()) {
				onError();
				return false;
			}
			mStatus = 5;
		} else {
			mStatus = 6;
			if (mLinkHandler != null)
				mLinkHandler.onConnected();
		}
		return true;
	}
	
	@Override
	public void onRead() {
		if (mChannel == null) {
            Log.e("lorlator-network", "trying to read null channel " + mSockAddr + " connId = " + mConnId);
            return;
        }
		int readLen;
		try {
			((Buffer)mReadBuf).clear();
			readLen = mChannel.read(mReadBuf);
			// A connected datagram read of 0 or less is treated as the peer being gone.
			if (readLen <= 0) {
                Log.e("lorlator-network", "readLen : " + readLen + ", generally it means server has closed the connection");
                onError();
                return;
            }
			((Buffer)mReadBuf).flip();
			doRead();
		} catch (IOException e) {
			Log.e("lorlator-network", "onRead exception, " + mSockAddr, e);
			onError();
		}
	}

	private void doRead() {
		// There is no framing: one datagram is one message, unlike the TCP stream path.
		if (mStatus == 5) {
			if (readRC4Key(mReadBuf)) {
				mStatus = 6;
				if (mLinkHandler != null)
					mLinkHandler.onConnected();
			} else {
				onError();
			}
		return;			
		} else if(mStatus == 6) {
			decrypt(mReadBuf);
			if (mLinkHandler != null) {
				// The handler receives mReadBuf itself, which the next onRead clears, so it must
				// consume the data before returning.
				mLinkHandler.onData(mReadBuf);
			}
		} else {
			Log.w("lorlator-network", "recv data in invalid conn");
			return;
		}
	}
	
	@Override
	protected int doSend(ByteBuffer buf) {
		if (buf == null) {
            return -2;
        }
		if (mChannel == null) {
            Log.e("lorlator-network", "trying to write null channel " + mSockAddr + " connId = " + mConnId);
            return -1;
        }
		int sentLen = -1;
		try {
			ByteBuffer cbuf = encrypt(buf);
			if (cbuf != null)
				sentLen = mChannel.write(cbuf);
			else {
				Log.e("lorlator-network", "doSend crypt failed");
				return 0;
			}
		} catch (IOException e) {
			Log.e("lorlator-network", "doSend exception, " + mSockAddr, e);
			onError();
		}
		return sentLen;
	}
	
	@Override
	public SelectableChannel channel() {
		return mChannel;
	}

	@Override
	public InetSocketAddress address() {
		return mSockAddr;
	}
	
	@Override
	public void onError() {
		Log.e("lorlator-network", "error happes " + mSockAddr + " connId = " + mConnId);
		close();
		if (mLinkHandler != null) {
			mLinkHandler.onError();
		}
	}

	@Override
	public void close() {
        if (mStatus == 7) {
            return;
        }
        Log.i("lorlator-network", "close UDP channel " + mSockAddr + " connId = " + mConnId);
        try {
            if (mChannel != null) {
                mChannel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mStatus = 7;
	}

	@Override
	public boolean sendData(ByteBuffer buf) {
		int sentLen = doSend(buf);
		if (sentLen > 0) {
            return true;
        }
        return false;
	}

}
