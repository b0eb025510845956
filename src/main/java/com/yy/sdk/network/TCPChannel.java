/*
 * Runs one non-blocking TCP connection driven by NIORunner callbacks. The connection can
 * optionally pass through a SOCKS5 proxy, optionally exchange a key, and then deliver
 * length-framed messages to an ILinkHandler. connect starts the socket and a timeout; onConnected
 * then picks the first handshake step. onRead feeds each chunk into doRead, which advances mStatus
 * through proxy greeting, auth, connect and key exchange, and finally reassembles frames in
 * asmProto. mReadBuf, mOutBuf and mProtoBuf are shared scratch buffers reused across these steps,
 * so only one step may use them at a time. Any failure goes through onError, which closes once and
 * notifies the handler.
 */
package com.yy.sdk.network;

import android.os.Handler;

import com.yy.sdk.network.socks5.CSOCK_AuthRequest;
import com.yy.sdk.network.socks5.CSOCK_AuthResponse;
import com.yy.sdk.network.socks5.CSOCK_ConnectRequest;
import com.yy.sdk.network.socks5.CSOCK_ConnectResponse;
import com.yy.sdk.network.socks5.CSOCK_ExchangeCmdRequest;
import com.yy.sdk.network.socks5.CSOCK_ExchangeCmdResponse;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.YYDebug;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class TCPChannel extends ChannelBase implements NIORunnable {

	// basic parts
	private SocketChannel mChannel;
	/**
	 * Delay in milliseconds for the connect timer, counted from connect until onConnected settles
	 * the first handshake step.
	 */
	private final int kConnTimeout;
	/**
	 * Applied as the socket's SO_TIMEOUT; the channel itself is non-blocking.
	 */
	private final int kReadTimeout;
	private InetSocketAddress mProxy;
	/**
	 * Set only by setProxy, so a proxy passed to the constructor is logged by connect but not used
	 * for routing until setProxy is called.
	 */
	private boolean bEnableProxy = false;
	private boolean bAuthNamePasswd = false;
	private String mProxyUName = null;
	private String mProxyPasswd = null;
	// status manage
	private ByteBuffer mReadBuf = ByteBuffer.allocate(1034);
	private int mStatus = 0;
	// 1: init, 2: exchange, 3: sock5 auth, 4: sock5 connect, 5: ExchangeKey, 6: Complete, 7: closed
	// connection timeout manage
	private Runnable mConnectTimeTask = new Runnable() {
			public void run() {
				YYDebug.logfile("lorlator-network", "TCP connecting timeout " + mSockAddr);
					onError();
			}
		};
	private Handler mHandler;
	
	// data packet parts
	private int mProtoLen = 0;
	/**
	 * Scratch copy of one complete frame; it grows to the largest frame seen and never shrinks.
	 */
	private byte[] mBytesBuf = new byte[2068];
	/**
	 * Accumulates decrypted stream bytes until at least one whole frame is present; write mode,
	 * with position equal to the bytes held.
	 */
	private ByteBuffer mProtoBuf = ByteBuffer.allocate(2068);
	/**
	 * Reused for handshake replies and for each frame passed to onData, so a handler must consume
	 * the buffer before returning.
	 */
	private ByteBuffer mOutBuf = ByteBuffer.allocate(1034);
	
	public TCPChannel(InetSocketAddress addr, InetSocketAddress proxy, int exchangeKeyUri, ILinkHandler linkHandler) {
		super(addr, exchangeKeyUri, linkHandler);
		mSockAddr = addr;
		mProxy = proxy;
		kConnTimeout = SDKTimeouts.TCP_CONN_TIMEOUT;
		kReadTimeout = SDKTimeouts.IP_READ_TIMEOUT;
	}

	public TCPChannel(InetSocketAddress addr, InetSocketAddress proxy, int exchangeKeyUri, ILinkHandler linkHandler,
			int connTimeout, int readTimeout) {
		super(addr, exchangeKeyUri, linkHandler);
		mSockAddr = addr;
		mProxy = proxy;
		kConnTimeout = connTimeout;
		kReadTimeout = readTimeout;

	}
	
	/**
	 * The handler is fetched lazily once and kept, so stopConnectTimer removes the callback from
	 * the same queue it was posted to.
	 */
	private void startConnectTimer() {
		if (mHandler == null)
			mHandler = Daemon.handler();
		mHandler.postDelayed(mConnectTimeTask, kConnTimeout);
	}
	
	private void stopConnectTimer() {
		if (mHandler != null)
			mHandler.removeCallbacks(mConnectTimeTask);
	}
	
	@Override
	public void setProxy(InetSocketAddress proxy, boolean name_passwd, String[] authArray) {
		mProxy = proxy;
		bEnableProxy = mProxy != null;
		bAuthNamePasswd = name_passwd;
		if (bAuthNamePasswd) {
			mProxyUName = authArray[0];
			mProxyPasswd = authArray[1];
		}
	}
	
	@Override
	public boolean connect() {
		Log.i("lorlator-network", "TCP Connecting to: " + mSockAddr.toString() + " connId = " + mConnId);
		if(mProxy != null){
			Log.d("lorlator-network", "by proxy" + mProxy.toString());
		}
		long s1 = System.currentTimeMillis();
		try {
			mChannel = SocketChannel.open();
			mChannel.configureBlocking(false);
			mChannel.socket().setSoTimeout(kReadTimeout);
			if (bEnableProxy) {
				mChannel.connect(mProxy);
			} else {
				mChannel.connect(mSockAddr);
			}
			mStatus = 1;
			NIORunner.getInstance().add(this, SelectionKey.OP_CONNECT);
			startConnectTimer();
		} catch (IOException e) {
			int t = (int)(System.currentTimeMillis() - s1);
			Log.e("lorlator-network", "TCP Connect to " + mSockAddr.toString() + " Failed, time use " + t);
			return false;
		} catch (AssertionError e) {
			int t = (int)(System.currentTimeMillis() - s1);
			Log.e("lorlator-network", "TCP Connect to " + mSockAddr.toString() + " Failed, time use " + t);
			return false;
		}
		return true;
	}

	@Override
	public boolean onConnected() {
		try {
			if (!mChannel.isConnectionPending()) {
				Log.e("lorlator-network", "TCP is not in connection pending state.");
				onError();
				stopConnectTimer();
				return true;
			}
			if (!mChannel.finishConnect()) {
                Log.e("lorlator-network", "TCP still connecting..." + mSockAddr.toString() + " connId = " + mConnId);
                return false;
            }
			Log.i("lorlator-network", "TCP Connected to: " + mSockAddr.toString() + " connId = " + mConnId);
			//start sock5 connect
			if (bEnableProxy) {
				// The proxy greeting is written first, and the reply is handled in doRead under
				// status 2.
				sendSocksExchange();
				mStatus = 2; // sock5 exchange
				stopConnectTimer();
			} else if (needCrypt()) {
				if (!getRC4Key()) {
					Log.e("lorlator-network", "getRC4Key failed connId = " + mConnId);
					onError();
					stopConnectTimer();
					return true;
				}
				mStatus = 5;
				stopConnectTimer();
			} else {
				mStatus = 6;
				if (mLinkHandler != null)
					mLinkHandler.onConnected();
				stopConnectTimer();
			}
		} catch (IOException e) {
			Log.e("lorlator-network", "onConnected exception " + " connId = " + mConnId, e);
			onError();
			stopConnectTimer();
		} catch (NoConnectionPendingException ex) {
			Log.e("lorlator-network", "onConnected exception " + " connId = " + mConnId, ex);
			onError();
			stopConnectTimer();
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
			readLen = mChannel.read(mReadBuf);
			if (readLen <= 0) {
                Log.e("lorlator-network", "readLen : " + readLen + ", generally it mean server has closed the connection");
                YYDebug.logfile("lorlator-network", "TCP read -1, server close conn: " + mSockAddr);
                onError();
                return;
            }
			((Buffer)mReadBuf).flip();
			doRead();
		} catch (IOException e) {
			Log.e("lorlator-network", "onRead exception, " + mSockAddr, e);
			YYDebug.logfile("lorlator-network", "TCP onRead exception @"+mSockAddr+":"+e);
			onError();
		}
	}

	/**
	 * Each status consumes one reply and writes the next request. Proxy handshakes go 2 (method
	 * choice) to 3 (auth, only with name/password) to 4 (connect), then 5 if needCrypt asks for a
	 * key exchange, otherwise 6. A failing recv* call has already called onError, so the status is
	 * left unchanged.
	 */
	private void doRead() {
		if (mStatus == 2) {
			if (recvSocksExchange(mReadBuf)) {
				if (bAuthNamePasswd) {
					sendSocksAuth();
					mStatus = 3;
				} else {
					sendSocksConnect();
					mStatus = 4;
				}
			}
			return;
		} else if (mStatus == 3) {
			if (recvSocksAuth(mReadBuf)) {
				sendSocksConnect();
				mStatus = 4;
			}
			return;
		} else if (mStatus == 4) {
			if (recvSocksConnect(mReadBuf)) {
				if (needCrypt()) {
					if (!getRC4Key()) {
						Log.e("lorlator-network", "getRC4Key failed connId = " + mConnId);
						onError();
						return;
					}
					mStatus = 5;
				} else {
					mStatus = 6;
					if (mLinkHandler != null)
						mLinkHandler.onConnected();
				}
			}
			return;
		} else if (mStatus == 5) {
			onExchangeKey(mReadBuf);
			return ;
		} else if(mStatus == 6) {
			decrypt(mReadBuf);
			asmProto(mReadBuf);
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
			if (cbuf != null) {
				int written = 0;
				while (cbuf.hasRemaining()) {
					written += mChannel.write(cbuf);
				}
				sentLen = written;
			} else {
				Log.e("lorlator-network", "doSend crypt failed");
				return 0;
			}
		} catch (IOException e) {
			Log.e("lorlator-network", "doSend exception, " + mSockAddr, e);
			YYDebug.logfile("lorlator-network", "TCP doSend exception, " + mSockAddr +":"+ e);
			onError();
		}
		return sentLen;
	}
	
	/**
	 * Copies the reply into mOutBuf, growing it when its current limit is smaller, so that
	 * readRC4Key parses from position zero.
	 */
	private void onExchangeKey(ByteBuffer buf) {
		if (mOutBuf.limit() < buf.limit()) {
            mOutBuf = ByteBuffer.allocate(buf.limit());
        }
		((Buffer)mOutBuf).clear();
		mOutBuf.put(buf);
		((Buffer)mOutBuf).flip();
		((Buffer)buf).clear();
		if (readRC4Key(mOutBuf)) {
			mStatus = 6;
			if (mLinkHandler != null)
				mLinkHandler.onConnected();
		} else {
            Log.e("lorlator-network", "readRC4Key failed connId = " + mConnId);
            onError();
        }
	}
	
	/**
	 * Appends the new chunk, growing mProtoBuf when free space is short, then cuts out every
	 * complete frame. For example, with 10 bytes held and a reported length of 6, six bytes go to
	 * onData, compact leaves 4 bytes at the front, and the loop checks those 4 bytes again.
	 */
	private void asmProto(ByteBuffer buf) {
		if(mProtoBuf.capacity() - mProtoBuf.position() < buf.limit()){
			ByteBuffer nbuf = ByteBuffer.allocate(mProtoBuf.position() + buf.limit());
			((Buffer)mProtoBuf).flip();
			nbuf.put(mProtoBuf);
			mProtoBuf = nbuf;
		}
		
		mProtoBuf.put(buf);
		
		((Buffer)buf).clear();
		
		while(true){
			// At least 4 bytes are needed before the length prefix can be peeked.
			if(mProtoBuf.position() < 4){
				break;
			}
			mProtoBuf.order(ByteOrder.LITTLE_ENDIAN);
			mProtoLen = IProtoHelper.peekLength(mProtoBuf);
			
			// A non-positive length could never be satisfied and would stall the stream, so the
			// connection is dropped.
			if(mProtoLen <= 0){
				Log.e("lorlator-network", "invalid proto length " + mProtoLen + " connId = " + mConnId);
				onError();
				return;
			}
			
			if(mProtoBuf.position() < mProtoLen){
				break;
			}
			
			if(mBytesBuf.length < mProtoLen){
				mBytesBuf = new byte[mProtoLen];
			}
			((Buffer)mProtoBuf).flip();
			mProtoBuf.get(mBytesBuf, 0, mProtoLen);
			mProtoBuf.compact();
			
			if(mOutBuf.capacity() < mProtoLen){
				mOutBuf = ByteBuffer.allocate(mProtoLen);
			}
			((Buffer)mOutBuf).clear();
			mOutBuf.put(mBytesBuf, 0, mProtoLen);
			((Buffer)mOutBuf).flip();
			
			if (mLinkHandler != null) {
                mLinkHandler.onData(mOutBuf);
            }
		}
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
		Log.i("lorlator-network", "close TCP channel " + mSockAddr + " connId = " + mConnId);
		try {
			if (mChannel != null) {
                mChannel.close();
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		stopConnectTimer();
		mStatus = 7;
		
	}
	
	@Override
	public boolean sendData(ByteBuffer buf) {
		if (!mChannel.isConnected()) {
            Log.i("lorlator-network", "sendData but not connected " + mSockAddr + " connId = " + mConnId);
            return false;
        }
		int sentLen = doSend(buf);
		if (sentLen > 0) {
            return true;
        }
        return false;
	}
	
	private void sendSocksConnect() {
		CSOCK_ConnectRequest req = new CSOCK_ConnectRequest();
		byte[] ipb = mSockAddr.getAddress().getAddress();
		short p = (short) mSockAddr.getPort();
		// Swaps the two port bytes, so 8080 (0x1F90) becomes 0x901F.
		p = (short) (((p & 0x00FF) << 8) | ((p >> 8) & 0x00FF));
		req.version = 5;
		req.cmd = 1; // TCP ip stream connection
		req.reserved = 0;
		req.addr_type = 1;
		req.dest_ip = ((ipb[3] & 0x000000FF) << 24) | ((ipb[2] & 0x000000FF) << 16) | ((ipb[1] & 0x000000FF) << 8) | (ipb[0] & 0x000000FF);
		req.dest_port = p;
		try {
			mChannel.write(req.marshal());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private boolean recvSocksConnect(ByteBuffer data) {
		//save data to mOutbuf	
		if (mOutBuf.limit() < data.limit()) {
            mOutBuf = ByteBuffer.allocate(data.limit());
        }
		((Buffer)mOutBuf).clear();
		mOutBuf.put(data);
		((Buffer)mOutBuf).flip();
		((Buffer)data).clear();
		
		CSOCK_ConnectResponse resp = new CSOCK_ConnectResponse();
		resp.unmarshal(mOutBuf);
		if (resp.reply != 0) {
			Log.e("lorlator-network", "socks5 connect failed connId = " + mConnId + ", reply = " + (int) resp.reply);
			onError();
			return false;
		}
		return true;
	}
	
	private void sendSocksExchange() {
		CSOCK_ExchangeCmdRequest xcr = new CSOCK_ExchangeCmdRequest();
		xcr.version = 5;
		byte[] ms = new byte[1];
		// Only one method is offered, so the proxy must accept exactly this one.
		if (bAuthNamePasswd){
			ms[0] = 2; // name/password auth
		} else {
			ms[0] = 0; // no auth
		}
		xcr.methods = ms;
		try {
			mChannel.write(xcr.marshal());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean recvSocksExchange(ByteBuffer data) {
		//save data to mOutbuf
		if (mOutBuf.limit() < data.limit()) {
            mOutBuf = ByteBuffer.allocate(data.limit());
        }
		((Buffer)mOutBuf).clear();
		mOutBuf.put(data);
		((Buffer)mOutBuf).flip();
		((Buffer)data).clear();

		CSOCK_ExchangeCmdResponse resp = new CSOCK_ExchangeCmdResponse();
		resp.unmarshal(mOutBuf);
		// In SOCKS5, 0xFF means the proxy accepted none of the offered methods.
		if (resp.select_method == (byte) 0xFF) {
			Log.e("lorlator-network", "socks5 exchange cmd failed connId = " + mConnId);
			onError();
			return false;
		}
		return true;
	}
	
	private void sendSocksAuth() {
		CSOCK_AuthRequest ar = new CSOCK_AuthRequest();
		// Version 1 of the SOCKS5 name/password sub-negotiation.
		ar.version = 0x01;
		ar.uname = mProxyUName;
		ar.passwd = mProxyPasswd;
		try {
			mChannel.write(ar.marshal());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean recvSocksAuth(ByteBuffer data) {
		if (mOutBuf.limit() < data.limit()) {
            mOutBuf = ByteBuffer.allocate(data.limit());
        }
		((Buffer)mOutBuf).clear();
		mOutBuf.put(data);
		((Buffer)mOutBuf).flip();
		((Buffer)data).clear();

		CSOCK_AuthResponse ar = new CSOCK_AuthResponse();
		ar.unmarshal(mOutBuf);
		// Any non-zero status is an auth failure and ends the connection.
		if (ar.status != (byte) 0x00) {
			Log.e("lorlator-network", "socks5 auth failed connId = " + mConnId + " , status = " + (0x00FF & ar.status));
			onError();
			return false;
		}		
		return true;
	}
}
