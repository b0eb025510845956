/*
 * Stand-in part (signalling): one TCP link of the messaging SDK's protocol, shared by the LBS and
 * linkd stand-in (SignalServer) and the second party (SecondParty). Every packet is
 * u32 len | u32 uri | u16 res | body, little-endian, built with the SDK's own com.yy.sdk.proto
 * classes. The first packet each way is the key exchange: the client's RSA key in 4356 (the
 * second party's is the SDK's ProtoRSA), the RC4 key encrypted under it in 5380 (with the JDK's
 * RSA: ProtoRSA only decrypts); every byte after it is RC4, one key stream per direction, with the
 * SDK's RC4Crypt.
 */
package signal;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.PExchangeKey;
import com.yy.sdk.proto.PExchangeKeyRes;
import com.yy.sdk.proto.ProtoRSA;
import com.yy.sdk.util.RC4Crypt;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collection;
import java.util.Map;

import javax.crypto.Cipher;

final class Wire {
	static final int EXCHANGE_KEY = 4356;
	static final int EXCHANGE_KEY_RES = 5380;

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	/** The SDK's RC4 (EncryptCipher): one key stream for what is read, one for what is written. */
	private RC4Crypt rc4;

	private Wire(Socket socket) throws IOException {
		this.socket = socket;
		socket.setTcpNoDelay(true);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/** Server side: takes the client's RSA key and answers with a fresh RC4 key under it. */
	static Wire accept(Socket socket) throws IOException {
		Wire w = new Wire(socket);
		ByteBuffer p = w.read();
		if (uri(p) != EXCHANGE_KEY) {
			throw new IOException("expected the key exchange, got uri " + uri(p));
		}
		try {
			byte[] n = IProtoHelper.unMarshallByteArray(p);
			byte[] e = IProtoHelper.unMarshallByteArray(p);
			byte[] key = new byte[16];
			RANDOM.nextBytes(key);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(new BigInteger(1, n), new BigInteger(1, e))));
			// one write: the client takes the answer from a single read
			w.send(EXCHANGE_KEY_RES, new Body().bytes(rsa.doFinal(key)));
			w.useKey(key);
		} catch (InvalidProtocolData ex) {
			throw new IOException(ex);
		} catch (GeneralSecurityException ex) {
			throw new IOException(ex);
		}
		return w;
	}

	/** Client side (the second party): the SDK's ProtoRSA key out, the RC4 key back. */
	static Wire connect(InetSocketAddress address) throws IOException {
		Socket socket = new Socket();
		socket.connect(address, 5000);
		Wire w = new Wire(socket);
		ProtoRSA rsa = ProtoRSA.generate();
		w.send(EXCHANGE_KEY, new PExchangeKey(EXCHANGE_KEY, rsa.getPublicKey().getPublicExponent().toByteArray(),
				rsa.getPublicKey().getModulus().toByteArray()));
		ByteBuffer p = w.read();
		PExchangeKeyRes res = new PExchangeKeyRes();
		try {
			res.unmarshall(p);
		} catch (InvalidProtocolData ex) {
			throw new IOException(ex);
		}
		byte[] key = uri(p) == EXCHANGE_KEY_RES ? rsa.decryptData(res.encSessionKey) : null;
		if (key == null) {
			throw new IOException("no RC4 key from " + address);
		}
		w.useKey(key);
		return w;
	}

	private void useKey(byte[] key) {
		RC4Crypt crypt = new RC4Crypt();
		crypt.setKey(key);
		rc4 = crypt;
	}

	/** The next whole packet, little-endian, positioned at its body. */
	ByteBuffer read() throws IOException {
		byte[] head = new byte[4];
		in.readFully(head);
		decrypt(head);
		int len = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (len < IProtoHelper.HEAD_LEN || len > 1 << 20) {
			throw new IOException("bad packet length " + len);
		}
		byte[] packet = new byte[len];
		System.arraycopy(head, 0, packet, 0, 4);
		byte[] rest = new byte[len - 4];
		in.readFully(rest);
		decrypt(rest);
		System.arraycopy(rest, 0, packet, 4, rest.length);
		ByteBuffer p = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		IProtoHelper.skipHeader(p);
		return p;
	}

	static int uri(ByteBuffer packet) {
		return IProtoHelper.peekUri(packet);
	}

	/** Sends a packet; its length is what the body's marshall writes (not every size() agrees). */
	void send(int uri, Marshallable body) throws IOException {
		sendPacket(IProtoHelper.protoToByteBuffer(uri, body instanceof Body ? body : new Body().add(body)));
	}

	/** A whole packet as it came in (a relay), from its first byte. */
	synchronized void sendPacket(ByteBuffer packet) throws IOException {
		byte[] bytes = new byte[packet.limit()];
		packet.position(0);
		packet.get(bytes);
		out.write(rc4 == null ? bytes : rc4.encrypt(ByteBuffer.wrap(bytes)).array());
		out.flush();
	}

	/** In place. */
	private void decrypt(byte[] bytes) {
		if (rc4 != null) {
			rc4.decrypt(ByteBuffer.wrap(bytes));
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
	}

	static String text(byte[] bytes) {
		return bytes == null ? "" : new String(bytes);
	}

	static EOFException closed() {
		return new EOFException("closed");
	}

	/** A packet body written field by field, for the packets whose class only reads. */
	static final class Body implements Marshallable {
		private ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);

		private void room(int n) {
			if (b.remaining() < n) {
				ByteBuffer bigger = ByteBuffer.allocate(Math.max(b.capacity() * 2, b.position() + n))
						.order(ByteOrder.LITTLE_ENDIAN);
				b.flip();
				bigger.put(b);
				b = bigger;
			}
		}

		Body u8(int v) {
			room(1);
			b.put((byte) v);
			return this;
		}

		Body i16(int v) {
			room(2);
			b.putShort((short) v);
			return this;
		}

		Body i32(int v) {
			room(4);
			b.putInt(v);
			return this;
		}

		Body i64(long v) {
			room(8);
			b.putLong(v);
			return this;
		}

		Body bytes(byte[] v) {
			room(IProtoHelper.calcMarshallSize(v));
			IProtoHelper.marshall(b, v);
			return this;
		}

		Body str(String v) {
			room(IProtoHelper.calcMarshallSize(v));
			IProtoHelper.marshall(b, v);
			return this;
		}

		Body add(Marshallable m) {
			room(m.size());
			b = m.marshall(b);
			return this;
		}

		<T> Body vec(Collection<T> v, Class<T> type) {
			room(IProtoHelper.calcMarshallSize(v));
			b = IProtoHelper.marshall(b, v, type);
			return this;
		}

		<K, T> Body map(Map<K, T> v, Class<T> type) {
			room(IProtoHelper.calcMarshallSize(v));
			b = IProtoHelper.marshall(b, v, type);
			return this;
		}

		@Override
		public int size() {
			return b.position();
		}

		@Override
		public ByteBuffer marshall(ByteBuffer out) {
			out.put(b.array(), 0, b.position());
			return out;
		}

		@Override
		public void unmarshall(ByteBuffer in) {
			throw new UnsupportedOperationException();
		}
	}
}
