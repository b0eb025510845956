/*
 * Builds a LinkdManager whose send only queues the packet, and wires a TransparentTrasmitter to
 * it. A monitor turns each callback into a string, and packets are fed in through onData as if
 * linkd had sent them. One test delivers a forwarded message twice and checks that it reaches the
 * monitor once and is acked to the sender. The other sends a message and completes it with a
 * forged server ack matched by sequence id.
 */
package com.yy.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.yy.sdk.config.YYConfig;
import com.yy.sdk.lbs.LbsManager;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.call.PTransparentMsg;
import com.yy.sdk.proto.call.PTransparentMsgAck;
import com.yy.sdk.proto.linkd.CForwardInfo;
import com.yy.sdk.proto.linkd.PCS_ForwardToUser;
import com.yy.sdk.proto.linkd.PCS_ForwardToUserAck;
import com.yy.sdk.sleep.ScreenMonitor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Transparent messages through linkd's dispatch; what linkd would send is recorded instead. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // several tests in one process: a plain host, not LikeAPP
public class TransparentTrasmitterTest {
    /**
     * Each packet LinkdManager would have sent, in order.
     */
    private final BlockingQueue<ByteBuffer> mSent = new LinkedBlockingQueue<ByteBuffer>();
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
    private LinkdManager mLinkd;
    private TransparentTrasmitter mTrasmitter;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        YYConfig config = new YYConfig(ctx);
        // Uid 100 and name "me" are this client's identity; the second test expects them back in
        // the request and its ack.
        config.userData().uid = 100;
        config.userData().name = "me";
        SDKState state = new SDKState();
        mLinkd = new LinkdManager(ctx, config, new LbsManager(ctx, config, state),
                new ScreenMonitor(ctx), state) {
            @Override
            public boolean send(ByteBuffer data) {
                mSent.add(data);
                return true;
            }
        };
        mTrasmitter = new TransparentTrasmitter(config, mLinkd, new YYClient.TransparentTrasmitterMonitor() {
            public void onTransmitMessageRes(int msgId, int res) {
                mEvents.add("res " + msgId + " " + res);
            }

            public void onRecvTransmitMessage(String from, String msg) {
                mEvents.add("recv " + from + " " + msg);
            }
        });
    }

    @Test
    public void receivedMessageIsDeliveredOnceAndAcked() throws Exception {
        PTransparentMsg msg = new PTransparentMsg();
        msg.mSrcUid = 200;
        msg.mMsgId = 77;
        msg.mTransparentMsg = "hello";
        // a relay may leave the receiver's name empty
        ByteBuffer packet = forward("peer", "", 10696, msg);
        mLinkd.onData(512292, packet, true);
        // The first onData moved the position; rewind sets it back to 0 so the same bytes arrive
        // again.
        packet.rewind();
        mLinkd.onData(512292, packet, true); // a resend
        assertEquals("recv peer hello", mEvents.poll(5, TimeUnit.SECONDS));
        // A second delivery within 200 ms would mean the duplicate got through.
        assertNull(mEvents.poll(200, TimeUnit.MILLISECONDS));

        PCS_ForwardToUser ack = new PCS_ForwardToUser();
        ack.unmarshall(body(mSent.poll(5, TimeUnit.SECONDS)));
        assertEquals(10952, ack.uOUri);
        // The ack is addressed to the incoming sender name, not to the empty receiver name.
        assertEquals("peer", ack.forwardInfo.toName);
        PTransparentMsgAck inner = new PTransparentMsgAck();
        inner.unmarshall(ByteBuffer.wrap(ack.packetData).order(ByteOrder.LITTLE_ENDIAN));
        assertEquals(77, inner.mMsgId);
    }

    @Test
    public void sentMessageCompletesWithTheServersAck() throws Exception {
        int msgId = mTrasmitter.transparentMsg("peer", "hi");
        ByteBuffer sent = mSent.poll(5, TimeUnit.SECONDS);
        assertNotNull(sent);
        PCS_ForwardToUser req = new PCS_ForwardToUser();
        req.unmarshall(body(sent));
        assertEquals(10696, req.uOUri);
        assertEquals("me", req.forwardInfo.senderName);
        assertEquals("peer", req.forwardInfo.toName);

        PCS_ForwardToUserAck ack = new PCS_ForwardToUserAck();
        ack.senderUid = 100;
        // Copying the request's seqId is what ties this ack to the pending message; senderUid is
        // this client's uid, 100.
        ack.seqId = req.forwardInfo.seqId;
        ack.resCode = PCS_ForwardToUserAck.FWD_RES_USER_OFFLINE;
        mLinkd.onData(512804, IProtoHelper.protoToByteBuffer(512804, ack), true);
        // The monitor gets the id that transparentMsg returned and result 1 for the offline code.
        assertEquals("res " + msgId + " 1", mEvents.poll(5, TimeUnit.SECONDS));
    }

    private static ByteBuffer forward(String from, String to, int innerUri, PTransparentMsg msg) {
        // Sized by msg.size(), so the backing array is exactly the marshalled message and can be
        // used whole as packetData.
        ByteBuffer inner = ByteBuffer.allocate(msg.size()).order(ByteOrder.LITTLE_ENDIAN);
        msg.marshall(inner);
        PCS_ForwardToUser f = new PCS_ForwardToUser();
        f.forwardInfo = new CForwardInfo();
        f.forwardInfo.flag = 0x11;
        f.forwardInfo.senderUid = msg.mSrcUid;
        f.forwardInfo.senderName = from;
        f.forwardInfo.toName = to;
        f.uOUri = innerUri;
        f.packetData = inner.array();
        return IProtoHelper.protoToByteBuffer(512292, f);
    }

    private static ByteBuffer body(ByteBuffer packet) {
        // Moves the position past the header so that unmarshall starts at the body; the same
        // buffer is returned.
        IProtoHelper.skipHeader(packet);
        return packet;
    }
}
