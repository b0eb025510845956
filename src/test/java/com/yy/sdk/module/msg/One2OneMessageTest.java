/*
 * Tests MsgManager with a DataSource that never touches a network. It records every sent packet
 * and keeps the handlers MsgManager registers, keyed by URI. The tests feed marshalled packets
 * into those handlers: URI 3360 carries PCS_MultiRouteChatMsg and URI 3616 carries
 * PCS_MultiRouteChatMsgRes. They then read listener events from mEvents and outgoing packets from
 * mSent. Incoming messages must come out in the peer's sequence with acks sent back. An outgoing
 * message's final reason must follow the ack byte.
 */
package com.yy.sdk.module.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.yy.sdk.YYMobileSDK.MSG_FAILED_REASON;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.offline.OfflineProcessor;
import com.yy.sdk.offline.OfflineWrapDispatcher;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.WrapUriDataHandler;
import com.yy.sdk.protocol.imchat.ImTextChatX;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsg;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsgRes;
import com.yy.sdk.util.ChatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 1-to-1 messages through MsgManager, with the linkd connection replaced by a packet recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // several tests in one process: a plain host, not LikeAPP
public class One2OneMessageTest {
    private static final int ME = 100;
    private static final int PEER = 200;

    /**
     * Filled while MsgManager and OfflineProcessor are constructed. A later registration for the
     * same URI replaces the earlier one, and tests call onData on these handlers directly.
     */
    private final HashMap<Integer, UriDataHandler> mHandlers = new HashMap<Integer, UriDataHandler>();
    /**
     * Blocking queues, read with timed polls, so packets and events produced on other threads are
     * still caught.
     */
    private final BlockingQueue<ByteBuffer> mSent = new LinkedBlockingQueue<ByteBuffer>();
    private final BlockingQueue<YYMessage> mEvents = new LinkedBlockingQueue<YYMessage>();
    private MsgManager mMsgManager;

    /**
     * Always connected, and every send succeeds. ensureSend ignores the response URI and sends
     * once, and wrap handlers are never kept.
     */
    private final DataSource mLink = new DataSource() {
        public boolean isConnected() { return true; }
        public boolean send(ByteBuffer b) { mSent.add(b); return true; }
        public boolean ensureSend(ByteBuffer b, int resUri) { return send(b); }
        public void regUriHandler(int uri, UriDataHandler h) { mHandlers.put(uri, h); }
        public void unregUriHandler(int uri, UriDataHandler h) { mHandlers.remove(uri); }
        public void regWrapUriHandler(int uri, WrapUriDataHandler h) { }
        public void unregWrapUriHandler(int uri, WrapUriDataHandler h) { }
    };

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        YYConfig config = new YYConfig(ctx);
        // Set before MsgManager is built. The name is what appears as the sender inside outgoing
        // ImTextChatX payloads.
        config.userData().uid = ME;
        config.userData().name = "me";
        mMsgManager = new MsgManager(ctx, mLink, new OfflineWrapDispatcher(), config, null,
                new MsgManager.On1v1MessageListener() {
                    public void on1v1MessageEvent(YYMessage msg, long reason) {
                        // The reason is stored on the message itself so assertions can read it
                        // after it leaves the queue.
                        msg.reason = reason;
                        mEvents.add(msg);
                    }
                }, new OfflineProcessor(mLink, config, ctx));
    }

    @Test
    public void incomingMessagesAreAckedAndDeliveredInPeerSequence() throws Exception {
        // With base 5, peer seq 5 is delivered at once. Seqs 7 and 8 are held until 6 arrives,
        // then 6, 7 and 8 follow. The second seq 6, with a new relay seq, is a duplicate and gives
        // no event.
        receive(0x100, 5, 5, "a"); // seq == base starts the run
        receive(0x101, 7, 5, "c");
        receive(0x102, 8, 5, "d");
        receive(0x133, 6, 5, "b"); // fills the gap: b, c, d follow
        receive(0x134, 6, 5, "stale");

        for (String text : new String[] {"a", "b", "c", "d"}) {
            YYMessage m = mEvents.poll(5, TimeUnit.SECONDS);
            assertEquals(text, new String(m.content));
            assertEquals(ChatUtils.genChatIdByUid(PEER), m.chatId);
            assertEquals(MSG_FAILED_REASON.MSG_DONE.longValue(), m.reason);
        }
        // The short wait shows that the duplicate seq 6 was not delivered a second time.
        assertNull(mEvents.poll(200, TimeUnit.MILLISECONDS));

        // every packet is acked to the sender with its seq's low byte, 85 in place of 0, 1 and 2
        int[][] acks = {{0x100, 85}, {0x101, 85}, {0x102, 85}, {0x133, 0x33}, {0x134, 0x34}};
        // Acks go out in the order the packets arrived. sent() drops any packets of other URIs
        // sent in between.
        for (int[] ack : acks) {
            PCS_MultiRouteChatMsgRes res = new PCS_MultiRouteChatMsgRes();
            // The header is skipped first so that unmarshall starts at the message fields.
            res.unmarshall(body(sent(3616)));
            assertEquals(PEER, res.uid);
            assertEquals(ack[0], res.m_uSeqId);
            assertEquals((byte) ack[1], res.sendAck);
        }
    }

    @Test
    public void cachedMessagesFollowThePeerSequenceNotTheRelaySequence() throws Exception {
        // The relay seqs arrive out of order (0x140, then 0x120), yet delivery follows peer seqs 5
        // to 8: a, b, c, d.
        receive(0x100, 5, 5, "a");
        receive(0x140, 7, 5, "c");
        receive(0x120, 8, 5, "d"); // relayed after c but with a lower relay seq
        receive(0x150, 6, 5, "b");

        for (String text : new String[] {"a", "b", "c", "d"}) {
            YYMessage m = mEvents.poll(5, TimeUnit.SECONDS);
            assertNotNull(text, m);
            assertEquals(text, new String(m.content));
        }
    }

    @Test
    public void sentMessageIsReportedByItsAck() throws Exception {

        // sendAck 85 is the peer's; 1 and 2 are the server's refusals, 0 its receipt
        int[][] cases = {{0x100, 85}, {0x203, 1}, {0x304, 2}, {0x405, 0}};
        MSG_FAILED_REASON[] reasons = {MSG_FAILED_REASON.MSG_DONE_PEER_RECEIVED,
                MSG_FAILED_REASON.MSG_REJECT_NOT_FRIEND, MSG_FAILED_REASON.MSG_REJECT_BLACKLIST,
                MSG_FAILED_REASON.MSG_DONE_SERVER_RECEIVED};
        // Each round sends one message and feeds back its ack before the next, so the queue holds
        // only that round's event.
        for (int i = 0; i < cases.length; i++) {
            YYMessage msg = YYMessage.getInstance("");
            msg.id = cases[i][0];
            msg.chatId = ChatUtils.genChatIdByUid(PEER);
            msg.uid = ME; // the client sets its own uid (YYMobileClientImpl.send1v1Message)
            msg.content = ("hi" + i).getBytes();
            // sendWithSeq returns the message id, which becomes the packet's m_uSeqId, checked
            // just below.
            assertEquals(msg.id, mMsgManager.sendWithSeq(msg));

            PCS_MultiRouteChatMsg out = new PCS_MultiRouteChatMsg();
            out.unmarshall(body(sent(3360)));
            // The packet is addressed to the peer's uid, taken from chatId, and m_uClientGuid
            // carries the sender's own uid.
            assertEquals(PEER, out.uid);
            assertEquals(cases[i][0], out.m_uSeqId);
            assertEquals(ME, out.m_uClientGuid);
            ImTextChatX x = new ImTextChatX();
            // The inner payload is little-endian, so it is read with that byte order.
            x.unmarshall(ByteBuffer.wrap(out.text).order(ByteOrder.LITTLE_ENDIAN));
            assertEquals("me", x.sender);
            assertArrayEquals(msg.content, x.m_strMsg);

            PCS_MultiRouteChatMsgRes ack = new PCS_MultiRouteChatMsgRes();
            ack.uid = PEER;
            ack.m_uSeqId = out.m_uSeqId;
            ack.sendAck = (byte) cases[i][1];
            // The ack answers by seq id, which is how MsgManager matches it to the pending
            // message.
            mHandlers.get(3616).onData(3616, IProtoHelper.protoToByteBuffer(3616, ack), true);
            YYMessage done = mEvents.poll(5, TimeUnit.SECONDS);
            assertNotNull(done);
            assertEquals(reasons[i].longValue(), done.reason);
        }
    }

    /**
     * Builds a chat payload from the peer (seq1v1 is the peer's sequence and base its baseSeq),
     * wraps it in a relay packet with relay seq seqId, and hands it to the URI 3360 handler as
     * though it came from the link.
     */
    private void receive(int seqId, int seq1v1, int base, String text) {
        ImTextChatX x = new ImTextChatX();
        x.version = 1;
        x.sender = "peer";
        x.seq = seq1v1;
        x.baseSeq = base;
        x.m_strMsg = text.getBytes();
        // The buffer is allocated at exactly size(), so array() below is the whole payload with no
        // trailing bytes.
        ByteBuffer xb = ByteBuffer.allocate(x.size()).order(ByteOrder.LITTLE_ENDIAN);
        x.marshall(xb);
        PCS_MultiRouteChatMsg msg = new PCS_MultiRouteChatMsg();
        msg.uid = PEER; // the relay puts the sender's uid here
        msg.m_uSeqId = seqId;
        msg.m_uSendTime = 1000;
        msg.text = xb.array();
        msg.m_uClientGuid = PEER;
        mHandlers.get(3360).onData(3360, IProtoHelper.protoToByteBuffer(3360, msg), true);
    }

    /**
     * Each packet taken is consumed. Packets of other URIs are thrown away, and the test fails if
     * no packet arrives within 5 s of any single poll.
     */
    private ByteBuffer sent(int uri) throws InterruptedException {
        while (true) {
            ByteBuffer b = mSent.poll(5, TimeUnit.SECONDS);
            assertNotNull("no packet " + uri, b);
            if (IProtoHelper.peekUri(b) == uri) {
                return b;
            }
        }
    }

    private static ByteBuffer body(ByteBuffer packet) {
        // This moves the same buffer's position past the header rather than copying it, so the
        // packet cannot be read from its start afterwards.
        IProtoHelper.skipHeader(packet);
        return packet;
    }
}
