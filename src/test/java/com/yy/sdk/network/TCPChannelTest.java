/*
 * Drives a TCPChannel against a loopback ServerSocket that plays the server by hand. The peer
 * reads the client's RSA public key in clear and answers with an RSA-encrypted session key. From
 * then on both sides run RC4 with that key, and each direction has its own running keystream. The
 * handler pushes "connected", "error" or a copy of each packet's bytes into one queue, which the
 * test polls in order. Packets are little-endian: a 4-byte length that counts the whole packet, a
 * 4-byte URI, then a 2-byte status.
 */
package com.yy.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.linkd.PCS_PingImLinkd;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.RSAPublicKeySpec;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A client channel as LbsLink and LinkdConn open it, against a loopback peer playing the server:
 * RSA key exchange in clear, then RC4 on every byte, one keystream per direction.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPChannelTest {
    private ServerSocket mServer;
    private TCPChannel mChannel;
    /**
     * Filled by the handler and drained by the test; poll with a timeout returns null when nothing
     * came, and uriOf turns that null into an assertion failure.
     */
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        // the host's part: Android provides RSA/None/PKCS1Padding, a desktop JDK does not
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // Port 0 picks a free port, a backlog of 1 is enough for the single client, and binding to
        // loopback keeps the socket off the network.
        mServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test failed before the channel was built.
        if (mChannel != null) {
            mChannel.close();
        }
        mServer.close();
    }

    @Test
    public void keyExchangeThenRc4FramedPacketsBothWays() throws Exception {
        mChannel = new TCPChannel(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                mServer.getLocalPort()), null, IProtoHelper.PExchangeKeyResURI, new ILinkHandler() {
            public void onError() { mEvents.add("error"); }
            public void onConnected() { mEvents.add("connected"); }
            public void onData(ByteBuffer data) {
                // Copies the remaining bytes so the queue holds plain arrays that the asserts can
                // index directly.
                byte[] copy = new byte[data.remaining()];
                data.get(copy);
                mEvents.add(copy);
            }
        });
        assertTrue(mChannel.connect());
        Socket peer = mServer.accept();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        OutputStream out = peer.getOutputStream();

        // the client's public key, in clear
        ByteBuffer req = readPacket(in, null);
        // Read without a cipher, because the key exchange comes before RC4.
        assertEquals(IProtoHelper.PExchangeKeyURI, req.getInt(4));
        req.position(IProtoHelper.HEAD_LEN);
        // After the header come n and then e, each as a little-endian short length followed by
        // that many bytes, which BigInteger reads as big-endian two's complement.
        BigInteger n = new BigInteger(take(req, req.getShort()));
        BigInteger e = new BigInteger(take(req, req.getShort()));
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));

        // the session key, RSA-encrypted, in clear and in one piece
        byte[] key = "0123456789abcdef".getBytes();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, pub);
        byte[] enc = rsa.doFinal(key);
        // The reply header is 12 bytes: length 4, URI 4, status 2, then the 2-byte length of the
        // encrypted key.
        ByteBuffer res = ByteBuffer.allocate(12 + enc.length).order(ByteOrder.LITTLE_ENDIAN);
        res.putInt(12 + enc.length).putInt(IProtoHelper.PExchangeKeyResURI).putShort((short) 200);
        res.putShort((short) enc.length).put(enc);
        out.write(res.array());
        // Connected is expected once this reply is in; a timeout returns null and the assertion
        // fails.
        assertEquals("connected", mEvents.poll(10, TimeUnit.SECONDS));

        // RC4 encrypts and decrypts the same way, so the modes only label the two directions; each
        // Cipher keeps its keystream position between update calls.
        Cipher fromClient = rc4(key, Cipher.DECRYPT_MODE);
        Cipher toClient = rc4(key, Cipher.ENCRYPT_MODE);
        for (short status = 0; status < 2; status++) { // the keystream runs on across packets
            PCS_PingImLinkd ping = new PCS_PingImLinkd();
            // Screen on for status 0 and off for status 1; the test expects the first short of the
            // body to carry that 0 or 1.
            ping.markIsScreenOn(status == 0);
            assertTrue(mChannel.sendData(IProtoHelper.protoToByteBuffer(791, ping)));
            // Reusing fromClient for the second ping checks that the client also carried its
            // keystream on instead of restarting it.
            ByteBuffer got = readPacket(in, fromClient);
            assertEquals(791, got.getInt(4));
            assertEquals(status, got.getShort(IProtoHelper.HEAD_LEN));
        }

        // two packets to the client, the second split across writes
        byte[] a = toClient.update(packet(1716, new byte[] {0, 0, 0, 0}));
        // Encrypted after a with the same Cipher, so b continues the keystream; this packet is 18
        // bytes long.
        byte[] b = toClient.update(packet(12055, new byte[] {1, 0, 0, 0, 7, 0, 9, 0}));
        // a is 14 bytes; first holds a plus b's 4 length bytes and one URI byte, so the client has
        // to keep a partial header until the rest arrives.
        byte[] first = new byte[a.length + 5];
        System.arraycopy(a, 0, first, 0, a.length);
        System.arraycopy(b, 0, first, a.length, 5);
        out.write(first);
        out.flush();
        // Gives the client a chance to read those 19 bytes on their own before the remaining 13
        // come.
        Thread.sleep(100);
        out.write(b, 5, b.length - 5);
        assertEquals(1716, uriOf(mEvents.poll(10, TimeUnit.SECONDS)));
        byte[] second = (byte[]) mEvents.poll(10, TimeUnit.SECONDS);
        assertEquals(12055, uriOf(second));
        assertEquals(b.length, second.length);
        // The delivered array is the whole packet with its header, so byte 14 is the fifth body
        // byte, 7.
        assertEquals(7, second[14]);
        peer.close();
    }

    private static Cipher rc4(byte[] key, int mode) throws Exception {
        Cipher c = Cipher.getInstance("ARCFOUR");
        c.init(mode, new SecretKeySpec(key, "ARCFOUR"));
        return c;
    }

    /**
     * Decrypts the 4 length bytes before the rest, the same order in which the keystream was used;
     * with a null cipher the bytes are taken as they come. A length under 4 makes the array size
     * negative, which throws.
     */
    private static ByteBuffer readPacket(DataInputStream in, Cipher rc4) throws Exception {
        byte[] head = new byte[4];
        in.readFully(head);
        if (rc4 != null) {
            head = rc4.update(head);
        }
        int len = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] rest = new byte[len - 4];
        in.readFully(rest);
        if (rc4 != null) {
            rest = rc4.update(rest);
        }
        ByteBuffer p = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
        // flip leaves position 0 and limit len, so callers read with absolute offsets.
        p.put(head).put(rest).flip();
        return p;
    }

    /**
     * The length field counts the 10 header bytes as well; the status is always 200.
     */
    private static byte[] packet(int uri, byte[] body) {
        ByteBuffer p = ByteBuffer.allocate(10 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        p.putInt(10 + body.length).putInt(uri).putShort((short) 200).put(body);
        return p.array();
    }

    /**
     * Reads from the current position and advances it; if fewer than len bytes remain,
     * BufferUnderflowException is thrown.
     */
    private static byte[] take(ByteBuffer b, int len) {
        byte[] r = new byte[len];
        b.get(r);
        return r;
    }

    private static int uriOf(Object packet) {
        assertNotNull(packet);
        return ByteBuffer.wrap((byte[]) packet).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
    }
}
