/*
 * Orders inbound group chat messages per chat and hands each one to the GroupMsgReader only when
 * its groupPreTime links to the time of the last message delivered; other messages are cached and
 * the reader is asked for the gap. Per-chat state lives in maps keyed by chat id. These maps
 * change only in the constructor, in reset() (which runs on the caller's thread) and in runnables
 * posted to Daemon.reqHandler(). Online messages enter through addGroupMessage, are filtered by
 * isYYMessageValid and chained by checkMessageCache. A gap becomes a MissedMsgInfo record, which
 * mGetMissedMessageTask resends on a 100 ms tick and flushes after a reply or a timeout. Replies
 * arrive through handleGetMissedGroupChatMessageRes, which delivers the fetched messages and
 * advances the chat's last timestamp.
 */
package com.yy.sdk.module.msg;

import android.content.Context;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.proto.DuplicateCleaner;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.protocol.groupchat.PCS_GetGroupChatOfflineMessageRes;
import com.yy.sdk.protocol.groupchat.PCS_GetMissedGroupChatMessageRes;
import com.yy.sdk.protocol.groupchat.PCS_UpdateGroupChatMessageLastTime;
import com.yy.sdk.protocol.groupchat.PGroupChatMessage;
import com.yy.sdk.protocol.imchat.ImTextChatX;
import com.yy.sdk.util.ChatUtils;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GroupMsgCache {
    
    /**
     * Delay in ms between runs of mGroupOfflineTimerTask while any chat is being held back.
     */
    private static final int GROUP_OFFLINE_TIMER = 1000;
    // count for online messages wait for offline messages
    private static final int GROUP_OFFLINE_TIMER_LIMIT_COUNT = 20;
    /**
     * Every 8th online message handled for a chat triggers updateUpdateGroupChatMessageLastTime,
     * counted by mUpdateLastMsgTsMap.
     */
    private static final int UPDATE_LAST_MESSAGE_TIMESTAMP_COUNT = 8;
    /**
     * Upper bound on messages passed with each missed-message request to the reader.
     */
    private static final short MAX_COUNT = 150;
    /**
     * Tick interval of mGetMissedMessageTask; the resend counts below are counted in these ticks.
     */
    private static final int GET_MISSED_MSG_TIMEOUT = 100; //100ms
    /**
     * A MissedMsgInfo starts with resendCount 3 and gains one per tick, so the resend at count 20
     * happens on its 18th tick and the one at count 40 on its 38th.
     */
    private static final int RESEND_COUNT_1 = 20; //2s
    private static final int RESEND_COUNT_2 = 40; //4s
    /**
     * A record is dropped and flushed once its count reaches 60 after the increment, which happens
     * on the 57th tick after creation.
     */
    private static final int RESEND_COUNT_MAX = 60; //6s
    
    private GroupMsgReader mGroupMsgReader;
    private YYConfig mConfig;
    /**
     * Per chat, time-sorted messages still waiting for their predecessor to be delivered.
     */
    private Map<Long,   Vector<YYMessage>> mMessageCacheMap;
    /**
     * Per chat, messages that arrived while the chat was in mGroupOfflineTimerMap, kept in arrival
     * order until enableOnLineMessageHandle replays them.
     */
    private Map<Long,   Vector<YYMessage>> mMessageCacheBeforeMap;
    /**
     * Per chat, the time of the last message delivered or accepted as baseline; 0 or -1 means no
     * baseline yet, so the next online message is taken as the start.
     */
    private Map<Long,   Long> mLastTextMsgTsMap;
    /**
     * Outstanding missed-message requests keyed by their sequence id; requestGetMissedMessage
     * removes a chat's earlier record before adding a new one, and handleResendMessages replaces
     * the whole map each tick.
     */
    private Map<Integer, MissedMsgInfo> mResendMessages = new HashMap<Integer, MissedMsgInfo>();
    /**
     * Chats that already have a delayed last-time update posted, so only one is queued per chat.
     */
    private List<Long> mLastTimeUpdateList;
    /**
     * Per chat count of online messages handled, used for the every-8th trigger.
     */
    private Map<Long, Integer> mUpdateLastMsgTsMap;
    /**
     * True while mGetMissedMessageTask is posted, so scheduleGetMissedMessageTimer never queues a
     * second copy.
     */
    private boolean mGetMissedMessageTaskRunning = false;
    
    private DuplicateCleaner mDuplicateCleaner;
    
    private Context mContext;

    public GroupMsgCache(GroupMsgReader reader, Context context, YYConfig config) {
        mGroupMsgReader = reader;
        mContext = context;
        mConfig = config;
        
        mMessageCacheMap = new HashMap<Long, Vector<YYMessage>>();
        mMessageCacheBeforeMap = new HashMap<Long, Vector<YYMessage>>();
        mLastTextMsgTsMap = new HashMap<Long, Long>();
        mLastTimeUpdateList = new ArrayList<Long>();
        mUpdateLastMsgTsMap = new HashMap<Long, Integer>();
        
        mDuplicateCleaner = new DuplicateCleaner();
        
        // Registers the same two duplicate checks that reset() later removes and registers again.
        mDuplicateCleaner.addDuplicateCheck(519811, 100);
        mDuplicateCleaner.addDuplicateCheck(519043, 100);
    }
    
    /**
     * Runs directly on the caller's thread: it cancels both timer tasks and clears the per-chat
     * maps, then rebuilds the two duplicate checks with the constructor's arguments.
     */
    public void reset () {
        Log.d("lorlator-msg", "GroupMsgCache reset.");
        mGetMissedMessageTaskRunning = false;
        
        Daemon.reqHandler().removeCallbacks(mGetMissedMessageTask);
        Daemon.reqHandler().removeCallbacks(mGroupOfflineTimerTask);
        
        mMessageCacheMap.clear();
        mMessageCacheBeforeMap.clear();
        mLastTextMsgTsMap.clear();
        mUpdateLastMsgTsMap.clear();
        mGroupOfflineTimerMap.clear();
        
        mDuplicateCleaner.removeDuplicateCheck(519811);
        mDuplicateCleaner.removeDuplicateCheck(519043);
        mDuplicateCleaner.addDuplicateCheck(519811, 100);
        mDuplicateCleaner.addDuplicateCheck(519043, 100);
    }
    
    /**
     * Work is posted to the request handler so all cache state is touched from that handler; while
     * the chat is held back, the message is only buffered.
     */
    public void addGroupMessage (final YYMessage msg, final long chatId) {
        Daemon.reqHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.v("lorlator-msg", "addGroupMessage" +
                        " time:"        + msg.time +
                        ", preTime:"    + msg.groupPreTime +
                        ", sid:"        + ((0xffffffffL)&(ChatUtils.getSidFromChatId(chatId)))+
                        ", text:"       + msg.content);

                if (mGroupOfflineTimerMap.containsKey(chatId)) {
                    Vector<YYMessage> msgVec = mMessageCacheBeforeMap.get(chatId);
                    if (msgVec == null) {
                        msgVec = new Vector<YYMessage>();
                        mMessageCacheBeforeMap.put(chatId, msgVec);
                    }
                    msgVec.add(msg);
                } else {
                    handleOnlineMessage(msg, chatId);
                }
            }});
    }
    
    /**
     * The message is cached or delivered only if valid, but the delayed update and the counter run
     * for every message, including duplicates.
     */
    private void handleOnlineMessage(YYMessage msg, long chatId) {
        if (isYYMessageValid(msg, chatId)) {
            checkMessageCache(msg, chatId);
        }
        
        scheduleUpdateLastMsgTimeStamp(chatId, 30000);
        increaseUpdateLastMsgTsCount(chatId);
    }
    
    public void updateUpdateGroupChatMessageLastTime(long chatId) {
    }
    
    public void handleGetMissedGroupChatMessageRes (final PCS_GetMissedGroupChatMessageRes res) {
        Daemon.reqHandler().post(new Runnable(){
            @Override
            public void run() {
                // The chat id is rebuilt from the response's sid and timestamp, the same pair that
                // getSidFromChatId and getTimeStampFromChatId split it into.
                long chatId = ChatUtils.genChatIdBySidTimestamp(res.sid, res.timestamp);
                long lastTextMsgTs;
                // A missing entry is stored as 0, so every fetched message passes the timestamp
                // filter below.
                if (!mLastTextMsgTsMap.containsKey(chatId)) {
                    lastTextMsgTs = 0;
                    mLastTextMsgTsMap.put(chatId, lastTextMsgTs);
                } else {
                    lastTextMsgTs = mLastTextMsgTsMap.get(chatId);
                }
                
                long lastRecvTs = 0;
                
                // Null when the request behind this response was already dropped by
                // handleResendMessages.
                MissedMsgInfo info = mResendMessages.get(res.seqId);
                
                for (PGroupChatMessage one:res.messages) {
                    // Set before any skip, so it ends as the sendTime of the final list entry,
                    // whether or not that entry was delivered.
                    lastRecvTs = one.sendTime;
                    
                    if (one.strText == null) {
                        continue;
                    }
                    
                    // Types above 5 are skipped, and type 5 is a signal message whose raw bytes
                    // are kept as content.
                    if (one.msgType > 5) {
                        Log.e("lorlator-group", "GroupMsgReader handleGetMissedGroupChatMessageRes msgtype("
                                + (int) one.msgType + ") unknown.");
                        continue;
                    }
                    
                    byte []strMsg;
                    boolean isSignalMsg = false;
                    if (one.msgType == 5) {
                        isSignalMsg = true;
                    }
                    
                    int version = 1;
                    String sender = null;
                    if (isSignalMsg) {
                        strMsg = one.strText;
                    } else {
                        ImTextChatX x = new ImTextChatX();
                        try {
                            // Non-signal text is an ImTextChatX in little-endian order; the
                            // message text, version and sender come from it, and a parse failure
                            // skips only this entry.
                            ByteBuffer buf = ByteBuffer.wrap(one.strText);
                            buf.order(ByteOrder.LITTLE_ENDIAN);
                            x.unmarshall(buf);
                            strMsg = x.m_strMsg;
                            version = x.version;
                            sender = x.sender;
                            Log.v("lorlator-group", x.toString());
                        } catch (InvalidProtocolData e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    
                    // lastTextMsgTs keeps the value read at the start of this response, so an
                    // entry is dropped when it is not newer than what was delivered before the
                    // response, e.g. last 1000 with sendTime 1000.
                    if (lastTextMsgTs >= one.sendTime || (info != null && info.seq != res.seqId)) {
                        Log.v("lorlator-msg", "GroupMsgCache GetMissedRes ignore sid:" + ((0xffffffffL) & res.sid) +
                                ", message:" + strMsg + 
                                ", lastTextMsgTs:" + lastTextMsgTs +
                                ", sendTime:" + one.sendTime);
                        continue;
                    }
                    
                    try {
                        YYMessage message = YYMessage.getInstanceAndValidate("");
                        if (message == null) {
                            Log.e("lorlator-msg", "GroupMsgCache.handleGetMissedGroupChatMessageRes parse fail:" + strMsg);
                            continue;
                        }
                        
                        if (one.msgType == 5) {
                            message.setSignalMsg(true);
                        } 
                        message.uid = one.sender;
                        message.chatId = chatId;
                        message.direction = 1;
                        message.status = 8;
                        message.content = strMsg;
                        message.version = version;
                        message.signalData = one.strText;
                        message.time = one.sendTime;
                        message.sender = sender;
                        // Uses the low 32 bits of the current time in ms as a local sequence
                        // value.
                        message.seq = (int)System.currentTimeMillis();
                        
                        Log.v("lorlator-msg", "handleGetMissedGroupChatMessageRes msg time:" + message.time
                                + ", sid:" + ((0xffffffffL) & ChatUtils.getSidFromChatId(chatId)) 
                                + ", sender:" + ((0xffffffffL) & one.sender)
                                + ", myUid:" + ((0xffffffffL) & mConfig.uid()));
                        
                        // Messages sent by this user and signal messages are built but not
                        // delivered to the reader.
                        if (one.sender != mConfig.uid() && !message.isSignalMsg()) {
                            mGroupMsgReader.onMessageEvent(message, YYMobileSDK.MSG_DIRECTION.MSG_DIR_INBOUND,
                                    YYMobileSDK.MSG_FAILED_REASON.MSG_DONE);
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // update last text message time stamp
                if (lastRecvTs != 0 && lastTextMsgTs < lastRecvTs) {
                    // The baseline only moves forward, so chaining of cached online messages
                    // continues from the last fetched entry.
                    mLastTextMsgTsMap.put(chatId, lastRecvTs);
                }
                
                // update timer for get missed message res
                if (info != null && res.total == res.messages.size()) {
                    // A complete reply marks the record, and the next tick in handleResendMessages
                    // drops it and flushes its cached message.
                    info.recRes = true;
                }
                
                // A partial reply (total above the list size) makes sure a tick runs, so the rest
                // is requested again from the new baseline.
                if (res.total > res.messages.size()) {
                    // if more message, set timer to re-call get missed message
                    scheduleGetMissedMessageTimer();
                }
            }});
    }

    public void handleGetGroupChatOfflineMessageRes(PCS_GetGroupChatOfflineMessageRes res) {
        Log.error("lorlator-msg", this, "not implement");
    }
    
    /**
     * The first call stores 1, so the 8th, 16th and later messages of a chat hit the modulo check;
     * the stored value is then advanced by one.
     */
    private void increaseUpdateLastMsgTsCount(long chatId) {
        if (!mUpdateLastMsgTsMap.containsKey(chatId)) {
            mUpdateLastMsgTsMap.put(chatId, 1);
        }
        
        Integer count = mUpdateLastMsgTsMap.get(chatId);
        
        if (count % UPDATE_LAST_MESSAGE_TIMESTAMP_COUNT == 0) {
            updateUpdateGroupChatMessageLastTime (chatId);
        }
        mUpdateLastMsgTsMap.put(chatId, (count + 1));
    }
    
    /**
     * At most one update per chat is pending; the runnable removes the chat from the list after it
     * runs, so a later call can post a new one.
     */
    private void scheduleUpdateLastMsgTimeStamp(final long chatId, int delayMS) {
        if (!mLastTimeUpdateList.contains(chatId)) {
            mLastTimeUpdateList.add(chatId);
            Daemon.reqHandler().postDelayed(new Runnable() {
                public void run() {
                    updateUpdateGroupChatMessageLastTime(chatId);
                    // chatId is a long, so it is boxed and remove(Object) is called rather than
                    // remove(int index).
                    mLastTimeUpdateList.remove(chatId);
                }}, delayMS);
        }
    }
    
    /**
     * Builds a request carrying the chat's last timestamp; it returns null when there is no
     * nonzero baseline, and consumes a sequence number only when it builds one.
     */
    private PCS_UpdateGroupChatMessageLastTime getUpdateGroupChatMessageLastTime(long chatId) {
        final int sid = ChatUtils.getSidFromChatId(chatId);
        final int timestamp = ChatUtils.getTimeStampFromChatId(chatId);
        Long time = mLastTextMsgTsMap.get(chatId);
        
        if (time != null && time != 0) {
            // don't update 0 last text message time stamp
            PCS_UpdateGroupChatMessageLastTime req = new PCS_UpdateGroupChatMessageLastTime();
            req.sid = sid;
            req.timestamp = timestamp;
            req.seqId = nextSeq();
            req.lastTime = time;
            return req;
        } else {
            return null;
        }
    }
    
    // used to check if message valid (will ignore duplicate message)
    private boolean isYYMessageValid(YYMessage msg, long chatId) {
        boolean isValid = true;
        int sid = ChatUtils.getSidFromChatId(chatId);
        long lastTextMsgTs = 0;
        
        // last text message timestamp
        if (mLastTextMsgTsMap.containsKey(chatId)) {
            lastTextMsgTs = mLastTextMsgTsMap.get(chatId);
        } else {
            Log.debug("lorlator-msg", this, "no chat ID");
        }
        
        Log.v("lorlator-msg", "GroupMsgCache isYYMessageValid" +
                " sid:" + (0xffffffffL&sid) +
                " , groupPreTime:" + msg.groupPreTime +
                " , time:" + msg.time + 
                " , lastTextMsgTs:" + lastTextMsgTs);
        
        // No baseline yet: this message becomes the start, its groupPreTime is cleared so
        // checkMessageCache delivers it at once, and any stale cache for the chat is dropped.
        if(lastTextMsgTs == 0 || lastTextMsgTs == -1) {
            // init, last time 0
            lastTextMsgTs = msg.time;
            
            // message should empty
            msg.groupPreTime = 0;
            mMessageCacheMap.remove(chatId);
            
            mLastTextMsgTsMap.put(chatId, msg.time);
        } else if (lastTextMsgTs >= msg.time) {
            // already received
            isValid = false;
        }
        
        if (!isValid) {
            Log.e("lorlator-msg", "isYYMessageValid return not valid" +
            " lastTextMsgTs:" + lastTextMsgTs +
            ", msgtime:" + msg.time);
        }
        return isValid;
    }
    
    // insert msg into the chat's cache ordered by time, skipping one with the same time
    // return message vector for that chatId
    private Vector<YYMessage> addMessageAndSort(YYMessage msg, long chatId) {
        Vector<YYMessage> msgVector = mMessageCacheMap.get(chatId);
        if (msgVector == null) {
            msgVector = new Vector<YYMessage>();
            mMessageCacheMap.put(chatId, msgVector);
        }
        boolean existed = false;
        // pos becomes the index of the first element with a larger time, or the end; e.g. times
        // 10,20,30 and msg 25 give pos 2, while msg 20 sets existed and is not inserted.
        int pos = msgVector.size();
        for (int i = 0; i < pos; i++) {
            if (msg.time < msgVector.get(i).time) {
                pos = i;
                break;
            } else if (msg.time == msgVector.get(i).time) {
                existed = true;
            }
        }
        if (!existed)
        msgVector.insertElementAt(msg, pos);
        return msgVector;
    }
    
    /**
     * Walks the sorted cache from its earliest element and delivers while each message's
     * groupPreTime equals the running lastTime or is 0; e.g. lastTime 100 with cache [pre 100 at
     * 120, pre 130 at 150] delivers the first, sets lastTime 120 and stops at the second.
     */
    private boolean checkMessageCache (YYMessage msg, long chatId) {
        Vector<YYMessage> toRemoveVector = new Vector<YYMessage>();
        Vector<YYMessage> msgVector = addMessageAndSort(msg, chatId);
        // Needs an entry to exist for the chat, which isYYMessageValid stores whenever it accepts
        // a first message.
        long lastTime = mLastTextMsgTsMap.get(chatId);
        YYMessage one;
        for (Iterator<YYMessage> iterator = msgVector.iterator(); iterator.hasNext();) {
            one = iterator.next();
            Log.v("lorlator-msg", "GroupMsgCache checkMessageCache one groupPreTime:" 
                    + one.groupPreTime + ", lastTime:" + lastTime);
            if(one.groupPreTime == lastTime || one.groupPreTime == 0) {
                // Signal messages are not delivered, but they still advance lastTime and leave the
                // cache so the chain continues past them.
                if (!one.isSignalMsg())
                mGroupMsgReader.onMessageEvent(one, YYMobileSDK.MSG_DIRECTION.MSG_DIR_INBOUND,
                        YYMobileSDK.MSG_FAILED_REASON.MSG_DONE);
                mLastTextMsgTsMap.put(chatId, one.time);
                lastTime = one.time;
                toRemoveVector.add(one);
            } else {
                break;
            }
        }

        // Removal happens after the walk because changing the vector during iteration would make
        // its iterator fail.
        for (Iterator<YYMessage> iterator = toRemoveVector.iterator(); iterator.hasNext();) {
            one = iterator.next();
            msgVector.remove(one);
        }
        
        Log.v("lorlator-msg", "GroupMsgCache checkMessageCache msgVector size:" 
                    + msgVector.size() + ", lastTime:" + lastTime);
        
        // A leftover cache means a gap before its earliest message, so the range from lastTime up
        // to that message's time is requested.
        if (msgVector.size() > 0) {
            // if still messages cached, request for get missed messages
            YYMessage missMsg = msgVector.get(0);
            requestGetMissedMessage(missMsg, lastTime);
        } else {
            mMessageCacheMap.remove(chatId);
            scheduleUpdateLastMsgTimeStamp(chatId, 30000);
        }
        
        Log.v("lorlator-msg", "GroupMsgCache checkMessageCache mMessageCacheMap size:" + mMessageCacheMap.size());
        // Any chat with a cache keeps the resend tick running.
        if (mMessageCacheMap.size() > 0) {
            scheduleGetMissedMessageTimer();
        }
        return true;
    }
    
    /**
     * The equality check returns early before the lastTime check, so a message already being
     * fetched is never requested twice.
     */
    private void requestGetMissedMessage(final YYMessage msg, long lastTime) {
        
        // Already has MissedMsgInfo for the missing message
        int existedSeq = 0;
        for (Map.Entry<Integer, MissedMsgInfo> entry : mResendMessages.entrySet()) {
            if (entry.getValue().msg.equals(msg)) {
                Log.v("lorlator-msg", "GroupMsgCache requestGetMissedMessage but return"
                        + " msg time:" + msg.time
                        + ", msg chatId:" + msg.chatId);
                return;
            }
            
            // Keeps the seq of a record for the same chat, which is replaced by the new request
            // below.
            if (entry.getValue().msg.chatId == msg.chatId) {
                existedSeq = entry.getValue().seq;
            }
        }
        
        // Without a baseline there is no lower bound for the range, so nothing is requested.
        if (lastTime == 0) {
            Log.e("lorlator-msg", "GroupMsgCache requestGetMissedMessage lastTime == 0");
            return;
        }
        
        if (existedSeq != 0) {
            mResendMessages.remove(existedSeq);
        }
        
        MissedMsgInfo info = new MissedMsgInfo();
        info.msg = msg;
        info.seq = nextSeq();
        // Starts at 3, so the first resend at RESEND_COUNT_1 comes 17 ticks after the initial
        // request.
        info.resendCount = 3;
        info.lastTime = lastTime;
        info.recRes = false;
        
        mResendMessages.put(info.seq, info);
        // Asks for up to MAX_COUNT messages between lastTime and the waiting message's time,
        // tagged with the record's seq so the reply can find it.
        mGroupMsgReader.requestGetMissedMessage(msg.chatId, lastTime, msg.time, info.seq, MAX_COUNT);
    }
    
    private int nextSeq() {
        return mConfig.nextSeq();
    }
    
    //return resend list of chatid
    private List<Long> handleResendMessages() {
        List<Long> resendMissMsgChatIds = new LinkedList<Long>();
        List<MissedMsgInfo> removeMissMsgs = new LinkedList<MissedMsgInfo>();
        
        Map<Integer, MissedMsgInfo> resendMissMsgs = new HashMap<Integer, MissedMsgInfo>();
        for (Map.Entry<Integer, MissedMsgInfo> entry : mResendMessages.entrySet()) {
            MissedMsgInfo info = entry.getValue();
            
            // A completed record has its count set to 0 here and is dropped below because recRes
            // is set.
            if (info.recRes) {
                Log.v("lorlator-msg", "GroupMsgCache handleResendMessages recv Res"
                        + " sid:" + (0xffffffffL &ChatUtils.getSidFromChatId(info.msg.chatId)));
                info.resendCount = 0;
            } else if (info.resendCount == RESEND_COUNT_1) {
                Log.v("lorlator-msg", "GroupMsgCache handleResendMessages resend 1"
                        + " sid:" + (0xffffffffL &ChatUtils.getSidFromChatId(info.msg.chatId)));
                mGroupMsgReader.requestGetMissedMessage(info.msg.chatId, info.lastTime, info.msg.time, info.seq, MAX_COUNT);
            } else if (info.resendCount == RESEND_COUNT_2) {
                Log.v("lorlator-msg", "GroupMsgCache handleResendMessages resend 2"
                        + " sid:" + (0xffffffffL &ChatUtils.getSidFromChatId(info.msg.chatId)));
                mGroupMsgReader.requestGetMissedMessage(info.msg.chatId, info.lastTime, info.msg.time, info.seq, MAX_COUNT);
            }
            
            info.resendCount = info.resendCount + 1;
            
            if (info.resendCount < RESEND_COUNT_MAX && !info.recRes) {
                resendMissMsgs.put(entry.getKey(), info);
                resendMissMsgChatIds.add(info.msg.chatId);
            } else {
                Log.v("lorlator-msg", "GroupMsgCache handleResendMessages resend timeout or recv Res"
                        + " sid:" + (0xffffffffL &ChatUtils.getSidFromChatId(info.msg.chatId))
                        + ", recRes:" + info.recRes);
                removeMissMsgs.add(info);
            }
        }
        
        // The map is rebuilt from kept records instead of removing during iteration over
        // mResendMessages.
        mResendMessages = resendMissMsgs;
        
        // Each dropped record stops the wait: its message is delivered even without its
        // predecessor, then the cached messages that chain from it.
        for (MissedMsgInfo one : removeMissMsgs) {
            if (one.msg == null) {
                continue;
            }
            Vector<YYMessage> vector = mMessageCacheMap.get(one.msg.chatId);
            // Skipped when the chat's cache is already gone, e.g. after removeMsgCache or reset.
            if (vector == null) {
                continue;
            }

            // stop waiting: deliver the message, then the cached messages that follow it
            vector.remove(one.msg);
            mGroupMsgReader.onMessageEvent(one.msg, 
                    YYMobileSDK.MSG_DIRECTION.MSG_DIR_INBOUND, YYMobileSDK.MSG_FAILED_REASON.MSG_DONE);
            
            long lastTime = one.msg.time;
            Vector<YYMessage> toRemoveVector = new Vector<YYMessage>();
            for (Iterator<YYMessage> iterator = vector.iterator(); iterator.hasNext();) {
                YYMessage yymsg = iterator.next();
                // Follows the chain strictly; unlike checkMessageCache, a groupPreTime of 0 does
                // not count as a link here.
                if (yymsg.groupPreTime != lastTime) {
                    break;
                }
                
                if (!yymsg.isSignalMsg())
                mGroupMsgReader.onMessageEvent(yymsg, YYMobileSDK.MSG_DIRECTION.MSG_DIR_INBOUND,
                        YYMobileSDK.MSG_FAILED_REASON.MSG_DONE);
                lastTime = yymsg.time;
                toRemoveVector.add(yymsg);
            }
            
            for (Iterator<YYMessage> iterator = toRemoveVector.iterator(); iterator.hasNext();) {
                YYMessage toRemoveOne = iterator.next();
                vector.remove(toRemoveOne);
            }
            // The baseline becomes the time of the last message delivered in this flush.
            mLastTextMsgTsMap.put(one.msg.chatId, lastTime);
            
            if (vector.size() == 0) {
                mMessageCacheMap.remove(one.msg.chatId);
                scheduleUpdateLastMsgTimeStamp(one.msg.chatId, 30000);
            }
        }
        
        // Chats whose requests are still pending, so mGetMissedMessageTask does not issue a new
        // request for them this tick.
        return resendMissMsgChatIds;
    }
    
    private void scheduleGetMissedMessageTimer() {
        if (!mGetMissedMessageTaskRunning) {
            Daemon.reqHandler().removeCallbacks(mGetMissedMessageTask);
            Daemon.reqHandler().postDelayed(
                    mGetMissedMessageTask, GET_MISSED_MSG_TIMEOUT);
            mGetMissedMessageTaskRunning = true;
        }
    }
    
    /**
     * Each tick first ages and flushes the pending records, then requests the gap for every cached
     * chat without a pending record, using its earliest cached message.
     */
    private Runnable mGetMissedMessageTask = new Runnable() {
        public void run() {
            List<Long> resendChatIds = handleResendMessages();
            for (Map.Entry<Long, Vector<YYMessage>> entry : mMessageCacheMap.entrySet()) {
                long chatId = entry.getKey();
                if(!resendChatIds.contains(chatId)) {
                    long lastTime = mLastTextMsgTsMap.get(chatId);
                    requestGetMissedMessage(entry.getValue().get(0), lastTime);
                }
            }
            // The flag is cleared before rescheduling so scheduleGetMissedMessageTimer can post
            // the next tick.
            mGetMissedMessageTaskRunning = false;
            
            if (mMessageCacheMap.size() > 0) {
                scheduleGetMissedMessageTimer();
            }
        }
    };
    
    public void waitFetchGroupOfflineMsg() {
    }
    
    private void resetOfflineTimerCount(long chatId) {
    }
    
    /**
     * Removes the chat from the hold-back map first, so new online messages go straight to
     * handleOnlineMessage, then replays the buffered ones in arrival order; checkMessageCache
     * sorts them by time.
     */
    private void enableOnLineMessageHandle(final long chatId) {
        Daemon.reqHandler().post(new Runnable() {
            public void run() {
                Log.v("lorlator-msg", "GroupMsgCache enableOnLineMessageHandle" +
                        " sid:" + (0xffffffffL&ChatUtils.getSidFromChatId(chatId)));
                mGroupOfflineTimerMap.remove(chatId);
                Vector<YYMessage> msgVec = mMessageCacheBeforeMap.remove(chatId);
                if (msgVec != null) {
                    for (YYMessage one : msgVec) {
                        handleOnlineMessage(one, chatId);
                    }
                }
            }});
    }
    
    public void onModifyGroupMsgLastTime(long gid, long lastTime) {
    }
    
    /**
     * Chats whose online messages are held back, each mapped to the number of timer ticks seen.
     */
    private Map<Long, Integer> mGroupOfflineTimerMap = new HashMap<Long, Integer>();
    /**
     * Each tick adds one to every count; a count of 18 becomes 19 and is kept, while a count of 19
     * becomes 20 and the chat is released.
     */
    private Runnable mGroupOfflineTimerTask = new Runnable() {
        public void run() {
            Log.v("lorlator-msg", "GroupMsgCache mGroupOfflineTimerTask");
            
            Map<Long, Integer> addOfflines = new HashMap<Long, Integer>();
            Map<Long, Integer> removeOfflines = new HashMap<Long, Integer>();
            
            for (Iterator<Map.Entry<Long, Integer>> iterator = mGroupOfflineTimerMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<Long, Integer> entry = iterator.next();
                Integer value = entry.getValue() + 1;
                if (value < GROUP_OFFLINE_TIMER_LIMIT_COUNT) {
                    // re-add
                    addOfflines.put(entry.getKey(), value);
                } else {
                    removeOfflines.put(entry.getKey(), value);
                }
            }
            
            // A new map replaces the old one rather than removing entries during iteration.
            mGroupOfflineTimerMap = addOfflines;
            for (Iterator<Map.Entry<Long, Integer>> iterator = removeOfflines.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<Long, Integer> entry = iterator.next();
                // The release is posted by enableOnLineMessageHandle, so the replay runs after
                // this tick finishes.
                enableOnLineMessageHandle(entry.getKey());
            }
            
            Log.v("lorlator-msg", "GroupMsgCache mGroupOfflineTimerTask size:" + mGroupOfflineTimerMap.size());
            if (mGroupOfflineTimerMap.size() > 0) {
                // Removing before posting keeps a single queued copy of this task.
                Daemon.reqHandler().removeCallbacks(mGroupOfflineTimerTask);
                Daemon.reqHandler().postDelayed(mGroupOfflineTimerTask, GROUP_OFFLINE_TIMER);
            }
        }
    };

    /**
     * Drops every piece of per-chat state for gid on the request handler; a delayed last-time
     * update already posted for it is not cancelled.
     */
    public void removeMsgCache(final long gid) {
        Daemon.reqHandler().post(new Runnable() {
            public void run() {
                mGroupOfflineTimerMap.remove(gid);
                mUpdateLastMsgTsMap.remove(gid);
                mLastTextMsgTsMap.remove(gid);
                mMessageCacheBeforeMap.remove(gid);
                mMessageCacheMap.remove(gid);
                Long index = null;
                // Finds the boxed Long equal to gid so that remove(Object) is called rather than
                // remove(int index).
                for (Long v : mLastTimeUpdateList) {
                    if (v == gid) {
                        index = v;
                        break;
                    }
                }
                
                if (index != null) {
                    mLastTimeUpdateList.remove(index);
                }
                
            }});
    }
    
    /**
     * One outstanding missed-message request: lastTime and msg.time bound the requested range, seq
     * keys it in mResendMessages and matches replies, resendCount counts ticks, and recRes marks a
     * complete reply.
     */
    private class MissedMsgInfo {
        long lastTime;
        YYMessage msg;
        int seq;
        int resendCount;
        boolean recRes;
    }
}
