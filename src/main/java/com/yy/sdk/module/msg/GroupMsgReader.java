/*
 * Receives group chat packets from the data source, decodes them and passes them to a per-group
 * cache. It also builds the outgoing group chat requests. Incoming packets enter through onData,
 * which skips any header, decodes by uri and routes to one handler. Live group messages are
 * unwrapped into YYMessage objects and acknowledged when the server asks for it. Missed-message
 * replies are screened for repeated seqIds before they reach the cache. The cache gets a reference
 * to this reader at construction, and every outgoing request is serialized with IProtoHelper and
 * sent through the same data source.
 */
package com.yy.sdk.module.msg;

import android.content.Context;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.module.group.GroupManager;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.offline.OfflineWrapDispatcher;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.DuplicateCleaner;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.protocol.groupchat.PCS_GetGroupChatOfflineMessage;
import com.yy.sdk.protocol.groupchat.PCS_GetGroupChatOfflineMessageRes;
import com.yy.sdk.protocol.groupchat.PCS_GetMissedGroupChatMessage;
import com.yy.sdk.protocol.groupchat.PCS_GetMissedGroupChatMessageRes;
import com.yy.sdk.protocol.groupchat.PCS_GroupChatMessageAck;
import com.yy.sdk.protocol.groupchat.PCS_UpdateGroupChatMessageLastTime;
import com.yy.sdk.protocol.groupchat.PCS_UpdateGroupChatMessageLastTimeRes;
import com.yy.sdk.protocol.groupchat.PSS_GroupChatMessageFromServer;
import com.yy.sdk.protocol.imchat.ImTextChatX;
import com.yy.sdk.util.ChatUtils;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GroupMsgReader extends MsgReader {

    /**
     * Also delivers offline-wrapped packets; the constructor registers this reader with it for uri
     * 518019, so stored group messages take the same decode path as live ones.
     */
    private OfflineWrapDispatcher mOfflineWrapDispatcher;

    private DataSource mDataSource;
    private GroupManager mGroupManager;

    private GroupMsgCache mGroupMsgCache;
    /**
     * Keyed by uri: before a reply reaches the cache, its handler asks whether that reply's seqId
     * was already seen.
     */
    private DuplicateCleaner mDuplicateCleaner;
    private YYConfig mConfig;

    public GroupMsgReader(Context context, DataSource dataSource, OfflineWrapDispatcher offlineWrapDispatcher, YYConfig config, GroupManager groupMgr, MsgManager msgManager) {
        mContext = context;
        mDataSource = dataSource;
        mOfflineWrapDispatcher = offlineWrapDispatcher;
        mConfig = config;
        mGroupManager = groupMgr;
        mMsgManager = msgManager;

        // The cache is created before any uri handler is registered, because every handler path
        // ends in a call on it.
        mGroupMsgCache = new GroupMsgCache(this, mContext, mConfig);
        IModifyGroupMsgLastTimeListener l = new IModifyGroupMsgLastTimeListener() {
            @Override
            public void onModifyGroupMsgLastTime(long gid, long lasttime) {
                mGroupMsgCache.onModifyGroupMsgLastTime(gid, lasttime);
            }
        };
        // Only these three uris reach onData from the data source; any other uri is never
        // delivered to this reader.
        mDataSource.regUriHandler(518019, this);
        mDataSource.regUriHandler(519811, this);
        mDataSource.regUriHandler(518531, this);
        mOfflineWrapDispatcher.regUriHandler(518019, this);

        mDuplicateCleaner = new DuplicateCleaner();
        mDuplicateCleaner.addDuplicateCheck(519811, 100);
        mDuplicateCleaner.addDuplicateCheck(518531, 100);
    }

    /**
     * The two duplicate checks are removed and then re-added with the same settings as in the
     * constructor, and only after that is the cache reset.
     */
    public void reset() {
        Log.d("lorlator-msg", "GroupMsgCache reset.");
        mDuplicateCleaner.removeDuplicateCheck(519811);
        mDuplicateCleaner.removeDuplicateCheck(518531);
        mDuplicateCleaner.addDuplicateCheck(519811, 100);
        mDuplicateCleaner.addDuplicateCheck(518531, 100);
        mGroupMsgCache.reset();
    }

    /**
     * Messages with a null strText are ignored. A type above 5, or a body that fails to
     * unmarshall, returns before any ack is sent, so the server gets an ack only for a message
     * that decoded.
     */
    private void handleGroupMessage(PSS_GroupChatMessageFromServer res) {
        Log.v("lorlator-msg", "GroupMsgReader handleGroupMessage sid:" + (res.sid & 0xFFFFFFFFL) + ", timestamp:" + (res.timestamp & 0xFFFFFFFFL));

        // The group record is ensured before any check, so it exists even if the message is later
        // dropped for its type or body.
        mGroupManager.ensureGroupExist(res.sid, res.timestamp);
        
        byte[] strMsg = null;
        // These defaults stay in place for type 5, which has no ImTextChatX wrapper to supply a
        // version or a sender.
        int version = 1;
        String sender = null;
        if (res.strText != null) {
            if (res.msgType > 5) {
                Log.e("lorlator-group", "GroupMsgReader handleGroupMessage return for msgtype(" + (int) res.msgType + ") unknown.");
                return;
            }

            // type 5 carries a raw signal message, other types are wrapped in ImTextChatX
            boolean isSignalMsg = false;
            if (res.msgType == 5) {
                isSignalMsg = true;
                strMsg = res.strText;
            } else {
                ImTextChatX x = new ImTextChatX();
                try {
                    ByteBuffer buf = ByteBuffer.wrap(res.strText);
                    // The wrapper is decoded little-endian, the same byte order onData sets on the
                    // outer packet.
                    buf.order(ByteOrder.LITTLE_ENDIAN);
                    x.unmarshall(buf);
                    Log.v("lorlator-group", x.toString());
                    strMsg = x.m_strMsg;
                    version = x.version;
                    sender = x.sender;
                } catch (InvalidProtocolData e) {
                    e.printStackTrace();
                    return;
                }
            }

            if (res.flag == 1) {
                /** if flag = 1 than ack must be sent back to server.*/
                PCS_GroupChatMessageAck ack = new PCS_GroupChatMessageAck();
                // The ack copies sid, timestamp and sendTime from the message, so it names exactly
                // which message is being acknowledged.
                ack.sid = res.sid;
                ack.timestamp = res.timestamp;
                ack.sendTime = res.sendTime;
                sendGroupChatMessageAck(ack);
            }
            try {
                // Packs sid and timestamp into one long chat id; requestGetMissedMessage splits it
                // back into the two parts with the matching ChatUtils getters.
                long chatId = ChatUtils.genChatIdBySidTimestamp(res.sid, res.timestamp);
                YYMessage message = YYMessage.getInstanceAndValidate("");
                if (message == null) {
                    Log.e("lorlator-msg", "GroupMsgReader.handleGroupMessage parse fail:" + strMsg);
                } else {
                    if (res.msgType == 5) {
                        message.setSignalMsg(true);
                    }
                    message.uid = res.sender;
                    message.chatId = chatId;
                    message.direction = 1;
                    message.status = 8;
                    message.content = strMsg;
                    message.version = version;
                    message.sender = sender;
                    message.time = res.sendTime;
                    message.groupPreTime = res.preTime;
                    message.groupFlag = res.flag;
                    // The int cast keeps only the low 32 bits of the millisecond clock, so this
                    // value can wrap, and two messages handled in the same millisecond get the
                    // same seq.
                    message.seq = (int) System.currentTimeMillis(); // groupchat have no seq
                    // Messages whose sender equals this account's uid are built but never added to
                    // the cache as incoming.
                    if (res.sender != mConfig.uid())
                        mGroupMsgCache.addGroupMessage(message, chatId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleGetMissedGroupChatMessageRes(PCS_GetMissedGroupChatMessageRes res) {
        Log.v("lorlator-msg", "GroupMsgReader handleGetMissedGroupChatMessageRes sid:" + (res.sid & 0xFFFFFFFFL) + ", total:" + res.total + ", size:" + res.messages.size() + ", seq:" + res.seqId);
        // A reply whose seqId was already seen under 519811 is dropped before the group is ensured
        // or the cache is touched.
        if (mDuplicateCleaner.isDuplicateMsg(519811, res.seqId)) {
            Log.v("lorlator-group", "handleGetMissedGroupChatMessage return for seq is duplicate. seqId:" + res.seqId);
            return;
        }
        mGroupManager.ensureGroupExist(res.sid, res.timestamp);

        mGroupMsgCache.handleGetMissedGroupChatMessageRes(res);
    }

    /**
     * Same flow as the missed-message handler, but the duplicate check is keyed by 519043; it is
     * public and is not reached from onData.
     */
    public void handleGetGroupChatOfflineMessageRes(PCS_GetGroupChatOfflineMessageRes res) {
        Log.v("lorlator-msg", "GroupMsgReader handleGetGroupChatOfflineMessageRes sid:" + (res.sid & 0xFFFFFFFFL) + ", total:" + res.total + ", size:" + res.messages.size() + ", seqId:" + (res.seqId & 0xFFFFFFFFL));
        if (mDuplicateCleaner.isDuplicateMsg(519043, res.seqId)) {
            Log.v("lorlator-group", "handleGetGroupChatOfflineMessageRes return for seq is duplicate. seqId:" + res.seqId);
            return;
        }
        mGroupManager.ensureGroupExist(res.sid, res.timestamp);

        mGroupMsgCache.handleGetGroupChatOfflineMessageRes(res);
    }

    /**
     * The reply is only logged; nothing from its body is used.
     */
    private void handleUpdateGroupChatMessageLastTimeRes(PCS_UpdateGroupChatMessageLastTimeRes res) {
        Log.v("lorlator-msg", "GroupMsgReader handlePCS_UpdateGroupChatMessageLastTimeRes sid:" + res.sid);

    }

    @Override
    public void onData(int uri, ByteBuffer data, boolean hasHead) {
        Log.v("lorlator-msg", "GroupMsgReader onData uri:" + uri + ", hasHead:" + hasHead);
        // The byte order is set before the header is skipped, so the header and the body are both
        // read little-endian.
        data.order(ByteOrder.LITTLE_ENDIAN);
        if (hasHead)
            IProtoHelper.skipHeader(data);
        // Each branch builds the matching response type and hands it to its handler; an unmarshall
        // error is logged, and that packet is dropped without reaching a handler.
        if (uri == 518019) {
            PSS_GroupChatMessageFromServer res = new PSS_GroupChatMessageFromServer();
            try {
                if (uri == 518019)
                    res.unmarshall(data);
                handleGroupMessage(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 519811) {
            PCS_GetMissedGroupChatMessageRes res = new PCS_GetMissedGroupChatMessageRes();
            try {
                if (uri == 519811)
                    res.unmarshall(data);
                handleGetMissedGroupChatMessageRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 518531) {
            PCS_UpdateGroupChatMessageLastTimeRes res = new PCS_UpdateGroupChatMessageLastTimeRes();
            try {
                if (uri == 518531)
                    res.unmarshall(data);
                handleUpdateGroupChatMessageLastTimeRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a chat id built from sid 7 and timestamp 3, the request carries sid 7, timestamp 3, the
     * caller's time window and maxCount. It is sent as uri 519555, and the caller's own seqId is
     * returned unchanged.
     */
    public int requestGetMissedMessage(long chatId, long time1, long time2, int seqId, short maxCount) {
        PCS_GetMissedGroupChatMessage msg = new PCS_GetMissedGroupChatMessage();
        msg.sid = ChatUtils.getSidFromChatId(chatId);
        msg.timestamp = ChatUtils.getTimeStampFromChatId(chatId);
        msg.seqId = seqId;
        msg.time1 = time1;
        msg.time2 = time2;
        msg.maxCount = maxCount;
        Log.v("lorlator-msg", "GroupMsgReader requestGetMissedMessage sid:" + (msg.sid & 0xFFFFFFFFL) + ", timestamp:" + msg.timestamp + " , time1:" + time1 + " , time2:" + time2 + " , seqId:" + seqId
                + " , maxCount:" + maxCount);
        mDataSource.send(IProtoHelper.protoToByteBuffer(519555, msg));
        return msg.seqId;
    }

    public void sendGroupChatMessageAck(PCS_GroupChatMessageAck ack) {
        Log.v("lorlator-msg", "GroupMsgReader sendGroupChatMessageAck sendtime:" + ack.sendTime);
        mDataSource.send(IProtoHelper.protoToByteBuffer(519299, ack));
    }

    /**
     * Sent with ensureSend and paired with 518531, the uri that onData routes to
     * handleUpdateGroupChatMessageLastTimeRes.
     */
    public void sendUpdateUpdateGroupChatMessageLastTime(PCS_UpdateGroupChatMessageLastTime msg) {
        Log.v("lorlator-msg", "GroupMsgReader sendUpdateUpdateGroupChatMessageLastTime sid:" + (msg.sid & 0xFFFFFFFFL) + ", lastTime:" + msg.lastTime);
        mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(518275, msg), 518531);
    }

    public void updateUpdateGroupChatMessageLastTime(long chatId) {
        Log.v("lorlator-msg", "GroupMsgReader updateUpdateGroupChatMessageLastTime chatId:" + chatId);
        // This reader only forwards the chat id; the cache decides what last time applies to it.
        mGroupMsgCache.updateUpdateGroupChatMessageLastTime(chatId);
    }

    /**
     * A callback that carries a group id and a new last time; the constructor builds one that
     * forwards straight to the cache.
     */
    public interface IModifyGroupMsgLastTimeListener {
        public void onModifyGroupMsgLastTime(long gid, long lasttime);
    }

    /**
     * Takes the raw sid and timestamp rather than a chat id, always asks for at most 150 messages,
     * and sends the request as uri 518787 without waiting for a reply here.
     */
    public void reRequestGroupOfflineMessage(int sid, int timestamp, int seqId, long lasttime) {
        PCS_GetGroupChatOfflineMessage groupReq = new PCS_GetGroupChatOfflineMessage();
        groupReq.sid = sid;
        groupReq.timestamp = timestamp;
        groupReq.seqId = seqId;
        groupReq.lastTime = lasttime;
        groupReq.maxCount = 150;
        mDataSource.send(IProtoHelper.protoToByteBuffer(518787, groupReq));
    }

    public void waitFetchGroupOfflineMsg() {
        mGroupMsgCache.waitFetchGroupOfflineMsg();
    }
    
    public void onMessageEvent(YYMessage msg, YYMobileSDK.MSG_DIRECTION dir, YYMobileSDK.MSG_FAILED_REASON reason) {
        // The group manager handles group message events; this reader only passes them through.
        mGroupManager.handleOnGroupMessage(msg, dir, reason);
    }
    
    public void removeMsgCache(long gid) {
        mGroupMsgCache.removeMsgCache(gid);
    }
}
