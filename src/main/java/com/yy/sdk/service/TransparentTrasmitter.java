/*
 * Sends short text messages to another user by wrapping them in forward-to-user packets through
 * linkd, and receives such messages from others. Each outgoing packet is queued together with its
 * bytes. A one-second task on the Daemon handler resends the packet on a fixed schedule until one
 * of three things happens: the server ack removes it by seqId, the peer's PTransparentMsgAck
 * removes it by msgId, or the timeout reports RES_CLIENT_SEND_TIMEOUT. Incoming messages are
 * deduplicated per sender uid in a bounded map of recent message ids, acked back, and then handed
 * to the monitor.
 */
package com.yy.sdk.service;

import com.yy.sdk.config.YYConfig;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.call.PTransparentMsg;
import com.yy.sdk.proto.call.PTransparentMsgAck;
import com.yy.sdk.proto.linkd.CForwardInfo;
import com.yy.sdk.proto.linkd.PCS_ForwardToUser;
import com.yy.sdk.proto.linkd.PCS_ForwardToUserAck;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class TransparentTrasmitter {
    private static String TAG = "lorlator-linkd";
    
    public static int RES_SUC = 0;
    public static int RES_SERVER_USER_OFFLINE = 1;           ///< 用户当前不在线
    public static int RES_SERVER_USER_NO_REGISTER = 2;       ///< 用户没有注册
    public static int RES_SERVER_QUERY_TIMEOUT = 3;          ///< 在server上查询用户状态超时
    public static int RES_CLIENT_SEND_TIMEOUT = 4;           ///< 客户端超时了还未收到回包
    
    /**
     * Caps on the sender map (100) and on each sender's remembered message ids (200), checked
     * before insertion, so each can exceed its cap by one.
     */
    private static final int MAX_RECV_MAP_USER_LIMIT = 100; 
    private static final int MAX_RECV_LINKEDLIST_LIMIT = 200; 
    /**
     * Period of the send-check task in milliseconds.
     */
    private static final int CHECK_INTERNAL = 1000;
    /**
     * Read and written only under this instance's lock, in startSendCheckTask and
     * stopSendCheckTask.
     */
    private boolean mCheckTaskRunning;
    /**
     * Inserts and evictions run under a lock on the map itself; mTrasmitterMsgQueue is guarded by
     * its own lock in the same way.
     */
    private Map<Integer, TrasmitterInfo> mTrasmitterInfoMap = new HashMap<Integer, TrasmitterInfo>();
    private LinkedList<TrasmitterMsgItem> mTrasmitterMsgQueue = new LinkedList<TrasmitterMsgItem>();
    
    public TransparentTrasmitter(YYConfig config, LinkdManager linkd, YYClient.TransparentTrasmitterMonitor monitor) {
        mConfig = config;
        mLinkd = linkd;
        mMonitor = monitor;
        // Both inbound URIs go to one handler, which dispatches on uri after skipping the protocol
        // header.
        mLinkd.regUriHandler(512292, mUriDataHandler);
        mLinkd.regUriHandler(512804, mUriDataHandler);
    }
    
    UriDataHandler mUriDataHandler = new UriDataHandler() {

        @Override
        public void onData(int uri, ByteBuffer in, boolean response) {
            IProtoHelper.skipHeader(in);
            if (uri == 512804)
                handleForwardToUserAck(in);
            else if (uri == 512292)
                handleForwardToUser(in);
        }
    };
    
    private void handleForwardToUserAck(ByteBuffer in) {
        PCS_ForwardToUserAck res = new PCS_ForwardToUserAck();
        try {
            res.unmarshall(in);
        } catch (InvalidProtocolData e) {
            e.printStackTrace();
            return;
        }
        in.rewind();
        // The server ack carries the seqId of our forward packet; passing -1 as msgid makes
        // removeSendMessage match on seqId alone, and the server's resCode is reported as is.
        int msgid = removeSendMessage(res.seqId, -1);
        Log.v(TAG, "TransparentTrasmitter handleForwardToUserAck msgid=" + msgid);
        if (msgid != -1)
            mMonitor.onTransmitMessageRes(msgid, res.resCode);
    }
    
    private void handleForwardToUser(ByteBuffer in) {
        Log.v(TAG, "TransparentTrasmitter handleForwardToUser");
        PCS_ForwardToUser res = new PCS_ForwardToUser();
        try {
            res.unmarshall(in);
        } catch (InvalidProtocolData e) {
            e.printStackTrace();
            return;
        }
        // Only payloads carrying 10696 (a message) or 10952 (a peer ack) are handled; anything
        // else leaves the buffer rewound and is dropped.
        if (res.packetData == null || (res.uOUri != 10696 && res.uOUri != 10952)) {
            in.rewind();
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(res.packetData);
        // Payload bytes are little-endian, matching how sendToLinkd marshals them.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        String senderName = res.forwardInfo.senderName;
        if (res.uOUri == 10952) {
            Log.v(TAG, "TransparentTrasmitter PTransparentMsgAck");
            PTransparentMsgAck resZ = new PTransparentMsgAck();
            try {
                resZ.unmarshall(bb);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
                return;
            }
            // A peer ack is matched by msgId, because its seqId belongs to the peer's own
            // sequence; if the server ack already removed the item, nothing is reported twice.
            int msgid = removeSendMessage(-1, resZ.mMsgId);
            if (msgid != -1)
                mMonitor.onTransmitMessageRes(msgid, RES_SUC);
        } else {
            Log.v(TAG, "TransparentTrasmitter PTransparentMsg");
            PTransparentMsg resZ = new PTransparentMsg();
            try {
                resZ.unmarshall(bb);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
                return;
            }
            // A null result means this msgId was already seen from this sender, so a repeat is
            // neither acked again nor delivered.
            String recMsg = handleTransparentMsg(resZ);
            if (recMsg != null) {
                transparentMsgAck(senderName, resZ.mMsgId);
                mMonitor.onRecvTransmitMessage(senderName, recMsg);
            }
        }
    }
    
    /**
     * Returns the message text the first time a (sender uid, msgId) pair is seen and null on a
     * repeat, recording the id and the receive time in the sender's entry.
     */
    private String handleTransparentMsg(PTransparentMsg res) {
        boolean isInMap = false;
        String s = null;
        // Truncating to int wraps, but the later int subtraction wraps the same way, so gaps stay
        // correct while the real difference is under about 24.8 days.
        int now = (int)System.currentTimeMillis();
        TrasmitterInfo info = mTrasmitterInfoMap.get(res.mSrcUid);
        if (info == null)
            info = new TrasmitterInfo();
        else
            isInMap = true;
        if (info.mLinkedList == null)
            info.mLinkedList = new LinkedList<Integer>();
        
        if (!info.mLinkedList.contains(res.mMsgId)) {
            // When the list holds 201 ids, the oldest is dropped before adding; at 200 nothing is
            // dropped. Either way the list ends with at most 201 ids.
            if (info.mLinkedList.size() > MAX_RECV_LINKEDLIST_LIMIT)
                info.mLinkedList.removeFirst();
            info.mLinkedList.add(res.mMsgId);
            synchronized(mTrasmitterInfoMap) {
                LinkedList<Integer> toDelKeys = new LinkedList<Integer>();
                // Eviction runs only when the sender is new and the map already holds more than
                // 100 entries, so the map never exceeds 101.
                if (!isInMap && mTrasmitterInfoMap.size() > MAX_RECV_MAP_USER_LIMIT) {
                    Integer maxDiff = 0;
                    Integer key = 0;
                    Set<Integer> keys = mTrasmitterInfoMap.keySet();
                    for (Integer one : keys) {
                        TrasmitterInfo keyinfo = mTrasmitterInfoMap.get(one);
                        int tempDiff = now - keyinfo.mLastRecTs;
                        // 24*3600*1000 is 86,400,000 ms, or one day. A negative gap means the
                        // clock moved backwards, and such entries are evicted too.
                        if (tempDiff < 0 || tempDiff > 24*3600*1000) {
                            // 大于1天没有来信 或者部分手机系统时间可能被修改过
                            toDelKeys.add(one);
                        } else {
                            if (tempDiff > maxDiff) {
                                maxDiff = tempDiff;
                                key = one;
                            }
                        }
                    }
                    // When no entry is stale, the sender silent the longest is evicted; with gaps
                    // of 5 s, 40 s and 2 s, the 40 s sender goes.
                    if (toDelKeys.size() == 0) {
                        toDelKeys.add(key);
                    }
                    
                    while (toDelKeys.size() > 0) {
                        Integer first = toDelKeys.removeFirst();
                        mTrasmitterInfoMap.remove(first);
                    }
                }
                // Only a first-seen message refreshes the sender's timestamp; repeats return
                // before reaching this point.
                info.mLastRecTs = now; 
                mTrasmitterInfoMap.put(res.mSrcUid, info);
            }
            s = res.mTransparentMsg;
        }
        return s;
    }
    
    int mLastTransparentMsgId;
    YYConfig mConfig;
    LinkdManager mLinkd;
    YYClient.TransparentTrasmitterMonitor mMonitor;
    
    private int nextSeq() {
        return mConfig.nextSeq();
    }
    
    private void transparentMsgAck(String userId, int msgId) {
        Log.v(TAG, "transparentMsgAck");
        int seqId = nextSeq();
        PTransparentMsgAck req = new PTransparentMsgAck();
        req.mMsgId = msgId;
        // The ack is sent once as its own forward packet with inner URI 10952 and is never queued
        // for resending.
        sendToLinkd(10952, req, seqId, userId);
    }
    
    public int transparentMsg(String userId, String msg) {
        Log.v(TAG, "transparentMsg userId=" + userId + ", msg=" + msg);
        
        int seqId = nextSeq();
        PTransparentMsg req = new PTransparentMsg();
        // The receiver deduplicates on this uid together with mMsgId.
        req.mSrcUid = mConfig.uid();
        req.mMsgId = genTransparentMsgId();
        req.mTransparentMsg = msg;
        ByteBuffer bb = sendToLinkd(10696, req, seqId, userId);
        TrasmitterMsgItem item = new TrasmitterMsgItem();
        item.msg = bb;
        item.seqId = seqId;
        item.msgId = req.mMsgId;
        item.startTS = System.currentTimeMillis();
        item.timeout = SDKTimeouts.IP_READ_TIMEOUT;
        item.resendCount = 3;
        // Resends are spaced by timeout/resendCount. With a 9000 ms timeout, the message resends
        // after about 3000 and 6000 ms and times out after 9000 ms, because at 9000 ms the timeout
        // check wins over a third resend; timing also depends on the one-second check period.
        item.nextTS = item.startTS + (item.timeout/item.resendCount);
        synchronized(mTrasmitterMsgQueue) {
            mTrasmitterMsgQueue.add(item);
        }
        startSendCheckTask();
        // Callers match this id against the ids in later monitor callbacks.
        return req.mMsgId;
    }
    
    /**
     * Marshals msg little-endian into a buffer of exactly msg.size() bytes, places those bytes
     * inside a PCS_ForwardToUser addressed to userId, sends the packet and returns it, so the
     * caller can resend the identical bytes later.
     */
    public ByteBuffer sendToLinkd(int uri, Marshallable msg, int seqId, String userId) {
        int msgSize = msg.size();
        PCS_ForwardToUser req = new PCS_ForwardToUser();
        // 获取消息的二进制表示
        ByteBuffer bb = ByteBuffer.allocate(msgSize);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb = msg.marshall(bb);
        bb.rewind();
        req.packetData = bb.array();
        CForwardInfo info = new CForwardInfo();
        info.SetUpType(1);
        info.SetForwardType(1);
        info.senderUid = mConfig.uid();
        info.senderName = mConfig.name();
        info.toName = userId;
        info.appId = mConfig.appId();
        info.seqId = seqId;
        Log.v(TAG, "sendToLinkd userId:" + userId + ", senderName:" + info.senderName + ", seqId:" + info.seqId
                + ", userId=" + userId + ", appId:" + info.appId);
        req.uOUri = uri;
        req.forwardInfo = info;
        
        // Outgoing forwards use the same outer URI, 512292, that inbound forwards arrive on.
        bb = IProtoHelper.protoToByteBuffer(512292, req);
        mLinkd.send(bb);
        return bb;
    }
    
    private int genTransparentMsgId() {
        // Seeded once from the low 32 bits of the clock, made non-negative; after that, ids count
        // up by one.
        if (mLastTransparentMsgId == 0) {
            mLastTransparentMsgId = (int)System.currentTimeMillis();
            mLastTransparentMsgId = Math.abs(mLastTransparentMsgId);
        }
        return mLastTransparentMsgId++;
    }
    
    private Runnable mSendCheckTask = new Runnable() {
        
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            synchronized(mTrasmitterMsgQueue) {
                Iterator<TrasmitterMsgItem> iterator = mTrasmitterMsgQueue.iterator();
                while (iterator.hasNext()) {
                    TrasmitterMsgItem item = iterator.next();
                    // The timeout check comes first, so an expired item is dropped and reported
                    // even if a resend is also due.
                    if (item.startTS + item.timeout < now) {
                        iterator.remove();
                        mMonitor.onTransmitMessageRes(item.msgId, RES_CLIENT_SEND_TIMEOUT);
                    } else if (item.nextTS < now) {
                        // The stored packet is rewound so each resend starts reading from its
                        // first byte.
                        item.msg.rewind();
                        Log.v(TAG, "sendCheckTask resend msgid=" + item.msgId);
                        mLinkd.send(item.msg);
                        // The next resend time advances from the previous scheduled time rather
                        // than from now, so resends stay on the timeout/resendCount grid.
                        item.nextTS += item.timeout / item.resendCount;
                    }
                }
                
                // The task reposts itself while items remain; stopping clears mCheckTaskRunning so
                // the next transparentMsg posts it again.
                if (mTrasmitterMsgQueue.isEmpty()) {
                    stopSendCheckTask();
                } else {
                    Daemon.handler().postDelayed(mSendCheckTask, CHECK_INTERNAL);
                }
            }
        }
    };
    
    /**
     * Pass -1 for a key to ignore it. The first item matching either key is removed and its msgId
     * returned; -1 means nothing matched.
     */
    private int removeSendMessage(int seqId, int msgid) {
        synchronized(mTrasmitterMsgQueue) {
            Iterator<TrasmitterMsgItem> iterator = mTrasmitterMsgQueue.iterator();
            while (iterator.hasNext()) {
                TrasmitterMsgItem item = iterator.next();
                if (seqId != -1 && item.seqId == seqId) {
                    iterator.remove();
                    return item.msgId;
                }

                if (msgid != -1 && item.msgId == msgid) {
                    iterator.remove();
                    return item.msgId;
                }
            }
        }
        return -1;
    }

    private synchronized void startSendCheckTask() {
        Log.v(TAG, "startSendCheckTask mCheckTaskRunning=" + mCheckTaskRunning);
        // The flag keeps a second call from posting the task twice.
        if (mCheckTaskRunning)
            return;
        Daemon.handler().postDelayed(mSendCheckTask, CHECK_INTERNAL);
        mCheckTaskRunning = true;
    }

    private synchronized void stopSendCheckTask() {
        Log.v(TAG, "stopSendCheckTask mCheckTaskRunning=" + mCheckTaskRunning);
        Daemon.handler().removeCallbacks(mSendCheckTask);
        mCheckTaskRunning = false;
    }
    
    /**
     * Per-sender deduplication state: the time of the last new message and the recent message ids.
     */
    static class TrasmitterInfo {
        public int mLastRecTs;
        public LinkedList<Integer> mLinkedList;
    }
    
    /**
     * One queued outgoing message: its full packet bytes, its keys for matching acks, and its
     * resend schedule.
     */
    static class TrasmitterMsgItem {
        public ByteBuffer msg;
        public int seqId;
        public int msgId;
        public long startTS;
        public long nextTS;
        public int timeout;
        public int resendCount;
    }
}
