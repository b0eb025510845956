/*
 * Turns incoming one-to-one chat data into inbound YYMessage objects. There are two sources: live
 * URI 3360 packets through onData, and offline records through processOfflinIMText. The live path
 * acks each packet, decodes the embedded ImTextChatX payload and drops repeats through a
 * DuplicateCleaner before filling the message. Depending on bOrder, each message goes straight to
 * the 1v1 listener or is queued in One2OneMsgCache. Every hand-off, mode change and flush holds
 * the cache object's lock, so they never interleave.
 */
package com.yy.sdk.module.msg;

import android.content.Context;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.offline.OfflineWrapDispatcher;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.DuplicateCleaner;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.protocol.imchat.ImTextChatX;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsg;
import com.yy.sdk.protocol.imchat.PCS_MultiRouteChatMsgRes;
import com.yy.sdk.protocol.offline.OfflineMsgRec;
import com.yy.sdk.util.ChatUtils;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class One2OneMsgReader extends MsgReader {
    private YYConfig mConfig;
    private One2OneMsgCache mMsgCache;
    private OfflineWrapDispatcher mOfflineWrapDispatcher;
    private MsgManager.On1v1MessageListener m1v1MessageListener;
    /**
     * False by default, which means messages are held in mMsgCache until a flush; true hands each
     * one to the listener at once. After construction it is read and written only under the
     * mMsgCache lock.
     */
    private boolean bOrder = false;
    /**
     * Keeps separate duplicate checks for key 3360 (live packets) and key 180 (offline records),
     * each keyed on sequence id and uid.
     */
    private DuplicateCleaner mDuplicateCleaner;

    public One2OneMsgReader(Context context, DataSource ds, OfflineWrapDispatcher offlineWrapDispatcher, YYConfig config, MsgManager msgManager, MsgManager.On1v1MessageListener mc) {
        this.mContext = context;
        this.mDataSource = ds;
        this.mOfflineWrapDispatcher = offlineWrapDispatcher;
        this.mConfig = config;
        this.mMsgManager = msgManager;
        this.m1v1MessageListener = mc;
        this.mMsgCache = new One2OneMsgCache(context, config, msgManager, mc);
        // Registering on both the data source and the offline wrap dispatcher lets URI 3360
        // packets from either route reach onData.
        this.mDataSource.regUriHandler(3360, this);
        this.mOfflineWrapDispatcher.regUriHandler(3360, this);
        this.mDuplicateCleaner = new DuplicateCleaner();
        this.mDuplicateCleaner.addDuplicateCheck(3360, 100);
        this.mDuplicateCleaner.addDuplicateCheck(180, 100);
    }

    /**
     * Removes both duplicate checks and re-adds them with the same argument the constructor uses,
     * so both checks start over as they did after construction.
     */
    public void reset() {
        this.mDuplicateCleaner.removeDuplicateCheck(3360);
        this.mDuplicateCleaner.removeDuplicateCheck(180);
        this.mDuplicateCleaner.addDuplicateCheck(3360, 100);
        this.mDuplicateCleaner.addDuplicateCheck(180, 100);
    }

    private void handleMultiRouteChatMsg(PCS_MultiRouteChatMsg msg) {
        // Packets whose uid equals the local user's uid are ignored entirely: no ack and no
        // message.
        if (msg.uid != this.mConfig.uid()) {
            PCS_MultiRouteChatMsgRes res = new PCS_MultiRouteChatMsgRes();
            res.uid = (int) msg.m_uClientGuid;
            res.m_uSeqId = msg.m_uSeqId;
            res.appId = this.mConfig.appId();
            // The ack byte is the low 8 bits of the sequence id, so seq 0x1234 gives 0x34. Low
            // bytes 0, 1 and 2 are replaced by 85 below, so the sent ack never takes those three
            // values.
            res.sendAck = (byte) (msg.m_uSeqId & 255);
            Log.verbose("lorlator-msg", this, res.toString());
            if (res.sendAck == 0 || res.sendAck == 1 || res.sendAck == 2) {
                Log.verbose("lorlator-msg", this, res.toString());
                res.sendAck = 85;
            }
            // The ack goes out before the payload is checked, so a packet with null or unparsable
            // text is still acknowledged.
            this.mDataSource.send(IProtoHelper.protoToByteBuffer(3616, res));
            if (msg.text == null) {
                Log.e("lorlator-group", "handleMultiRouteChatMsg return for msg.text is null.");
                return;
            }
            ImTextChatX x = new ImTextChatX();
            ByteBuffer xbuf = ByteBuffer.wrap(msg.text);
            // The embedded payload is little-endian like the outer packet. If it fails to parse,
            // the message is dropped after the stack trace is printed.
            xbuf.order(ByteOrder.LITTLE_ENDIAN);
            try {
                x.unmarshall(xbuf);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
                return;
            }
            Log.v("lorlator-group", x.toString());
            // Missed-call messages bypass the duplicate check
            if (YYMessage.typeOfMessage(new String(x.m_strMsg)) == 7 || !this.mDuplicateCleaner.isDuplicateMsg(3360, msg.m_uSeqId, msg.uid)) {
                long chatId = ChatUtils.genChatIdByUid(msg.uid);
                YYMessage yyMsg = YYMessage.getInstanceAndValidate("");
                if (yyMsg == null) {
                    Log.e("lorlator-msg", "One2OneMsgReader.handleMultiRouteChatMsg parse failed:" + x.m_strMsg);
                    return;
                }
                // The message uid and the chat id are both built from msg.uid.
                yyMsg.uid = msg.uid;
                yyMsg.chatId = chatId;
                yyMsg.seq = msg.m_uSeqId;
                // Direction 1 is DIR_INBOUND and status 8 is STATUS_UNREADED.
                yyMsg.direction = 1;
                yyMsg.status = 8;
                yyMsg.content = x.m_strMsg;
                yyMsg.version = x.version;
                yyMsg.seq_1v1 = x.seq;
                yyMsg.baseseq_1v1 = x.baseSeq;
                yyMsg.sender = x.sender;
                yyMsg.time = Utils.severTs2LocalTs(msg.m_uSendTime);
                yyMsg.reason = YYMobileSDK.MSG_FAILED_REASON.MSG_DONE.longValue();
                // The lock makes the bOrder check and the delivery atomic with respect to
                // ensure1v1MessageOrder. Without it, a message could be queued after the mode
                // switched to direct delivery and the cache was flushed.
                synchronized (this.mMsgCache) {
                    if (this.bOrder) {
                        this.m1v1MessageListener.on1v1MessageEvent(yyMsg, YYMobileSDK.MSG_FAILED_REASON.MSG_DONE.longValue());
                    } else {
                        this.mMsgCache.queueMessage(yyMsg);
                    }
                }
                return;
            }
            // Masking with 0xffffffffL logs the ids as unsigned, so uid -1 prints as 4294967295.
            Log.v("lorlator-msg", "handleMultiRouteChatMsg return for seq is duplicate. seqId:" + (msg.m_uSeqId & 0xffffffffL) + ", uid:" + (msg.uid & 0xffffffffL));
        }
    }

    @Override
    public void onData(int uri, ByteBuffer data, boolean hasHead) {
        // The byte order is set before the header is skipped and before unmarshalling. The
        // position moves past the header only when hasHead is set.
        data.order(ByteOrder.LITTLE_ENDIAN);
        if (hasHead) {
            IProtoHelper.skipHeader(data);
        }
        // Any other URI is ignored. An unmarshall error is printed and the packet is dropped
        // without an ack.
        if (uri == 3360) {
            PCS_MultiRouteChatMsg msg = new PCS_MultiRouteChatMsg();
            try {
                if (uri == 3360) {
                    msg.unmarshall(data);
                }
                handleMultiRouteChatMsg(msg);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same decode, duplicate check and delivery as the live path, with three differences:
     * no ack, duplicate key 180 and reason MSG_DONE_OFFLINE. A null record or null text is logged
     * and ignored.
     */
    public void processOfflinIMText(OfflineMsgRec msg) {
        if (msg == null || msg.text == null) {
            Log.e("lorlator-msg", "processIMText null msg");
            return;
        }
        ImTextChatX x = new ImTextChatX();
        ByteBuffer xbuf = ByteBuffer.wrap(msg.text);
        xbuf.order(ByteOrder.LITTLE_ENDIAN);
        try {
            x.unmarshall(xbuf);
            Log.v("lorlator-msg", x.toString());
            if (YYMessage.typeOfMessage(new String(x.m_strMsg)) == 7 || !this.mDuplicateCleaner.isDuplicateMsg(180, msg.m_uSeqId, msg.uid)) {
                long chatId = ChatUtils.genChatIdByUid(msg.uid);
                YYMessage yyMsg = YYMessage.getInstanceAndValidate("");
                if (yyMsg == null) {
                    Log.e("lorlator-msg", "One2OneMsgReader.processOfflinIMText parse fail:" + x.m_strMsg);
                    return;
                }
                yyMsg.uid = msg.uid;
                yyMsg.chatId = chatId;
                yyMsg.seq = msg.m_uSeqId;
                yyMsg.direction = 1;
                yyMsg.status = 8;
                yyMsg.content = x.m_strMsg;
                yyMsg.version = x.version;
                yyMsg.seq_1v1 = x.seq;
                yyMsg.baseseq_1v1 = x.baseSeq;
                yyMsg.sender = x.sender;
                yyMsg.time = Utils.severTs2LocalTs(msg.m_uSendTime);
                yyMsg.reason = YYMobileSDK.MSG_FAILED_REASON.MSG_DONE_OFFLINE.longValue();
                synchronized (this.mMsgCache) {
                    if (this.bOrder) {
                        this.m1v1MessageListener.on1v1MessageEvent(yyMsg, YYMobileSDK.MSG_FAILED_REASON.MSG_DONE_OFFLINE.longValue());
                    } else {
                        this.mMsgCache.queueMessage(yyMsg);
                    }
                }
                return;
            }
            // Unlike the live path, the ids are logged as signed ints.
            Log.v("lorlator-group", "processIMText return for seq is duplicate, seqId:" + msg.m_uSeqId + ", uid:" + msg.uid);
        } catch (InvalidProtocolData e) {
            Log.e("lorlator-msg", "processIMText parse failed:", e);
        }
    }

    /**
     * A mode change flushes the cache, so messages queued under the old mode are released. Passing
     * the current value again does nothing.
     */
    public void ensure1v1MessageOrder(boolean order) {
        synchronized (this.mMsgCache) {
            Log.info("lorlator-msg", this, "ensure1v1MessageOrder, order = " + order + ", bOrder = " + this.bOrder);
            if (order != this.bOrder) {
                this.bOrder = order;
                this.mMsgCache.flush();
            }
        }
    }

    /**
     * Takes the same lock as delivery, so a flush never runs in the middle of a queueMessage call.
     */
    public void flush() {
        synchronized (this.mMsgCache) {
            this.mMsgCache.flush();
        }
    }
}
