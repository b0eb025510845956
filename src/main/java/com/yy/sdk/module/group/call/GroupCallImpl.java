/*
 * Runs one group voice call at a time over the SDK's signalling link. Public methods build request
 * packets and send them through DataSource.ensureSend, paired with the reply URI, then arm a
 * per-request timeout and move the SingnalState machine. Replies and server pushes come back
 * through onData, which unmarshals each packet by URI and passes it to a handler. The handler
 * drops duplicate or stale replies, stops the matching timeout, updates shared fields such as
 * mGid, mSid and mReqId, and reports to IGroupEventListener. A separate UI heartbeat must be kept
 * fresh through onUIPing, or the call is left and reported as ended, and leaveMediaGroupCall with
 * resetGroupCallInfo returns everything to IDLE.
 */
package com.yy.sdk.module.group.call;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.yy.sdk.SDKCache;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.module.group.GroupManager;
import com.yy.sdk.module.group.IGroupEventListener;
import com.yy.sdk.module.group.data.BindGroupResInfo;
import com.yy.sdk.module.group.data.GroupMemberInner;
import com.yy.sdk.module.group.data.GroupMemberStateInfo;
import com.yy.sdk.module.group.data.InviteMediaGroupInfo;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.DuplicateCleaner;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.proto.call.PJoinChannel2;
import com.yy.sdk.proto.call.PJoinChannelRes;
import com.yy.sdk.proto.call.PLeaveChannel;
import com.yy.sdk.proto.call.PLeaveChannelRes;
import com.yy.sdk.proto.call.PReGetMediaServer;
import com.yy.sdk.proto.call.PReGetMediaServerRes;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.protocol.groupchat.PCS_ApplyInviteMediaGroup;
import com.yy.sdk.protocol.groupchat.PCS_ApplyInviteMediaGroupAck;
import com.yy.sdk.protocol.groupchat.PCS_ApplyInviteMediaGroupRes;
import com.yy.sdk.protocol.groupchat.PCS_BindGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_BindGroupChatRes;
import com.yy.sdk.protocol.groupchat.PCS_GetMediaGroupInfo;
import com.yy.sdk.protocol.groupchat.PCS_GetMediaGroupInfoRes;
import com.yy.sdk.protocol.groupchat.PCS_InviteMediaGroup;
import com.yy.sdk.protocol.groupchat.PCS_InviteMediaGroupRes;
import com.yy.sdk.protocol.groupchat.PCS_MediaGroupPushData;
import com.yy.sdk.protocol.groupchat.PCS_UserJoinMediaGroup;
import com.yy.sdk.protocol.groupchat.PCS_UserJoinMediaGroupRes;
import com.yy.sdk.protocol.groupchat.PCS_UserLeaveMediaGroup;
import com.yy.sdk.protocol.groupchat.PCS_UserLeaveMediaGroupRes;
import com.yy.sdk.protocol.groupchat.PKickUserFromChannel;
import com.yy.sdk.protocol.groupchat.PKickUserFromChannelRes;
import com.yy.sdk.protocol.groupchat.PMediaUserInfo;
import com.yy.sdk.protocol.groupchat.PStartMediaGroupCall;
import com.yy.sdk.protocol.groupchat.PStartMediaGroupCallRes;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.util.ChatUtils;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Request timeouts are posted to Daemon.reqHandler() through mHandler, while the UI heartbeat is
 * posted to Daemon.handler(), so the two kinds of timer run on different handlers.
 */
public class GroupCallImpl
        implements UriDataHandler
{
    /**
     * Heartbeat window in milliseconds while a call is still being set up (dialing, joining or
     * ringing); it is longer than UI_ALIVE_INTERVAL, so the UI gets more time for its first ping.
     */
    private static final int STARTUI_ALIVE_INTERVAL = 8000;
    private static final String TAG = "lorlator-group";
    /**
     * Heartbeat window in milliseconds once the call is talking; every accepted onUIPing restarts
     * it, so the UI must ping at least once every 5000 ms to keep the call.
     */
    private static final int UI_ALIVE_INTERVAL = 5000;
    private Context mContext;
    private YYConfig mConfig;
    private DataSource mDataSource;
    /**
     * Transaction id of the last member push seen; handleMediaGroupPush applies a push only when
     * its id is exactly one more than this value.
     */
    private long mCurrentTransId;
    private GroupManager mGroupManager;
    private IGroupEventListener mGroupEventListener;
    /**
     * Group id of the call in progress, 0 when there is none; leave, ping, push handling and the
     * incoming-call getters all compare against it.
     */
    private long mGid;
    /**
     * Media session id of the current call; set by bind, channel requests and incoming invites,
     * and zeroed on reset or when the bind times out.
     */
    private int mSid;
    private int mInviter;
    /**
     * Media type used when building channel requests; starts at 2 and is replaced by the type
     * given to showIncomingGroupCall. When it is 2, the join and re-get flags get the bit of value
     * 2.
     */
    private int mCallType = 2;
    /**
     * Request id of the latest channel join, re-get, leave or kick. Join and re-get replies with a
     * different id are dropped, and their timeouts zero it so that late replies are dropped too.
     */
    private int mReqId;
    private long mPushDataTransId = 0L;
    /**
     * Uids the current call was started with; startMediaGroupCall replaces the vector and
     * resetGroupCallInfo empties it.
     */
    private Vector<Integer> mGroupCallMembers = new Vector();
    /**
     * Uids of the latest invite sent by inviteMediaGroupCall; emptied on reset.
     */
    private Vector<Integer> mInvitedMembers = new Vector();
    /**
     * Remembers recently seen sequence ids per registered URI, so that handlers can skip repeats
     * of the same reply or push.
     */
    private DuplicateCleaner mDuplicateCleaner = new DuplicateCleaner();
    private Handler mHandler = Daemon.reqHandler();
    /**
     * The call starts IDLE, the only state from which startMediaGroupCall and joinMediaGroupCall
     * proceed and in which incoming invites are accepted.
     */
    private SingnalState mSingnalState = SingnalState.GCST_IDLE;
    private SDKState mSdkState;

    /**
     * Registers this object as the handler for the twelve URIs that onData decodes. It then turns
     * on duplicate checks for eleven of them, all except 1736, each with the same parameter 100.
     */
    public GroupCallImpl(Context context, YYConfig config, DataSource dataSource, GroupManager groupManager, IGroupEventListener groupEventListener, SDKState state)
    {
        this.mContext = context;
        this.mConfig = config;
        this.mDataSource = dataSource;
        this.mGroupManager = groupManager;
        this.mGroupEventListener = groupEventListener;
        this.mSdkState = state;
        this.mDataSource.regUriHandler(11907, this);
        this.mDataSource.regUriHandler(16771, this);
        this.mDataSource.regUriHandler(18051, this);
        this.mDataSource.regUriHandler(18563, this);
        this.mDataSource.regUriHandler(20611, this);
        this.mDataSource.regUriHandler(16259, this);
        this.mDataSource.regUriHandler(19075, this);
        this.mDataSource.regUriHandler(15747, this);

        // 1736 gets no duplicate check; onData only unmarshals its reply and uses nothing from it.
        this.mDataSource.regUriHandler(1736, this);

        this.mDataSource.regUriHandler(1224, this);
        this.mDataSource.regUriHandler(5832, this);

        this.mDataSource.regUriHandler(6344, this);


        this.mDuplicateCleaner.addDuplicateCheck(11907, 100);
        this.mDuplicateCleaner.addDuplicateCheck(16771, 100);
        this.mDuplicateCleaner.addDuplicateCheck(18051, 100);
        this.mDuplicateCleaner.addDuplicateCheck(18563, 100);
        this.mDuplicateCleaner.addDuplicateCheck(20611, 100);
        this.mDuplicateCleaner.addDuplicateCheck(16259, 100);
        this.mDuplicateCleaner.addDuplicateCheck(19075, 100);
        this.mDuplicateCleaner.addDuplicateCheck(15747, 100);
        this.mDuplicateCleaner.addDuplicateCheck(1224, 100);
        this.mDuplicateCleaner.addDuplicateCheck(5832, 100);
        this.mDuplicateCleaner.addDuplicateCheck(6344, 100);
    }

    /**
     * Drops and then re-adds every duplicate check with the constructor's settings, so filtering
     * goes back to its initial setup. Call state, timers and ids are left alone;
     * resetGroupCallInfo is what clears those.
     */
    public void reset()
    {
        this.mDuplicateCleaner.removeDuplicateCheck(11907);
        this.mDuplicateCleaner.removeDuplicateCheck(16771);
        this.mDuplicateCleaner.removeDuplicateCheck(18051);
        this.mDuplicateCleaner.removeDuplicateCheck(18563);
        this.mDuplicateCleaner.removeDuplicateCheck(20611);
        this.mDuplicateCleaner.removeDuplicateCheck(16259);
        this.mDuplicateCleaner.removeDuplicateCheck(19075);
        this.mDuplicateCleaner.removeDuplicateCheck(15747);

        this.mDuplicateCleaner.removeDuplicateCheck(1224);
        this.mDuplicateCleaner.removeDuplicateCheck(5832);
        this.mDuplicateCleaner.removeDuplicateCheck(6344);


        this.mDuplicateCleaner.addDuplicateCheck(11907, 100);
        this.mDuplicateCleaner.addDuplicateCheck(16771, 100);
        this.mDuplicateCleaner.addDuplicateCheck(18051, 100);
        this.mDuplicateCleaner.addDuplicateCheck(18563, 100);
        this.mDuplicateCleaner.addDuplicateCheck(20611, 100);
        this.mDuplicateCleaner.addDuplicateCheck(16259, 100);
        this.mDuplicateCleaner.addDuplicateCheck(19075, 100);
        this.mDuplicateCleaner.addDuplicateCheck(15747, 100);

        this.mDuplicateCleaner.addDuplicateCheck(1224, 100);
        this.mDuplicateCleaner.addDuplicateCheck(5832, 100);
        this.mDuplicateCleaner.addDuplicateCheck(6344, 100);
    }

    /**
     * Returns the call to IDLE. It cancels each timer whose running flag is set, zeroes mGid, mSid
     * and mReqId and empties both member vectors, while mInviter, mCallType and mCurrentTransId
     * keep their values. Because mGid becomes 0, later leave and ping calls for the old gid are
     * refused.
     */
    public void resetGroupCallInfo()
    {
        if (this.mStartMediaGroupCallTimerRunning) {
            stopMediaGroupCallTimeout();
        }
        if (this.mJoinMediaGroupTimerRunning) {
            stopJoinMediaGroupCallTimeout();
        }
        if (this.mIncomingRingTimerRunning) {
            stopIncomingRingTimeout();
        }
        if (this.mInviteMediaGroupTimerRunning) {
            stopInviteMediaGroupTimeout();
        }
        if (this.mBindMediaGroupTimerRunning) {
            stopBindGroupCallTimeout();
        }
        if (this.mJoinChannelTimerRunning) {
            stopJoinMediaChannelTimeout();
        }
        if (this.mRegetChannelTimerRunning) {
            stopRegetMediaChannelTimeout();
        }
        if (this.mUIAliveTimerRunning) {
            stopUIAliveTimer();
        }
        this.mGid = 0L;
        this.mSid = 0;
        this.mReqId = 0;

        this.mGroupCallMembers.clear();
        this.mInvitedMembers.clear();

        this.mSingnalState = SingnalState.GCST_IDLE;
    }

    /**
     * Boxes each uid into a new Vector in array order; an empty array gives an empty Vector, and a
     * null array throws NullPointerException in the loop.
     */
    private Vector<Integer> array2UidVector(int[] members)
    {
        Vector v = new Vector();
        for (int mem : members) {
            v.add(Integer.valueOf(mem));
        }
        return v;
    }

    /**
     * True while the start-call timeout is queued. resetGroupCallInfo reads this flag to decide
     * what to cancel, so every start, stop and task body must keep it in step.
     */
    private boolean mStartMediaGroupCallTimerRunning = false;
    /**
     * Fires when no start-call reply arrives within SDKTimeouts.IP_READ_TIMEOUT. It reports code
     * 13, the value every request timeout here uses, and sets END so that a later leave skips
     * sending the leave packet.
     */
    private Runnable mStartMediaGroupCallTimeoutTask = new Runnable()
    {
        public void run()
        {
            Log.e("lorlator-group", "[GroupCallImpl] mStartMediaGroupCallTimeoutTask gid=" + GroupCallImpl.this.mGid);
            GroupCallImpl.this.mStartMediaGroupCallTimerRunning = false;
            if (GroupCallImpl.this.mGroupEventListener != null) {
                try
                {
                    GroupCallImpl.this.mGroupEventListener.onStartMediaGroupCallRes(13, GroupCallImpl.this.mGid, GroupCallImpl.this.mSid);

                    GroupCallImpl.this.mSingnalState = SingnalState.GCST_END;
                    return;
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            // Reached only when there is no listener or the callback threw. Leaving here sends the
            // leave packet and resets to IDLE, because nothing else will end the call.
            GroupCallImpl.this.leaveMediaGroupCall(GroupCallImpl.this.mGid);
        }
    };

    /**
     * Removes any queued copy before posting, so at most one start-call timeout is pending, and
     * calling this again pushes the deadline out.
     */
    private void startMediaGroupCallTimeout()
    {
        this.mHandler.removeCallbacks(this.mStartMediaGroupCallTimeoutTask);
        this.mHandler.postDelayed(this.mStartMediaGroupCallTimeoutTask, SDKTimeouts.IP_READ_TIMEOUT);
        this.mStartMediaGroupCallTimerRunning = true;
    }

    /**
     * Cancels the pending task and clears the flag together, so resetGroupCallInfo does not try to
     * stop it a second time.
     */
    private void stopMediaGroupCallTimeout()
    {
        this.mHandler.removeCallbacks(this.mStartMediaGroupCallTimeoutTask);
        this.mStartMediaGroupCallTimerRunning = false;
    }

    private boolean mInviteMediaGroupTimerRunning = false;
    /**
     * Reports the invite as timed out with code 13 and the current gid and sid. Unlike the start
     * and join timeouts, it neither changes the state nor leaves, so the call carries on.
     */
    private Runnable mInviteMediaGroupTimeoutTask = new Runnable()
    {
        public void run()
        {
            Log.e("lorlator-group", "[GroupCallImpl] mInviteMediaGroupTimeoutTask gid=" + GroupCallImpl.this.mGid);
            GroupCallImpl.this.mInviteMediaGroupTimerRunning = false;
            if (GroupCallImpl.this.mGroupEventListener != null) {
                try
                {
                    InviteMediaGroupInfo info = new InviteMediaGroupInfo();
                    info.mGid = GroupCallImpl.this.mGid;
                    info.mSid = GroupCallImpl.this.mSid;
                    GroupCallImpl.this.mGroupEventListener.onInviteMediaGroupCallRes(13, info);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    private void startInviteMediaGroupTimeout()
    {
        this.mHandler.removeCallbacks(this.mInviteMediaGroupTimeoutTask);
        this.mHandler.postDelayed(this.mInviteMediaGroupTimeoutTask, SDKTimeouts.IP_READ_TIMEOUT);
        this.mInviteMediaGroupTimerRunning = true;
    }

    private void stopInviteMediaGroupTimeout()
    {
        this.mHandler.removeCallbacks(this.mInviteMediaGroupTimeoutTask);
        this.mInviteMediaGroupTimerRunning = false;
    }

    private boolean mJoinMediaGroupTimerRunning = false;
    /**
     * Same pattern as the start timeout: it reports code 13 for the join and sets END, and leaves
     * the call itself only when reporting was impossible or failed.
     */
    private Runnable mJoinMediaGroupCallTimeoutTask = new Runnable()
    {
        public void run()
        {
            Log.e("lorlator-group", "[GroupCallImpl] mJoinGroupCallTimeoutTask gid=" + GroupCallImpl.this.mGid);
            GroupCallImpl.this.mJoinMediaGroupTimerRunning = false;
            if (GroupCallImpl.this.mGroupEventListener != null) {
                try
                {
                    GroupCallImpl.this.mGroupEventListener.onJoinMediaGroupCallRes(13, GroupCallImpl.this.mGid, GroupCallImpl.this.mSid);

                    GroupCallImpl.this.mSingnalState = SingnalState.GCST_END;
                    return;
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            GroupCallImpl.this.leaveMediaGroupCall(GroupCallImpl.this.mGid);
        }
    };

    private void startJoinMediaGroupCallTimeout()
    {
        this.mHandler.removeCallbacks(this.mJoinMediaGroupCallTimeoutTask);
        this.mHandler.postDelayed(this.mJoinMediaGroupCallTimeoutTask, SDKTimeouts.IP_READ_TIMEOUT);
        this.mJoinMediaGroupTimerRunning = true;
    }

    private void stopJoinMediaGroupCallTimeout()
    {
        this.mHandler.removeCallbacks(this.mJoinMediaGroupCallTimeoutTask);
        this.mJoinMediaGroupTimerRunning = false;
    }

    private boolean mBindMediaGroupTimerRunning = false;
    /**
     * Reports a failed bind with only the sid filled in, then zeroes mSid; bindMediaGroupCall has
     * already set mGid to 0, so no ids of the bind remain.
     */
    private Runnable mBindGroupCallTimeoutTask = new Runnable()
    {
        public void run()
        {
            Log.e("lorlator-group", "[GroupCallImpl] mBindGroupCallTimeoutTask sid=" + GroupCallImpl.this.mSid);
            GroupCallImpl.this.mBindMediaGroupTimerRunning = false;
            if (GroupCallImpl.this.mGroupEventListener != null) {
                try
                {
                    BindGroupResInfo info = new BindGroupResInfo();
                    info.mSid = GroupCallImpl.this.mSid;
                    GroupCallImpl.this.mGroupEventListener.onBindMediaGroupCallRes(13, info);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            GroupCallImpl.this.mSid = 0;
        }
    };

    private void startBindGroupCallTimeout()
    {
        this.mHandler.removeCallbacks(this.mBindGroupCallTimeoutTask);
        this.mHandler.postDelayed(this.mBindGroupCallTimeoutTask, SDKTimeouts.IP_READ_TIMEOUT);
        this.mBindMediaGroupTimerRunning = true;
    }

    private void stopBindGroupCallTimeout()
    {
        this.mHandler.removeCallbacks(this.mBindGroupCallTimeoutTask);
        this.mBindMediaGroupTimerRunning = false;
    }

    private boolean mJoinChannelTimerRunning = false;
    /**
     * Zeroes mReqId first, so a reply that arrives after the deadline fails the request-id match
     * in handleJoinMediaChannelRes and is dropped. It then reports code 13 with null server info
     * and uses the same END-or-leave fallback.
     */
    private Runnable mJoinMediaChannelTimeoutTask = new Runnable()
    {
        public void run()
        {
            Log.e("lorlator-group", "[GroupCallImpl] mJoinMediaChannelTimeoutTask sid=" + GroupCallImpl.this.mSid);
            GroupCallImpl.this.mReqId = 0;
            GroupCallImpl.this.mJoinChannelTimerRunning = false;
            if (GroupCallImpl.this.mGroupEventListener != null) {
                try
                {
                    GroupCallImpl.this.mGroupEventListener.onJoinMediaChannelRes(13, GroupCallImpl.this.mGid, GroupCallImpl.this.mSid, null);

                    GroupCallImpl.this.mSingnalState = SingnalState.GCST_END;
                    return;
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            GroupCallImpl.this.leaveMediaGroupCall(GroupCallImpl.this.mGid);
        }
    };

    private void startJoinMediaChannelTimeout()
    {
        this.mHandler.removeCallbacks(this.mJoinMediaChannelTimeoutTask);
        this.mHandler.postDelayed(this.mJoinMediaChannelTimeoutTask, SDKTimeouts.IP_READ_TIMEOUT);
        this.mJoinChannelTimerRunning = true;
    }

    private void stopJoinMediaChannelTimeout()
    {
        this.mHandler.removeCallbacks(this.mJoinMediaChannelTimeoutTask);
        this.mJoinChannelTimerRunning = false;
    }

    private boolean mRegetChannelTimerRunning = false;
    /**
     * Zeroes mReqId for the same late-reply reason and reports failure with null info. The call
     * state stays as it was, because losing a server re-fetch does not end the call.
     */
    private Runnable mRegetMediaChannelTimeoutTask = new Runnable()
    {
        public void run()
        {
            Log.e("lorlator-group", "[GroupCallImpl] mRegetMediaChannelTimeoutTask gid=" + GroupCallImpl.this.mGid + ", sid=" + GroupCallImpl.this.mSid);
            GroupCallImpl.this.mReqId = 0;
            GroupCallImpl.this.mRegetChannelTimerRunning = false;
            if (GroupCallImpl.this.mGroupEventListener != null) {
                try
                {
                    GroupCallImpl.this.mGroupEventListener.onRegetMediaChannelRes(13, GroupCallImpl.this.mGid, GroupCallImpl.this.mSid, null);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    private void startRegetMediaChannelTimeout()
    {
        this.mHandler.removeCallbacks(this.mRegetMediaChannelTimeoutTask);
        this.mHandler.postDelayed(this.mRegetMediaChannelTimeoutTask, SDKTimeouts.IP_READ_TIMEOUT);
        this.mRegetChannelTimerRunning = true;
    }

    private void stopRegetMediaChannelTimeout()
    {
        this.mHandler.removeCallbacks(this.mRegetMediaChannelTimeoutTask);
        this.mRegetChannelTimerRunning = false;
    }

    private boolean mIncomingRingTimerRunning = false;
    /**
     * Runs when an incoming call is left unanswered for 90000 ms, that is 90 seconds. It declines
     * to the server with status 1, the value every automatic refusal here sends, and reports the
     * end with INCOMING_CALL_TIMEOUT_ERR, then follows the usual END-or-leave fallback.
     */
    private Runnable mIncomingRingTimeoutTask = new Runnable()
    {
        public void run()
        {
            Log.e("lorlator-group", "[GroupCallImpl] mRegetMediaChannelTimeoutTask gid=" + GroupCallImpl.this.mGid + ", sid=" + GroupCallImpl.this.mSid);
            GroupCallImpl.this.mReqId = 0;
            GroupCallImpl.this.mIncomingRingTimerRunning = false;

            short status = 1;
            GroupCallImpl.this.sendApplyInviteMediaGroupRes(GroupCallImpl.this.mGid, GroupCallImpl.this.mSid, status);
            if (GroupCallImpl.this.mGroupEventListener != null) {
                try
                {
                    GroupCallImpl.this.mGroupEventListener.onMediaGroupCallEnd(GroupCallDetails.GroupFailCode.INCOMING_CALL_TIMEOUT_ERR, GroupCallImpl.this.mGid);

                    GroupCallImpl.this.mSingnalState = SingnalState.GCST_END;
                    return;
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            GroupCallImpl.this.leaveMediaGroupCall(GroupCallImpl.this.mGid);
        }
    };

    /**
     * Uses its own fixed 90-second delay rather than IP_READ_TIMEOUT, and replaces any ring
     * timeout already queued.
     */
    private void startIncomingRingTimeout()
    {
        this.mHandler.removeCallbacks(this.mIncomingRingTimeoutTask);
        this.mHandler.postDelayed(this.mIncomingRingTimeoutTask, 90000L);
        this.mIncomingRingTimerRunning = true;
    }

    private void stopIncomingRingTimeout()
    {
        this.mHandler.removeCallbacks(this.mIncomingRingTimeoutTask);
        this.mIncomingRingTimerRunning = false;
    }

    /**
     * Replaces the listener for every callback. null is accepted: every report checks for it, and
     * the timeout tasks then fall back to leaving the call.
     */
    public void setGroupEventListener(IGroupEventListener l)
    {
        this.mGroupEventListener = l;
    }

    /**
     * Checks in order: 1 with no network, 3 when the signalling link is down, 9 unless IDLE,
     * otherwise 0 after sending. On send it records gid and the invited uids, arms the start
     * timeout and the 8000 ms heartbeat, and enters DAILING, the only state in which the reply is
     * accepted.
     */
    public int startMediaGroupCall(long gid, int[] members)
    {
        int ret = 0;
        if (!Utils.isNetworkAvailable(this.mContext)) {
            ret = 1;
        } else if (!this.mDataSource.isConnected()) {
            ret = 3;
        } else if (this.mSingnalState != SingnalState.GCST_IDLE) {
            Log.e("lorlator-group", "[GroupCallImpl] start media group call err, gid:" + gid + ", current State: " + this.mSingnalState);
            ret = 9;
        } else {
            PStartMediaGroupCall start = new PStartMediaGroupCall();
            start.seqId = this.mGroupManager.nextSeq();
            start.gid = gid;
            start.isAll = 0;
            start.version = 0;
            start.inviteUid = array2UidVector(members);

            this.mGid = gid;
            // The stored vector is the same object placed in the packet.
            this.mGroupCallMembers = start.inviteUid;

            // The reply URI 16771 passed with the request is the one registered in the constructor
            // and routed by onData to handleStartMediaGroupCallRes.
            this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(16515, start), 16771);
            Log.verbose("lorlator-group", this, start.toString());
            startMediaGroupCallTimeout();
            startUIAliveTimer(STARTUI_ALIVE_INTERVAL);
            this.mSingnalState = SingnalState.GCST_DAILING;
            dumpSignalState();
        }
        return ret;
    }

    /**
     * Has the same 1 and 3 checks but no state check, so it can run during a live call. It records
     * gid and the invited uids and arms the invite timeout; the reply comes back as 19075 to
     * handleInviteMediaGroupRes.
     */
    public int inviteMediaGroupCall(long gid, int sid, int[] members)
    {
        int ret = 0;
        if (!Utils.isNetworkAvailable(this.mContext)) {
            ret = 1;
        } else if (!this.mDataSource.isConnected()) {
            ret = 3;
        } else {
            PCS_InviteMediaGroup invite = new PCS_InviteMediaGroup();
            invite.seqId = this.mGroupManager.nextSeq();
            invite.gid = gid;
            invite.sid = sid;
            invite.appId = this.mConfig.appId();
            invite.inviter = this.mConfig.uid();
            invite.toUid = array2UidVector(members);

            this.mGid = gid;
            this.mInvitedMembers = invite.toUid;

            this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(17283, invite), 19075);
            Log.verbose("lorlator-group", this, invite.toString());
            startInviteMediaGroupTimeout();
        }
        return ret;
    }

    /**
     * Joins an existing group call from IDLE, with the same 0/1/3/9 results as
     * startMediaGroupCall. It enters JOINING, which handleJoinMediaGroupCallRes requires, and arms
     * the join timeout plus the 8000 ms heartbeat.
     */
    public int joinMediaGroupCall(long gid)
    {
        int ret = 0;
        if (!Utils.isNetworkAvailable(this.mContext)) {
            ret = 1;
        } else if (!this.mDataSource.isConnected()) {
            ret = 3;
        } else if (this.mSingnalState != SingnalState.GCST_IDLE) {
            Log.e("lorlator-group", "[GroupCallImpl] join media group call err, gid:" + gid + ", current State: " + this.mSingnalState);
            ret = 9;
        } else {
            PCS_UserJoinMediaGroup join = new PCS_UserJoinMediaGroup();
            join.seqId = this.mGroupManager.nextSeq();
            join.gid = gid;
            join.reserver = 0;
            Log.verbose("lorlator-group", this, join.toString());

            this.mGid = gid;
            this.mPushDataTransId = 0L;

            this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(15491, join), 15747);
            Log.verbose("lorlator-group", this, join.toString());

            startJoinMediaGroupCallTimeout();
            startUIAliveTimer(STARTUI_ALIVE_INTERVAL);
            this.mSingnalState = SingnalState.GCST_JOINING;
        }
        return ret;
    }

    /**
     * Returns 9 and does nothing when no call is active or gid is not the current one; for
     * example, with mGid 42, leaveMediaGroupCall(7) is refused. Otherwise it sends the leave
     * packet unless the state is END, then resets to IDLE.
     */
    public int leaveMediaGroupCall(long gid)
    {
        int ret = 0;
        if ((this.mSingnalState == SingnalState.GCST_IDLE) || (this.mGid != gid))
        {
            Log.e("lorlator-group", "[GroupCallImpl] leave group call return, groupid=" + gid + ", mGid:" + this.mGid);
            ret = 9;
        } else {
            Log.v("lorlator-group", "[GroupCallImpl] leave group call, gid=" + gid);
            // END is reached after a timeout or a failed start reply, and in that state no leave
            // packet goes out.
            if (this.mSingnalState != SingnalState.GCST_END) {
                sendLeaveMediaGroupCall(gid);
            }
            resetGroupCallInfo();
        }
        return ret;
    }

    /**
     * Sends without arming a timeout; the reply URI 16259 only reaches handleLeaveMediaGroupRes,
     * which just logs it.
     */
    private void sendLeaveMediaGroupCall(long gid)
    {
        PCS_UserLeaveMediaGroup leave = new PCS_UserLeaveMediaGroup();
        leave.gid = gid;
        leave.seqId = this.mGroupManager.nextSeq();
        this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(16003, leave), 16259);
        Log.verbose("lorlator-group", this, leave.toString());
    }

    /**
     * Valid only while INCOMING, otherwise it returns 9 after the network checks. It stops the
     * ring timer and sends status 4 to accept or 3 to decline. Accepting moves to TALK; declining
     * stops the heartbeat and returns to IDLE without clearing gid or sid.
     */
    public int answerMediaGroupCall(long gid, int sid, boolean accept)
            throws RemoteException
    {
        int ret = 0;
        if (!Utils.isNetworkAvailable(this.mContext)) {
            ret = 1;
        } else if (!this.mDataSource.isConnected()) {
            ret = 3;
        } else if (this.mSingnalState != SingnalState.GCST_INCOMING) {
            Log.e("lorlator-group", "[GroupCallImpl]answer group call return err, state=" + this.mSingnalState + ", groupid=" + gid);
            ret = 9;
        }
        else
        {
            Log.v("lorlator-group", "[GroupCallImpl]answer group call, groupid=" + gid + ",accept:" + accept);

            stopIncomingRingTimeout();
            short status = 3;
            if (accept) {
                status = 4;
            }
            sendApplyInviteMediaGroupRes(gid, sid, status);
            if (accept) {
                this.mSingnalState = SingnalState.GCST_TALK;
            } else {
                stopUIAliveTimer();
                this.mSingnalState = SingnalState.GCST_IDLE;
            }
        }
        return ret;
    }

    /**
     * Binds sid to a group call with the given inviters and members. The group id is unknown until
     * the reply, so mGid is zeroed and only mSid is stored. handleBindGroupCallRes fills in both
     * on success, or the bind timeout clears mSid.
     */
    public int bindMediaGroupCall(int sid, int[] inviters, int[] members) {
        int ret = 0;
        if (!Utils.isNetworkAvailable(this.mContext)) {
            ret = 1;
        } else if (!this.mDataSource.isConnected()) {
            ret = 3;
        } else {
            PCS_BindGroupChat bind = new PCS_BindGroupChat();
            bind.m_seqId = this.mGroupManager.nextSeq();
            bind.m_sid = sid;
            bind.member = array2UidVector(members);
            bind.inviters = array2UidVector(inviters);

            this.mGid = 0L;
            this.mSid = sid;
            this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(11651, bind), 11907);
            Log.verbose("lorlator-group", this, bind.toString());
            startBindGroupCallTimeout();
        }
        return ret;
    }

    /**
     * ret starts at 1, so the no-network case needs no branch; it becomes 3 when the link is down
     * and 0 after sending. The request id, sid and gid are saved before sending, so the reply can
     * be matched against mReqId and reported with mGid.
     */
    public int joinMediaChannel(long gid, int sid)
    {
        int ret = 1;
        if (Utils.isNetworkAvailable(this.mContext)) {
            if (!this.mDataSource.isConnected()) {
                ret = 3;
            } else {
                PJoinChannel2 join = new PJoinChannel2();
                join.mReqId = this.mGroupManager.nextSeq();
                join.mSid = sid;
                // The flag starts at 177 and has the bit of value 2 OR-ed in when mCallType is 2,
                // which gives 177 | 2 = 179. regetMediaChannel builds its flag the same way.
                join.mFlag = 177;
                if (this.mCallType == 2) {
                    join.mFlag |= 2;
                }
                join.mSrcId = this.mConfig.uid();
                join.mIp = this.mConfig.userData().clientIp;
                join.mClientType = 1;
                join.mAppId = this.mConfig.userData().appId;

                this.mReqId = join.mReqId;
                this.mSid = sid;
                this.mGid = gid;

                startJoinMediaChannelTimeout();

                this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(5064, join), 1224);
                Log.verbose("lorlator-group", this, join.toString());

                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Asks again for media servers for sid, using the same flag rule as joinMediaChannel. gid is
     * not stored, so the reply reports mGid. Overwriting mReqId means a join reply still pending
     * now fails its match and is dropped.
     */
    public int regetMediaChannel(long gid, int sid)
    {
        int ret = 0;
        if (!Utils.isNetworkAvailable(this.mContext)) {
            ret = 1;
        } else if (!this.mDataSource.isConnected()) {
            ret = 3;
        } else {
            PReGetMediaServer reget = new PReGetMediaServer();
            reget.mReqId = this.mGroupManager.nextSeq();
            reget.mSrcId = this.mConfig.uid();
            reget.mUid = this.mConfig.uid();
            reget.mIp = this.mConfig.userData().clientIp;
            reget.mSid = sid;
            reget.mFlag = 177;
            if (this.mCallType == 2) {
                reget.mFlag |= 2;
            }
            this.mReqId = reget.mReqId;
            this.mSid = sid;

            startRegetMediaChannelTimeout();
            this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(5576, reget), 5832);
            // uid and sid are masked with 0xFFFFFFFFL to print them as unsigned; an int of -1 logs
            // as 4294967295.
            Log.v("lorlator-group", "[GroupCallImpl] regetMediaChannel from:" + (this.mConfig.uid() & 0xFFFFFFFFL) + " sid:" + (sid & 0xFFFFFFFFL));
        }
        return ret;
    }

    /**
     * Arms no timer; onData unmarshals the 1736 reply and uses nothing from it. Overwriting mReqId
     * makes any pending join or re-get reply fail its match.
     */
    public int leaveMediaChannel(long chatId, int sid) {
        int ret = 0;
        if (!Utils.isNetworkAvailable(this.mContext)) {
            ret = 1;
        } else if (!this.mDataSource.isConnected()) {
            ret = 3;
        } else {
            PLeaveChannel leave = new PLeaveChannel();
            leave.mReqid = this.mGroupManager.nextSeq();
            leave.mSrcId = this.mConfig.uid();
            leave.mUid = this.mConfig.uid();
            leave.mSid = sid;

            this.mReqId = leave.mReqid;
            this.mSid = sid;

            this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(1480, leave), 1736);
            Log.verbose("lorlator-group", this, leave.toString());
        }
        return ret;
    }

    /**
     * The kick timestamp is derived from the chat id by ChatUtils, and the targets are appended in
     * array order. The 6344 reply is only logged in onData, and nothing here waits on it.
     */
    public int kickMediaChannel(long gid, int sid, int[] guys) {
        int ret = 0;
        if (!Utils.isNetworkAvailable(this.mContext)) {
            ret = 1;
        } else if (!this.mDataSource.isConnected()) {
            ret = 3;
        } else {
            PKickUserFromChannel kick = new PKickUserFromChannel();
            kick.reqId = this.mGroupManager.nextSeq();
            kick.srcId = this.mConfig.uid();
            kick.sid = sid;
            kick.timestamp = ChatUtils.getTimeStampFromChatId(gid);
            kick.appId = this.mConfig.appId();

            for (int i = 0; i < guys.length; i++) {
                kick.vecTargets.add(Integer.valueOf(guys[i]));
            }
            this.mReqId = kick.reqId;
            this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(6088, kick), 6344);

            Log.v("lorlator-group", kick.toString());
        }
        return ret;
    }

    /**
     * Requests the full member list of gid, with no network check and no timeout. The reply goes
     * to handleGetMediaGroupInfoRes as a flag-0 snapshot; handleMediaGroupPush calls this when a
     * push arrives out of sequence.
     */
    public void pullMeidaGroupInfo(long gid) {
        PCS_GetMediaGroupInfo reg = new PCS_GetMediaGroupInfo();
        reg.gid = gid;
        reg.seqId = this.mGroupManager.nextSeq();
        this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(18307, reg), 18563);

        Log.v("lorlator-group", reg.toString());
    }

    /**
     * Dropped when this seqId was already seen for the local uid. Otherwise it stops the bind
     * timeout, and any resCode other than 200 gives 1; only a 200 adopts the reply's gid and sid.
     * The listener receives the reply's ids and members whatever the result.
     */
    private void handleBindGroupCallRes(PCS_BindGroupChatRes res) {
        Log.v("lorlator-group", res.toString());
        if (this.mDuplicateCleaner.isDuplicateMsg(11907, res.m_seqId, this.mConfig.uid())) {
            Log.e("lorlator-group", "[Duplicate]" + res.toString());
            return;
        }

        stopBindGroupCallTimeout();
        int ret = 0;
        if (res.resCode != 200) {
            Log.e("lorlator-group", "bind group chat failed");
            ret = 1;
        } else {
            this.mGid = res.m_gid;
            this.mSid = res.m_sid;
        }

        if (this.mGroupEventListener != null) try {
            BindGroupResInfo info = new BindGroupResInfo();
            info.mGid = res.m_gid;
            info.mSid = res.m_sid;
            info.mMembers = new int[res.member.size()];
            for (int i = 0; i < res.member.size(); i++) {
                info.mMembers[i] = ((Integer) res.member.get(i)).intValue();
            }

            this.mGroupEventListener.onBindMediaGroupCallRes(ret, info);

            // When the bind succeeded and the bound sid is the one-to-one call now in progress,
            // GroupManager switches that call over to the group call.
            if (ret == 0 && this.mGroupManager.get1V1CallingSid() == info.mSid)
                this.mGroupManager.switchToGroupCall();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops duplicate seqIds first, then any reply outside DAILING, for example one that arrives
     * after a timeout has set END. A 200 moves to TALK; anything else sets END, and the listener
     * gets 0 or 1 with the reply's gid and sid.
     */
    private void handleStartMediaGroupCallRes(PStartMediaGroupCallRes res)
    {
        Log.v("lorlator-group", res.toString());
        if (this.mDuplicateCleaner.isDuplicateMsg(16771, res.seqId, this.mConfig.uid())) {
            Log.e("lorlator-group", "[Duplicate]" + res.toString());
            return;
        }

        if (this.mSingnalState != SingnalState.GCST_DAILING) {
            Log.e("lorlator-group", "[GroupCallImpl] handleStartMediaGroupCallRes return for state :" + this.mSingnalState + ", gid:" + res.gid + ", mGid:" + this.mGid);

            return;
        }
        stopMediaGroupCallTimeout();
        int ret = 0;
        if (res.resCode != 200) {
            Log.e("lorlator-group", "bind group chat failed");
            ret = 1;
        }

        if (ret == 0) {
            this.mSingnalState = SingnalState.GCST_TALK;
            // The 8000 ms start heartbeat is stopped before the 5000 ms one is posted, because
            // startUIAliveTimer does not remove an earlier copy itself.
            stopUIAliveTimer();
            startUIAliveTimer(UI_ALIVE_INTERVAL);
        } else {
            this.mSingnalState = SingnalState.GCST_END;
        }
        dumpSignalState();

        if (this.mGroupEventListener != null) try {
            this.mGroupEventListener.onStartMediaGroupCallRes(ret, res.gid, res.sid);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters INCOMING and arms both the 8000 ms heartbeat and the 90-second ring timeout. It then
     * stores the caller's gid, sid, inviter and media type, which answerMediaGroupCall, the
     * getters and the timeouts read later. hasShow stays false when there is no listener or the
     * callback throws, and that case is only logged.
     */
    private void showIncomingGroupCall(long gid, int inviter, int sid, int mediaType)
    {
        Log.v("lorlator-group", "[GroupCallImpl] showIncomingGroupCall gid:" + gid + ", sid:" + (sid & 0xFFFFFFFFL));

        this.mSingnalState = SingnalState.GCST_INCOMING;
        startUIAliveTimer(STARTUI_ALIVE_INTERVAL);
        startIncomingRingTimeout();

        boolean hasShow = false;
        this.mGid = gid;
        this.mSid = sid;
        this.mInviter = inviter;
        this.mCallType = mediaType;
        if (this.mGroupEventListener != null) try {
            InviteMediaGroupInfo info = new InviteMediaGroupInfo();
            info.mGid = this.mGid;
            info.mSid = this.mSid;
            info.mInvitor = inviter;
            info.mCallType = mediaType;
            this.mGroupEventListener.onInviteMediaGroupCall(info);

            hasShow = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (!hasShow)
            Log.error("lorlator-group", this, "group incoming call[missing]");
    }

    /**
     * Only logs the group id; it sends nothing and changes no state.
     */
    private void saveMissCallAndNotify(long gid, int inviter, int seq)
    {
        Log.error("lorlator-group", this, "gid = " + (0xFFFFFFFF & gid));
    }

    /**
     * Decides what to do with an incoming invite. It refuses with status 1 when a group call is
     * active, the phone's own call is not idle, or the SDK is busy. With a one-to-one call
     * running, the same sid switches to the group and any other sid is refused; a busy one-to-one
     * side also refuses. Only when every check passes does the call ring, with no reply sent yet.
     */
    private void handleMediaGroupCall(PCS_ApplyInviteMediaGroup req, boolean isPushMsg)
    {
        Log.v("lorlator-group", req.toString());

        short status = 0;
        long chatId = req.gid;

        if (this.mSingnalState != SingnalState.GCST_IDLE) {
            Log.e("lorlator-group", "[GroupCallImpl] handleMediaGroupCall return for state :" + this.mSingnalState + ", gid:" + req.gid + ", mGid:" + this.mGid);

            saveMissCallAndNotify(chatId, req.inviter, req.seqId);
            status = 1;
        }
        else if (!Utils.isSysPhoneIdle(this.mContext)) {
            saveMissCallAndNotify(chatId, req.inviter, req.seqId);
            status = 1;
            Log.v("lorlator-group", "[GroupCallImpl] systemphone in call now, so ignore incoming group call");
        } else if (this.mSdkState.isSdkBusy()) {
            Log.error("lorlator-group", this, "group call incoming, state = " + SDKCache.getInstance().getSdkCallState());

            status = 1;
        } else {
            int curCallSid = this.mGroupManager.get1V1CallingSid();
            if (curCallSid > 0) {
                if (req.sid == curCallSid) {
                    // The invite's sid matches the current one-to-one call, so it is answered at
                    // once with status 4 and the listener is asked to switch. Both steps happen
                    // only when a listener is set, and the method returns without the status-1
                    // reply below.
                    if (this.mGroupEventListener != null) try {
                        PCS_ApplyInviteMediaGroupRes inviteRes = new PCS_ApplyInviteMediaGroupRes();
                        inviteRes.seqId = this.mGroupManager.nextSeq();
                        inviteRes.gid = req.gid;
                        inviteRes.sid = req.sid;
                        inviteRes.status = 4;
                        this.mDataSource.send(IProtoHelper.protoToByteBuffer(17795, inviteRes));
                        Log.v("lorlator-group", "[GroupCallImpl] bind group, send res to server, groupid=" + (req.gid & 0xFFFFFFFF) + ", seqid=" + inviteRes.seqId + ", sid=" + req.sid + ", st=" + inviteRes.status);

                        this.mGroupEventListener.onSwitchToGroupCall(req.gid, req.sid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    saveMissCallAndNotify(chatId, req.inviter, req.seqId);

                    status = 1;

                    Log.v("lorlator-group", "[GroupCallImpl] 1v1 calling now, so ignore incoming group call");
                }
            } else if (this.mGroupManager.is1V1Busy()) {
                saveMissCallAndNotify(chatId, req.inviter, req.seqId);

                status = 1;

                Log.v("lorlator-group", "[GroupCallImpl] 1v1 busy now, so ignore incoming group call");
            }
            else {
                // The only caller passes false, so this branch always marks the SDK as being in a
                // group call and rings with media type 2. The answer is sent later by
                // answerMediaGroupCall or by a timer.
                if (!isPushMsg) {
                    SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_GROUPCALL);
                    showIncomingGroupCall(req.gid, req.inviter, req.sid, 2);
                }
                return;
            }
        }
        // Reached only from the refusal branches, each of which has set status to 1.
        sendApplyInviteMediaGroupRes(req.gid, req.sid, status);
    }

    /**
     * Acknowledges the invite with its own seqId, gid and sid before deciding on it, so the ack
     * goes out even when the invite is then refused.
     */
    private void sendAckAndHandleMediaGroupCall(PCS_ApplyInviteMediaGroup req)
    {
        PCS_ApplyInviteMediaGroupAck inviteAck = new PCS_ApplyInviteMediaGroupAck();
        inviteAck.seqId = req.seqId;
        inviteAck.gid = req.gid;
        inviteAck.sid = req.sid;
        this.mDataSource.send(IProtoHelper.protoToByteBuffer(17539, inviteAck));
        Log.v("lorlator-group", req.toString());

        handleMediaGroupCall(req, false);
    }

    /**
     * Sends the verdict on an invite with a fresh seqId. It uses send instead of ensureSend, so no
     * reply URI is paired and no timeout is armed.
     */
    private void sendApplyInviteMediaGroupRes(long gid, int sid, short status)
    {
        PCS_ApplyInviteMediaGroupRes inviteRes = new PCS_ApplyInviteMediaGroupRes();
        inviteRes.seqId = this.mGroupManager.nextSeq();
        inviteRes.gid = gid;
        inviteRes.sid = sid;
        inviteRes.status = status;
        this.mDataSource.send(IProtoHelper.protoToByteBuffer(17795, inviteRes));
        Log.v("lorlator-group", inviteRes.toString());
    }

    /**
     * Duplicates are keyed by req.inviter, not by the local uid as in the other handlers. Offline
     * invites, meaning those onData did not receive on the long connection, are only logged and
     * are neither acknowledged nor shown.
     */
    private void handleInviteMediaGroup(PCS_ApplyInviteMediaGroup req, boolean offline) {
        Log.verbose("lorlator-group", this, req.toString());
        if (this.mDuplicateCleaner.isDuplicateMsg(18051, req.seqId, req.inviter)) {
            Log.error("lorlator-group", this, "[Duplicate]" + req.toString());
            return;
        }

        if (offline) {
            Log.v("lorlator-group", "offline message, save miss call");
            return;
        }

        sendAckAndHandleMediaGroupCall(req);
    }

    /**
     * Logs every entry before the duplicate check, so repeated replies are logged too. It then
     * builds one snapshot with flag 0, listing each uid with its status in the map's key order,
     * and reports it as a one-element array.
     */
    private void handleGetMediaGroupInfoRes(PCS_GetMediaGroupInfoRes res) {
        Log.verbose("lorlator-group", this, res.toString());

        Iterator iter = res.addUser.entrySet().iterator();
        Map.Entry entry;
        while (iter.hasNext()) {
            entry = (Map.Entry)iter.next();
            Log.v("lorlator-group", "uid =" + (((Integer)entry.getKey()).intValue() & 0xFFFFFFFFL) + ", " + ((PMediaUserInfo)entry.getValue()).toString());
        }

        if (this.mDuplicateCleaner.isDuplicateMsg(18563, res.seqId, this.mConfig.uid())) {
            Log.error("lorlator-group", this, "[Duplicate]" + res.toString());
            return;
        }

        Log.v("lorlator-group", "[GroupCallImpl] handleGetMediaGroupInfoRes.");

        GroupMemberStateInfo membersSTinfo = new GroupMemberStateInfo();
        membersSTinfo.mGid = res.gid;
        membersSTinfo.mMembers = new ArrayList();
        membersSTinfo.mStatus = new ArrayList();
        membersSTinfo.mFlag = 0;
        iter = res.addUser.keySet().iterator();
        while (iter.hasNext()) {
            Integer one = (Integer)iter.next();
            GroupMemberInner member = new GroupMemberInner();
            member.mUserUid = one.intValue();
            membersSTinfo.mMembers.add(member);
            membersSTinfo.mStatus.add(Short.valueOf(((PMediaUserInfo)res.addUser.get(one)).status));
        }

        if (this.mGroupEventListener != null) try {
            GroupMemberStateInfo[] infos = { membersSTinfo };
            this.mGroupEventListener.onGroupCallMemberStateChange(infos); } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored unless it belongs to the current gid. A push is applied only when transId is exactly
     * one past mCurrentTransId: with mCurrentTransId 5, a push of 6 is applied, while a push of 8
     * sets it to 8 and pulls the full list instead, so the snapshot brings the listener back in
     * step.
     */
    private void handleMediaGroupPush(PCS_MediaGroupPushData res) {
        Log.verbose("lorlator-group", this, res.toString());

        if (this.mGid != res.gid) {
            Log.e("lorlator-group", "[GroupCallImpl] handleMediaGroupPush return for mGid(" + this.mGid + ") gid(" + res.gid + ")");

            return;
        }
        if (this.mCurrentTransId + 1L != res.transId) {
            Log.i("lorlator-group", "[GroupCallImpl] handleMediaGroupPush pull currentId(" + this.mCurrentTransId + ") inTransId(" + res.transId + ")");

            this.mCurrentTransId = res.transId;
            pullMeidaGroupInfo(res.gid);
            return;
        }

        this.mCurrentTransId = res.transId;
        int i = 0;
        // One array slot per non-empty map. With additions and removals but no changes, the array
        // has 2 entries, flag 1 then flag 3. When all three maps are empty, an empty array is
        // still reported.
        int retArrSize = 0;
        if (res.addUser.size() > 0)
            retArrSize++;
        if (res.changeUser.size() > 0)
            retArrSize++;
        if (res.delUser.size() > 0) {
            retArrSize++;
        }

        GroupMemberStateInfo[] infos = new GroupMemberStateInfo[retArrSize];
        if (res.addUser.size() > 0) {
            infos[i] = new GroupMemberStateInfo();
            infos[i].mGid = res.gid;
            infos[i].mMembers = new ArrayList();
            infos[i].mStatus = new ArrayList();

            Iterator iter = res.addUser.keySet().iterator();
            while (iter.hasNext()) {
                Integer one = (Integer)iter.next();
                GroupMemberInner member = new GroupMemberInner();
                member.mUserUid = one.intValue();
                infos[i].mMembers.add(member);
                infos[i].mStatus.add(Short.valueOf(((PMediaUserInfo)res.addUser.get(one)).status));
                Log.v("lorlator-group", "add uid =" + (one.intValue() & 0xFFFFFFFFL) + ", state = " + ((PMediaUserInfo)res.addUser.get(one)).status);
            }

            // Flag 1 marks added members, 2 changed members and 3 removed members; the full
            // snapshot from handleGetMediaGroupInfoRes uses 0.
            infos[i].mFlag = 1;
            i++;
        }
        if (res.changeUser.size() > 0) {
            infos[i] = new GroupMemberStateInfo();
            infos[i].mGid = res.gid;
            infos[i].mMembers = new ArrayList();
            infos[i].mStatus = new ArrayList();

            Iterator iter = res.changeUser.keySet().iterator();
            while (iter.hasNext()) {
                Integer one = (Integer)iter.next();
                GroupMemberInner member = new GroupMemberInner();
                member.mUserUid = one.intValue();
                infos[i].mMembers.add(member);
                infos[i].mStatus.add(Short.valueOf(((PMediaUserInfo)res.changeUser.get(one)).status));
                Log.v("lorlator-group", "change uid =" + (one.intValue() & 0xFFFFFFFFL) + ", state = " + ((PMediaUserInfo)res.changeUser.get(one)).status);
            }

            infos[i].mFlag = 2;
            i++;
        }
        if (res.delUser.size() > 0) {
            infos[i] = new GroupMemberStateInfo();
            infos[i].mGid = res.gid;
            infos[i].mMembers = new ArrayList();
            infos[i].mStatus = new ArrayList();

            Iterator iter = res.delUser.keySet().iterator();
            while (iter.hasNext()) {
                Integer one = (Integer)iter.next();
                GroupMemberInner member = new GroupMemberInner();
                member.mUserUid = one.intValue();
                infos[i].mMembers.add(member);
                // delUser values are stored as they are, unlike the add and change entries, whose
                // status is read from PMediaUserInfo.
                infos[i].mStatus.add(res.delUser.get(one));
                Log.v("lorlator-group", "del uid =" + (one.intValue() & 0xFFFFFFFFL));
            }
            infos[i].mFlag = 3;

            i++;
        }

        if (this.mGroupEventListener != null) try {
            this.mGroupEventListener.onGroupCallMemberStateChange(infos); } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; no state or timer depends on the leave reply.
     */
    private void handleLeaveMediaGroupRes(PCS_UserLeaveMediaGroupRes res) {
        Log.verbose("lorlator-group", this, res.toString());
    }

    /**
     * Drops duplicates, stops the invite timeout and reports 0 for resCode 200 or 1 otherwise,
     * with the reply's gid and sid. The call state is not touched.
     */
    private void handleInviteMediaGroupRes(PCS_InviteMediaGroupRes res) {
        Log.verbose("lorlator-group", this, res.toString());
        if (this.mDuplicateCleaner.isDuplicateMsg(19075, res.seqId, this.mConfig.uid())) {
            Log.error("lorlator-group", this, "[Duplicate]" + res.toString());
            return;
        }

        stopInviteMediaGroupTimeout();
        int ret = 0;
        if (res.resCode != 200) {
            ret = 1;
        }

        if (this.mGroupEventListener != null) try {
            InviteMediaGroupInfo info = new InviteMediaGroupInfo();
            info.mGid = res.gid;
            info.mSid = res.sid;

            this.mGroupEventListener.onInviteMediaGroupCallRes(ret, info); } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the state before the duplicate filter, so a reply outside JOINING is dropped without
     * being recorded as seen. It reports 0 without reading a result code, moves to TALK and swaps
     * the 8000 ms heartbeat for the 5000 ms one.
     */
    private void handleJoinMediaGroupCallRes(PCS_UserJoinMediaGroupRes res) {
        Log.verbose("lorlator-group", this, res.toString());
        if (this.mSingnalState != SingnalState.GCST_JOINING) {
            Log.e("lorlator-group", "[GroupCallImpl] handleJoinMediaGroupCallRes return for state :" + this.mSingnalState + ", gid:" + res.gid + ", mGid:" + this.mGid);

            return;
        }

        if (this.mDuplicateCleaner.isDuplicateMsg(15747, res.seqId, this.mConfig.uid())) {
            Log.error("lorlator-group", this, "[Duplicate]" + res.toString());
            return;
        }

        stopJoinMediaGroupCallTimeout();
        if (this.mGroupEventListener != null) try {
            this.mGroupEventListener.onJoinMediaGroupCallRes(0, res.gid, res.sid); } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.mSingnalState = SingnalState.GCST_TALK;
        dumpSignalState();

        stopUIAliveTimer();
        startUIAliveTimer(UI_ALIVE_INTERVAL);
    }

    /**
     * Dropped when the request id is not the pending one (which also covers replies after a
     * timeout zeroed mReqId) or when it was already seen. The result is 1 when the sid is 0, the
     * cookie is missing or empty, or both the media and video proxy lists are empty; otherwise
     * server info is built from the reply.
     */
    private void handleJoinMediaChannelRes(PJoinChannelRes res) {
        Log.verbose("lorlator-group", this, res.toString());
        if ((res.mReqId != this.mReqId) ||
                (this.mDuplicateCleaner.isDuplicateMsg(1224, res.mReqId))) {
            Log.error("lorlator-group", this, "[Duplicate]" + res.toString());
            return;
        }

        stopJoinMediaChannelTimeout();
        this.mReqId = 0;

        PYYMediaServerInfo info = null;
        int ret = 0;
        if ((res.mSid == 0) || (res.mCookie == null) || (res.mCookie.length == 0) || ((res.mMediaProxyInfo.size() == 0) && (res.mVideoProxyInfo.size() == 0)))
        {
            Log.e("lorlator-group", "handleJoinMediaChannelRes res:" + res.toString());
            ret = 1;
        }
        else {
            info = new PYYMediaServerInfo();
            info.mSrcId = res.mSrcId;
            info.mCookie = res.mCookie;
            info.mTimestamp = res.mTimestamp;
            info.mMediaProxyInfo = res.mMediaProxyInfo;
            info.mVideoProxyInfo = res.mVideoProxyInfo;
        }

        dumpSignalState();
        if (this.mGroupEventListener != null) try {
            // The gid comes from mGid as stored by joinMediaChannel, while the sid is the one in
            // the reply.
            this.mGroupEventListener.onJoinMediaChannelRes(ret, this.mGid, res.mSid, info); } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same request-id and duplicate filter as the join reply. Here failure needs only one
     * empty list: sid 0, no media proxies or no video proxies each give 1. The ids reported are
     * the stored mGid and mSid.
     */
    private void handleRegetMediaChannelRes(PReGetMediaServerRes res)
    {
        Log.verbose("lorlator-group", this, res.toString());
        if ((res.mReqId != this.mReqId) ||
                (this.mDuplicateCleaner.isDuplicateMsg(5832, res.mReqId))) {
            Log.error("lorlator-group", this, "[Duplicate]" + res.toString());
            return;
        }

        Log.v("lorlator-group", "[GroupCallImpl] handleRegetMediaChannelRes.");

        stopRegetMediaChannelTimeout();
        this.mReqId = 0;

        PYYMediaServerInfo info = null;
        int ret = 0;
        if ((res.mSid == 0) || (res.mMediaProxyInfo.size() == 0) || (res.mVideoProxyInfo.size() == 0))
        {
            Log.e("lorlator-group", "handleRegetMediaChannelRes res:" + res.toString());
            ret = 1;
        }
        else {
            info = new PYYMediaServerInfo();
            info.mSrcId = res.mSid;
            info.mPipUid = res.mUid;
            info.mMediaProxyInfo = res.mMediaProxyInfo;
            info.mVideoProxyInfo = res.mVideoProxyInfo;
        }

        if (this.mGroupEventListener != null) try {
            this.mGroupEventListener.onRegetMediaChannelRes(ret, this.mGid, this.mSid, info); } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored sid only for the current gid, otherwise 0; the log masks ids so they
     * print as unsigned.
     */
    public int getIncomingGroupCallSid(long gid)
    {
        Log.v("lorlator-group", "[GroupCallImpl] getIncomingGroupCallSid gid:" + gid + ", mGid:" + (this.mGid & 0xFFFFFFFFL) + ", sid:" + (this.mSid & 0xFFFFFFFFL));

        return gid == this.mGid ? this.mSid : 0;
    }

    /**
     * Returns the stored inviter only for the current gid, otherwise 0.
     */
    public int getIncomingGroupCallInviter(long gid)
    {
        return gid == this.mGid ? this.mInviter : 0;
    }

    /**
     * Reads the buffer little-endian and skips the header only for packets from the long
     * connection. Each branch unmarshals into its packet class and calls the matching handler; on
     * InvalidProtocolData the stack trace is printed and the packet is dropped. URIs 1736 and 6344
     * have no handler.
     */
    public void onData(int uri, ByteBuffer data, boolean fromLongConn)
    {
        Log.verbose("lorlator-group", this, "uri = " + (0xFFFFFFFFL & uri));
        data.order(ByteOrder.LITTLE_ENDIAN);
        if (fromLongConn) {
            IProtoHelper.skipHeader(data);
        }
        if (uri == 11907) {
            PCS_BindGroupChatRes res = new PCS_BindGroupChatRes();
            try {
                res.unmarshall(data);
                handleBindGroupCallRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 16771) {
            PStartMediaGroupCallRes res = new PStartMediaGroupCallRes();
            try {
                res.unmarshall(data);
                handleStartMediaGroupCallRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 18051) {
            PCS_ApplyInviteMediaGroup req = new PCS_ApplyInviteMediaGroup();
            try {
                req.unmarshall(data);
                // An invite that did not arrive on the long connection is passed in as offline,
                // and handleInviteMediaGroup then only logs it.
                handleInviteMediaGroup(req, !fromLongConn);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 18563) {
            PCS_GetMediaGroupInfoRes res = new PCS_GetMediaGroupInfoRes();
            try {
                res.unmarshall(data);
                handleGetMediaGroupInfoRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 20611) {
            PCS_MediaGroupPushData push = new PCS_MediaGroupPushData();
            try {
                push.unmarshall(data);
                handleMediaGroupPush(push);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 16259) {
            PCS_UserLeaveMediaGroupRes res = new PCS_UserLeaveMediaGroupRes();
            try {
                res.unmarshall(data);
                handleLeaveMediaGroupRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 19075) {
            PCS_InviteMediaGroupRes res = new PCS_InviteMediaGroupRes();
            try {
                res.unmarshall(data);
                handleInviteMediaGroupRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 15747) {
            PCS_UserJoinMediaGroupRes res = new PCS_UserJoinMediaGroupRes();
            try {
                res.unmarshall(data);
                handleJoinMediaGroupCallRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 1224) {
            PJoinChannelRes res = new PJoinChannelRes();
            try {
                res.unmarshall(data);
                handleJoinMediaChannelRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 5832) {
            PReGetMediaServerRes res = new PReGetMediaServerRes();
            try {
                res.unmarshall(data);
                handleRegetMediaChannelRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 1736) {
            PLeaveChannelRes res = new PLeaveChannelRes();
            try {
                res.unmarshall(data);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 6344) {
            PKickUserFromChannelRes res = new PKickUserFromChannelRes();
            try {
                res.unmarshall(data);
                Log.i("lorlator-group", "PKickUserFromChannelRes " + res.toString());
            }
            catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * UI heartbeat. It returns false with no reply when there is no live call (END or IDLE) or gid
     * is not the current one. Otherwise it echoes onCallPingRes and restarts the 5000 ms window.
     */
    public boolean onUIPing(long gid)
    {
        if ((this.mSingnalState == SingnalState.GCST_END) || (this.mSingnalState == SingnalState.GCST_IDLE) || (this.mGid != gid))
        {
            dumpSignalState();
            return false;
        }
        if (this.mGroupEventListener != null) try {
            this.mGroupEventListener.onCallPingRes(gid); } catch (RemoteException e) {
            e.printStackTrace();
        }
        stopUIAliveTimer();
        startUIAliveTimer(UI_ALIVE_INTERVAL);
        return true;
    }

    /**
     * If the call is still ringing, it first declines with status 1. gid is captured before
     * leaving because leaveMediaGroupCall resets mGid to 0, and the end report still needs the
     * original id. In END the leave sends nothing and only resets.
     */
    private void onUIAliveTimeout()
    {
        Log.v("lorlator-group", "[GroupCallImpl] onUIAliveTimeout");

        this.mUIAliveTimerRunning = false;
        if (this.mSingnalState == SingnalState.GCST_INCOMING) {
            short status = 1;
            sendApplyInviteMediaGroupRes(this.mGid, this.mSid, status);
        }
        long gid = this.mGid;
        leaveMediaGroupCall(gid);

        if (this.mGroupEventListener != null) try {
            this.mGroupEventListener.onMediaGroupCallEnd(GroupCallDetails.GroupFailCode.UI_PING_TIMEOUT, gid); } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean mUIAliveTimerRunning = false;
    /**
     * Package-visible task posted to Daemon.handler(); stopUIAliveTimer removes it by this same
     * reference.
     */
    Runnable mCheckUIAlive = new Runnable()
    {
        public void run()
        {
            GroupCallImpl.this.onUIAliveTimeout();
        }
    };

    /**
     * Posts without removing an earlier copy, so callers that restart the window call
     * stopUIAliveTimer first to avoid two pending checks.
     */
    public void startUIAliveTimer(int time)
    {
        this.mUIAliveTimerRunning = true;
        Daemon.handler().postDelayed(this.mCheckUIAlive, time);
    }

    public void stopUIAliveTimer()
    {
        this.mUIAliveTimerRunning = false;
        Daemon.handler().removeCallbacks(this.mCheckUIAlive);
    }

    private void dumpSignalState()
    {
        Log.e("lorlator-group", "[GroupCallImpl] dumpState state:" + this.mSingnalState + ", gid:" + this.mGid);
    }

    /**
     * Forwards to GroupManager only for a live call with a nonzero gid; in END or IDLE nothing is
     * sent.
     */
    public void subscribeGroupCall()
    {
        if ((this.mSingnalState != SingnalState.GCST_END) && (this.mSingnalState != SingnalState.GCST_IDLE) && (this.mGid != 0L))
            this.mGroupManager.subscribeGroupCall(this.mGid);
    }

    /**
     * True in every state except IDLE, END included, until leaveMediaGroupCall resets the call.
     */
    public boolean isWorking()
    {
        return this.mSingnalState != SingnalState.GCST_IDLE;
    }

    /**
     * IDLE moves to DAILING on start, to JOINING on join, or to INCOMING when an invite rings.
     * DAILING and JOINING move to TALK on success, and INCOMING moves to TALK or IDLE on answer.
     * Timeouts and failed start replies set END, and resetGroupCallInfo returns any state to IDLE.
     */
    private enum SingnalState
    {
        GCST_DAILING,
        GCST_JOINING,
        GCST_INCOMING,
        GCST_TALK,
        GCST_END,
        GCST_IDLE;
    }
}
