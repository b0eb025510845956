/*
 * Adds optional RC4 session encryption to a channel, keyed by an RSA exchange with the server. A
 * nonzero key-exchange uri enables it. getRC4Key sends a fresh RSA public key through doSend.
 * readRC4Key checks the reply and installs the decrypted RC4 key, and encrypt and decrypt then use
 * it. The CONN_* constants name connection stages for subclasses.
 */
package com.yy.sdk.network;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.PExchangeKey;
import com.yy.sdk.proto.PExchangeKeyRes;
import com.yy.sdk.proto.ProtoRSA;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.RC4Crypt;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public abstract class ChannelBase extends AbstractChannel {

	protected static final int CONN_INIT = 0;
	protected static final int CONN_CONNECTING = 1;
	protected static final int CONN_SOCK5_EXCHANGE_METHOD = 2;
	protected static final int CONN_SOCK5_AUTH_NAME_PASSWD = 3;
	protected static final int CONN_SOCK5_CONNECTING = 4;
	protected static final int CONN_EXCHANGE_KEY = 5;
	protected static final int CONN_RECV_DATA = 6;
	protected static final int CONN_CLOSE = 7;
	/**
	 * Non-null only when encryption is enabled; needCrypt, encrypt and decrypt all branch on it.
	 */
	private RC4Crypt mCrypt = null;
	private ProtoRSA rsa = null;
	private int mExchangeKeyUriReq;
	private int mExchangeKeyUriRes;

	protected abstract int doSend(ByteBuffer data);

	public ChannelBase(InetSocketAddress sockAddr, int exchangeKeyUri,
			ILinkHandler linkHandler) {
		super(sockAddr, linkHandler);
		// Zero disables encryption and leaves mCrypt null. Otherwise the passed value becomes the
		// uri expected in the server's reply, while the request uri is fixed.
		if (exchangeKeyUri != 0) {
			mCrypt = new RC4Crypt();
			mExchangeKeyUriReq = 4356;
			mExchangeKeyUriRes = exchangeKeyUri;
		}
	}

	protected boolean needCrypt() {
		return mCrypt != null;
	}

	protected boolean getRC4Key() {
		Log.i("lorlator-network", "Exchange key with server "
				+ mSockAddr.toString());
		// Up to five attempts; a failed generate leaves rsa null, and the loop tries again.
		for (int i = 0; i < 5; i++) {
			try {
				rsa = ProtoRSA.generate();
			} catch (Exception e) {
				Log.w("lorlator-network", "ProtoRSA.generate fail", e);
			}
			if (rsa != null) {
				break;
			}
		}
		if (rsa == null) {
			Log.e("lorlator-network", "ProtoRSA.generate fail finally");
			return false;
		} else {
			byte[] e = rsa.getPublicKey().getPublicExponent().toByteArray();

			byte[] n = rsa.getPublicKey().getModulus().toByteArray();

			PExchangeKey reqKey = new PExchangeKey(mExchangeKeyUriReq, e, n);
			ByteBuffer dd = IProtoHelper.protoToByteBuffer(reqKey.uri, reqKey);
			this.doSend(dd);
		}
		return true;
	}

	protected boolean readRC4Key(ByteBuffer src_data) {
		// The buffer must hold exactly one whole reply: the header uri must match the response
		// uri, and the header length must equal the buffer limit.
		if ((IProtoHelper.peekUri(src_data) != mExchangeKeyUriRes)
				|| (IProtoHelper.peekLength(src_data) != src_data.limit())) {
			Log.e("lorlator-network", "rc4key from media server is not valid");
			return false;
		}
		PExchangeKeyRes res = new PExchangeKeyRes();
		IProtoHelper.skipHeader(src_data);
		try {
			res.unmarshall(src_data);
		} catch (InvalidProtocolData e) {
			e.printStackTrace();
			return false;
		}
		// Relies on an earlier successful getRC4Key on this channel, since rsa holds the key that
		// decrypts the session key; an empty key counts as invalid.
		if (res.encSessionKey.length > 0) {
			byte[] rc4key = rsa.decryptData(res.encSessionKey);
			if (rc4key == null) {
				Log.e("lorlator-network", "rc4key from media server is not valid");
				return false;
			}
			mCrypt.setKey(rc4key);
			Log.i("lorlator-network", "Exchange key Succeed");
			return true;
		} else {
			Log.e("lorlator-network", "rc4key from media server is not valid");
		}
		return false;
	}

	protected ByteBuffer encrypt(ByteBuffer src_data) {
		if (mCrypt != null) {
			return mCrypt.encrypt(src_data);
		}
		return src_data;
	}

	protected boolean decrypt(ByteBuffer src_data) {
		if (mCrypt != null) {
			return mCrypt.decrypt(src_data);
		}
		// Without encryption this returns false and does nothing to the buffer.
		return false;
	}

}
