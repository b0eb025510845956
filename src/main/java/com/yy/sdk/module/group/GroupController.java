/*
 * Runs group management and group voice calls. UI-facing public methods send requests through
 * GroupLet. Replies come back through one registered event listener, which hands each callback to
 * a handleOn... method. Those methods update GroupImpl objects that SDKCache indexes both by a
 * local group number and by the server gid. At most one call at a time is held in
 * mInternalGroupCall. Outgoing, joined and incoming calls prepare and bind the media SDK and join
 * a media channel; the media SDK is started once both the bind (onMSSDKBound) and the channel
 * reply (handleOnJoinMediaChannelRes) have arrived, in either order. A one-second keep-alive on
 * the main-thread handler, a phone-state listener and a network listener end the call on lost UI
 * pings, a system phone call or a network drop, while media status callbacks drive the
 * established, reconnecting and ended transitions.
 */
package com.yy.sdk.module.group;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.yy.sdk.SDKCache;
import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.call.MediaSdkManager;
import com.yy.sdk.call.data.CallType;
import com.yy.sdk.module.group.call.GroupCallDetails;
import com.yy.sdk.module.group.call.GroupMediaSdkManager;
import com.yy.sdk.module.group.call.InternalGroupCall;
import com.yy.sdk.module.group.data.BindGroupResInfo;
import com.yy.sdk.module.group.data.CreateGroupResInfo;
import com.yy.sdk.module.group.data.GroupMemberInner;
import com.yy.sdk.module.group.data.GroupMemberStateInfo;
import com.yy.sdk.module.group.data.GroupStateInfo;
import com.yy.sdk.module.group.data.InviteGroupInfo;
import com.yy.sdk.module.group.data.InviteGroupResInfo;
import com.yy.sdk.module.group.data.InviteMediaGroupInfo;
import com.yy.sdk.module.group.data.KickUserResInfo;
import com.yy.sdk.module.group.data.LeaveGroupInfo;
import com.yy.sdk.module.group.data.NotifyGroupFlag;
import com.yy.sdk.module.group.data.NotifyKickedInfo;
import com.yy.sdk.module.group.data.UserGroupInfo;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.outlet.ConfigLet;
import com.yy.sdk.outlet.Group;
import com.yy.sdk.outlet.Group.GroupMember;
import com.yy.sdk.outlet.Group.GroupMember.GroupRole;
import com.yy.sdk.outlet.Group.GroupMember.MemberState;
import com.yy.sdk.outlet.Group.GroupState;
import com.yy.sdk.outlet.GroupCall;
import com.yy.sdk.outlet.GroupCall.GroupCallDirection;
import com.yy.sdk.outlet.GroupCall.GroupCallState;
import com.yy.sdk.outlet.GroupLet;
import com.yy.sdk.outlet.YYGlobals;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.ChatUtils;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.NetworkReceiver;
import com.lorlator.mobile.mediasdk.YYMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide singleton built by instance(Context). It implements the media-SDK status, network,
 * local-speak and speaker-change listener interfaces so that all of those callbacks land on the
 * one object that owns the current call.
 */
public class GroupController implements MediaSdkManager.OnMediaSDKStatusListener,
        NetworkReceiver.NetworkStateListener, YYMedia.LocalSpeakChangeListener, YYMedia.OnSpeakerChangeListener {

    private static final String TAG = "lorlator-group";
    /**
     * Written only inside the synchronized instance(Context), so at most one controller is built
     * per process.
     */
    private static GroupController sInstance =  null;
    private Context mContext;

    private GroupMediaSdkManager mMediaSdk;
    private TelephonyManager mTelephonyManager;
    private InternalGroupCall mInternalGroupCall;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Seed for local group numbers. Each new group number takes the current value and then
     * increments it. The int cast keeps only the low 32 bits of the millisecond clock, so the seed
     * can be negative; only uniqueness within this process matters, because numbers are compared
     * for equality only.
     */
    private int mGroupNo = (int) System.currentTimeMillis();
    /**
     * Static flag, set only after setEventListener has registered a listener without throwing;
     * isInited reports it.
     */
    private static boolean mInited = false;

    /**
     * Watches system telephony call state. Only the ringing and off-hook states act; every other
     * state falls through to the default branch.
     */
    private PhoneStateListener mPhoneCallStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 来电铃声
                case TelephonyManager.CALL_STATE_OFFHOOK: // 接通
                    // A group call not already in GROUP_CALL_ST_END is torn down. The media SDK is
                    // released first, then signalling is left, and the BUSY end cause with
                    // SYSTEM_CALL_BUSY is recorded before onGroupCallEnd reports it. The warning
                    // below is logged even when no group call was active.
                    if (mInternalGroupCall != null
                            && mInternalGroupCall.getGroupCallState() != GroupCallState.GROUP_CALL_ST_END) {
                        mMediaSdk.unprepareMSSDK();
                        mInternalGroupCall.leaveCall();
                        mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.BUSY;
                        mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.SYSTEM_CALL_BUSY;
                        mInternalGroupCall.getCallDetails().getError().mFailDesc = "system call in";
                        mInternalGroupCall.onGroupCallEnd();
                    }
                    Log.w(TAG, "[GroupController] drop group call as a phone call comes.");
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Keep-alive budget: the task runs every CALL_ALIVE_INTERVAL ms and counts ticks since the
     * last ping reply. Starting from 0, the ninth tick yields count 9 > 8, so about nine seconds
     * without a reply ends the call.
     */
    private final static int CALL_PING_LIMIT = 8;
    private final static int CALL_ALIVE_INTERVAL = 1000;
    /**
     * Atomic because it is reset from the ping-reply callback (resetCallPingCount) and incremented
     * from the handler task.
     */
    private AtomicInteger mCallPingCount = new AtomicInteger(0);
    /**
     * Self-rescheduling keep-alive. Each run posts the next run only on the success path, so the
     * chain stops on its own once the call is gone, invalid or ended.
     */
    private Runnable mCallAliveTask = new Runnable() {
        @Override
        public void run() {
            if (mInternalGroupCall == null
                    || !mInternalGroupCall.isVaild()) {
                return;
            }
            // The count is reset to 0 only when onCallPingRes reports the current call's group, so
            // it measures ticks since the last reply.
            int count = mCallPingCount.incrementAndGet();
            if (count > CALL_PING_LIMIT) {
                Log.v(TAG, "[GroupController] mCallPingCount exceed CALL_PING_LIMIT count: "
                        + count + ", gid:" + mInternalGroupCall.getGroupImpl().getGroupId());
                // This is the controller's leaveCall, which stores HUNG_UP and NORMAL_NO_ERR. The
                // three assignments after it must come later so that FAILURE and UI_PING_TIMEOUT
                // replace those values before onGroupCallEnd reports them.
                leaveCall(mInternalGroupCall);
                mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
                mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.UI_PING_TIMEOUT;
                mInternalGroupCall.getCallDetails().getError().mFailDesc = (" " + count + " > CALL_PING_LIMIT ");
                mInternalGroupCall.onGroupCallEnd();
            } else {
                // Once more than half the budget is used (count 5 through 8), the event listener
                // is registered again on every tick until a ping reply resets the count.
                if (count > CALL_PING_LIMIT/2) {
                    setEventListener();
                }
                // A false return from GroupLet.onUIPing ends the call at once with the same
                // failure details. Only a true return reposts the task, which keeps the chain
                // alive.
                if (!GroupLet.onUIPing(mInternalGroupCall.getGroupImpl().getGroupId())) {
                    Log.v(TAG, "[GroupController] mCallPingCount exceed CALL_PING_LIMIT: "
                                + mInternalGroupCall.getGroupImpl().getGroupId());
                    leaveCall(mInternalGroupCall);
                    mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
                    mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.UI_PING_TIMEOUT;
                    mInternalGroupCall.getCallDetails().getError().mFailDesc = (" GroupLet.onUIPing False ");
                    mInternalGroupCall.onGroupCallEnd();
                } else {
                    mUIHandler.postDelayed(mCallAliveTask, CALL_ALIVE_INTERVAL);
                }
            }
        }
    };

    /**
     * Mute and voice detection windows in milliseconds. They are passed to setVadConfig each time
     * the media SDK starts successfully.
     */
    private final static int MUTE_DETECT_IN_MS= 400;
    private final static int VOICE_DETECT_IN_MS = 800;

    /**
     * Set by procGroupMemberState when a member-state update names a uid missing from the cached
     * group. handleOnMediaGroupMemberStateChange clears it after it requests a fresh member list
     * and media info.
     */
    private boolean bNeedRePull = false;//如果有群成员触发通话，服务器通知了，但是我们群没这个人，触发重新拉取群成员信息

    /**
     * The counter is reset before the first post, so a new call starts with the full ping budget.
     */
    private void startCallAlive() {
        mCallPingCount.set(0);
        mUIHandler.postDelayed(mCallAliveTask, CALL_ALIVE_INTERVAL);
    }

    /**
     * Removes any pending keep-alive run so that an ended call is not pinged again.
     */
    private void stopCallAlive() {
        mUIHandler.removeCallbacks(mCallAliveTask);
    }



    //=====================================================
    // Function called by yymobile ui.
    //=====================================================

    private GroupController(Context context) {
        // The phone-state and network listeners are registered once here. The constructor runs
        // only once per process, through instance(Context).
        Log.verbose(TAG, this, "init");
        mContext = context;
        // The media manager gets the main-thread handler and this controller, which receives its
        // bound and status callbacks (onMSSDKBound, onMSSDKStatusChange).
        mMediaSdk = new GroupMediaSdkManager(mContext, mUIHandler, this);
        mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneCallStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        NetworkReceiver.addNetworkStateListener(this);
    }

    /**
     * Synchronized so concurrent first callers share one instance. The context passed on any later
     * call is ignored.
     */
    public synchronized static GroupController instance(Context context) {
        if (sInstance == null) {
            sInstance =  new GroupController(context);
        }
        return sInstance;
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * Registers a fresh anonymous listener on each call. The keep-alive task also calls it when
     * pings go unanswered. asBinder returns null because the object is handed directly to
     * GroupLet. Any exception is printed and leaves mInited unchanged.
     */
    public void setEventListener() {
        try {
            GroupLet.setGroupEventListener(new IGroupEventListener() {
                    @Override
                    public IBinder asBinder() {
                        return null;
                    }

                    @Override
                    public void onCreatGroupRes(int res, CreateGroupResInfo info)
                            throws RemoteException {
                        GroupController.this.handleOnCreatGroupRes(res, info);
                    }

                    @Override
                    public void onInviteGroup(InviteGroupInfo info) throws RemoteException {
                        GroupController.this.handleOnInviteGroup(info);
                    }

                    @Override
                    public void onInviteGroupRes(int res, InviteGroupResInfo info)
                            throws RemoteException {
                        GroupController.this.handleOnInviteGroupRes(res, info);
                    }

                    @Override
                    public void onJoinGroupRes(int res, long gid)
                            throws RemoteException {
                        GroupController.this.handleOnJoinGroup(res, gid);
                    }

                    @Override
                    public void onLeaveGroup(LeaveGroupInfo info)
                            throws RemoteException {
                        GroupController.this.handleOnLeaveGroup(info);
                    }

                    @Override
                    public void onKickSomeRes(int res, KickUserResInfo info)
                            throws RemoteException {
                        GroupController.this.handleOnKickSomeRes(res, info);
                    }

                    @Override
                    public void onNotifyKicked(NotifyKickedInfo info)
                            throws RemoteException {
                        GroupController.this.handleOnNotifyKicked(info);
                    }

                    @Override
                    public void onUpdateGroupNameRes(int res, long gid,
                            String name) throws RemoteException {
                        GroupController.this.handleOnUpdateGroupNameRes(res, gid, name);
                    }

                    @Override
                    public void onUpdateNameNotify(long gid, byte[] name) throws RemoteException {
                        GroupController.this.handleOnUpdateNameNotify(gid, name);
                    }

                    @Override
                    public void onStartMediaGroupCallRes(int res, long gid, int sid)
                            throws RemoteException {
                        GroupController.this.handleOnStartMediaGroupCallRes(res, gid, sid);
                    }

                    @Override
                    public void onInviteMediaGroupCallRes(int res, InviteMediaGroupInfo info)
                            throws RemoteException {
                        GroupController.this.handleOnInviteMediaGroupCallRes(res, info);
                    }

                    @Override
                    public void onInviteMediaGroupCall(InviteMediaGroupInfo info)
                            throws RemoteException {
                        GroupController.this.handleOnInviteMediaGroupCall(info);
                    }

                    @Override
                    public void onJoinMediaGroupCallRes(int res, long gid, int sid)
                            throws RemoteException {
                        GroupController.this.handleOnJoinMediaGroupCallRes(res, gid, sid);
                    }

                    @Override
                    public void onBindMediaGroupCallRes(int res, BindGroupResInfo info) throws RemoteException {
                        GroupController.this.handleOnBindMediaGroupCallRes(res, info);
                    }

                    @Override
                    public void subscribeGroupCallRes(int res, long gid) throws RemoteException {
                        GroupController.this.handleSubscribeGroupCallRes(res, gid);
                    }

                    // A ping reply carries only a gid. It is mapped back to the local group
                    // number, and the count is reset only if that number is the current call's
                    // group; replies for unknown gids are dropped.
                    @Override
                    public void onCallPingRes(long gid) throws RemoteException {
                        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
                        if (groupNo != null) {
                            GroupController.this.resetCallPingCount (groupNo);
                        }
                    }

                    @Override
                    public void onJoinMediaChannelRes(int res, long gid, int sid, PYYMediaServerInfo info) throws RemoteException {
                        GroupController.this.handleOnJoinMediaChannelRes(res, gid, sid, info);
                    }

                    @Override
                    public void onRegetMediaChannelRes(int res, long gid, int sid, PYYMediaServerInfo info) throws RemoteException {
                        GroupController.this.handleOnRegetMediaChannelRes(res, gid, sid, info);
                    }

                    @Override
                    public void onMediaGroupCallEnd(int reason, long gid) throws RemoteException {
                        GroupController.this.handleOnMediaGroupCallEnd(reason, gid);
                    }

                    @Override
                    public void onGroupStateChange(GroupStateInfo info) throws RemoteException {
                        GroupController.this.handleOnGroupStateChange(info);
                    }

                    @Override
                    public void onGroupCallMemberStateChange(
                            GroupMemberStateInfo[] info)
                            throws RemoteException {
                        GroupController.this
                                .handleOnMediaGroupMemberStateChange(info);
                    }

                    @Override
                    public void onSwitchToGroupCall(long gid, int sid)
                            throws RemoteException {
                        GroupController.this
                                .handleOnSwitchToGroupCall(gid, sid);
                    }

                    @Override
                    public void onFetchMyGroupsRes(int res, UserGroupInfo[] infos)
                            throws RemoteException {
                        GroupController.this.handleOnFetchMyGroupsRes(res, infos);
                    }

                    @Override
                    public void onGetGroupRole(long gid, int role)
                            throws RemoteException {
                        GroupController.this.handleOnGetGroupRole(gid, role);
                    }

                    @Override
                    public void onPullGroupMemberRes(int res,
                            GroupMemberStateInfo info) throws RemoteException {
                        GroupController.this.handleOnPullGroupMemberRes(res, info);
                    }

                    @Override
                    public void onPullGroupNameRes(int res, long[] gids,
                            String[] names)
                            throws RemoteException {
                        GroupController.this.handleOnPullGroupNameRes(res, gids, names);
                    }

                    @Override
                    public void onUpdateGroupFlagRes(int res, long gid,
                            int flag, int opType, int[] uids)
                            throws RemoteException {
                        GroupController.this.handleOnUpdateGroupFlagRes(res, gid, flag, opType, uids);
                    }

                    @Override
                    public void onUpdateGroupAliasRes(int res, long gid, String groupAlias) throws RemoteException {
                        GroupController.this.handleOnUpdateGroupAliasRes(res, gid, groupAlias);
                    }

                    // Only the shared uid-to-name cache is updated here. No group object is
                    // touched or notified.
                    @Override
                    public void onUpdateUidNameCache(int[] uids, String[] names)
                            throws RemoteException {
                        SDKCache.getInstance().updateUidUserName(uids, names);
                    }

                    @Override
                    public void onNotifyGroupFlag(int res, long gid, NotifyGroupFlag[] notify) throws RemoteException {
                        GroupController.this.handleOnNotifyGroupFlag(res, gid, notify);
                    }

                    @Override
                    public void onNotifyGroupChatStatusChange(
                            int sid, int status) throws RemoteException {
                        GroupController.this.handleOnNotifyGroupChatStatusChange(sid, status);
                    }

                    @Override
                    public void onUpdateGroupExtensionRes(int res, long gid, String extension) throws RemoteException {
                        GroupController.this.handleOnUpdateGroupExtensionRes(res, gid, extension);
                    }

                    @Override
                    public void onPullGroupExtensionRes(int res, long gid, String extension) throws RemoteException {
                        GroupController.this.handleOnPullGroupExtensionRes(res, gid, extension);
                    }

                    @Override
                    public void onNotifyGroupExtensionRes(long gid,String extension, int fromUid) throws RemoteException {
                        GroupController.this.handleOnNotifyGroupExtensionChange(gid, extension, fromUid);

                    }

                    @Override
                    public void onNotifyMessageEvent(YYMessage msg, int dir, long reason) throws RemoteException {
                        // The raw direction int and reason long are converted to enums before they
                        // reach the group.
                        GroupController.this.handleOnNotifyGroupMessageEvent(msg, YYMobileSDK.MSG_DIRECTION.fromInt(dir),
                                YYMobileSDK.MSG_FAILED_REASON.fromLong(reason));
                    }

            });
            mInited = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get receive ui ping.
    private void resetCallPingCount(int groupNo) {
        // -1 stands for "no current call". A reply for any other group number leaves the counter
        // running, so a stale group cannot keep the wrong call alive.
        int curGroupNo = mInternalGroupCall == null ? -1 : mInternalGroupCall.getGroupImpl().getGroupNo();

        if (curGroupNo == -1 || groupNo != curGroupNo) {
            Log.v(TAG, "[GroupController] resetCallPingCount but groupNo(" + groupNo + ") != curGroupNo(" + curGroupNo + ")");
        } else {
            mCallPingCount.set(0);
        }
    }

    /**
     * Unboxes element by element. A null element throws NullPointerException, and an empty list
     * gives an empty array.
     */
    private int[] list2array(List<Integer> in) {
        int[] out =  new int[in.size()];
        for (int i = 0; i < out.length; ++i) {
            out[i] = in.get(i);
        }
        return out;
    }

    /**
     * Returns the cached group for a server gid, creating one if needed. For an unknown gid it
     * takes the next local number, builds a GroupImpl with a null member list, sets the gid and
     * registers both keys through addGroup before the lookup.
     */
    public Group getGroupByGroupId(long groupId) {
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(groupId);
        if (groupNo == null) {
            groupNo = mGroupNo++;
            GroupImpl group = new GroupImpl(mContext,
                    null, groupNo);
            group.setGroupId(groupId);
            SDKCache.getInstance().addGroup(groupNo, groupId, group);
        }
        return SDKCache.getInstance().getGroupByGroupNo(groupNo);
    }

    /**
     * If no call is held, a pending invitation (non-zero sid) is replayed through
     * performOnInviteMediaGroupCall. That creates mInternalGroupCall, so this method can return a
     * new incoming call rather than null.
     */
    public InternalGroupCall getCurGroupCall(Group group) {
        if (mInternalGroupCall == null) {
            // 本地没有群通话时，若有未处理的邀请信息，重新加入群通话
            long gid = group.getGroupId();
            int sid = GroupLet.getIncomingGroupCallSid(gid);
            int inviter = GroupLet.getIncomingGroupCallInviter(gid);
            if (sid != 0) {
                performOnInviteMediaGroupCall(gid, sid, inviter);
            }
        }
        return mInternalGroupCall;
    }


    /**
     * Creates a group locally before the server confirms it. The GroupImpl is cached under a new
     * local number so that handleOnCreatGroupRes can find it by the number echoed back in
     * CreateGroupResInfo.
     */
    public Group group(String groupName, List<Integer> groupMembers) {
        GroupImpl group = null;
        if (groupMembers == null || groupMembers.size() < 0)
            return null;

        int[] members = list2array(groupMembers);
        int groupNo = mGroupNo++;
        List<Group.GroupMember> gmembers = new ArrayList<Group.GroupMember>();
        Group.GroupMember m;
        for (int uid: members) {
            m = new Group.GroupMember();
            m.mUserUid = uid;
            m.mUserName = SDKCache.getInstance().getUsernameByUid(uid);
            gmembers.add(m);
        }
        group = new GroupImpl(mContext, gmembers, groupNo);
        // The group is cached before createGroup is sent so the asynchronous reply can always find
        // it. A non-zero synchronous return removes it again, and the method returns null.
        SDKCache.getInstance().addGroupImpl(groupNo, group);
        // The name is encoded with the platform default charset. handleOnCreatGroupRes decodes it
        // the same way with new String(byte[]).
        int ret = GroupLet.createGroup(groupNo, groupName.getBytes(), members);
        if (ret != 0) {
            SDKCache.getInstance().removeGroup(groupNo);
            group = null;
        }
        return group;
    }

    /**
     * Returns 8 when the group number is not cached; otherwise it returns GroupLet.inviteGroup's
     * code. The outcome arrives later in handleOnInviteGroupRes.
     */
    public int invite(Group group, List<Integer> members, byte[] groupName) {
        int ret = 8;
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(group.getGroupNo());
        if (inGroup != null) {
            ret = GroupLet.inviteGroup(inGroup.getGroupId(), groupName, list2array(members));
        }
        return ret;
    }

    /**
     * Removes the uids from the group, and also from the media channel when a valid call exists
     * for this gid. The channel sid is derived from the gid by ChatUtils.
     */
    public void kickOff(Group group, List<Integer> members) {
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(group.getGroupNo());
        if (inGroup != null) {
            int []memberUids = list2array(members);
            int sid = ChatUtils.getSidFromChatId(inGroup.getGroupId());
            GroupLet.kickSomeOne(inGroup.getGroupId(), memberUids);
            // This check keeps kickMediaChannel from running for a group whose call is not the
            // current one.
            if (isGroupCallSignalVaild(inGroup.getGroupId())) {
                GroupLet.kickMediaChannel(inGroup.getGroupId(), sid, memberUids);
            }
        }
    }

    /**
     * Only sends the request. Local cleanup happens when handleOnLeaveGroup sees our own uid as
     * the leaver.
     */
    public void leave(Group group) {
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(group.getGroupNo());
        if (inGroup != null) {
            GroupLet.leaveGroup(inGroup.getGroupId());
        }
    }

    /**
     * Sends a join request; handleOnJoinGroup handles the reply.
     */
    public void requsestJoin(Group group) {
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(group.getGroupNo());
        if (inGroup != null) {
            GroupLet.requestJoinGroup(inGroup.getGroupId());
        }
    }

    /**
     * Sends the new name in default-charset bytes. The local name changes only when
     * handleOnUpdateGroupNameRes reports success.
     */
    public void updateGroupName(Group group, String name) {
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(group.getGroupNo());
        if (inGroup != null) {
            GroupLet.updateGroupName(inGroup.getGroupId(), name.getBytes());
        }
    }

    /**
     * The request uses the cached group's gid. The role arrives through handleOnGetGroupRole.
     */
    public void getGroupRole(Group group, long gid) {
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(group.getGroupNo());
        if (inGroup != null) {
            GroupLet.getGroupRole(inGroup.getGroupId());
        }
    }

    private String uid2UserName(int uid) {
        return SDKCache.getInstance().getUsernameByUid(uid);
    }

    /**
     * Maps a status bit mask to one MemberState. The bits are tested in a fixed priority and the
     * first set bit wins. Example: 0x0006 has 0x0004 and 0x0002 set, and gives SIGNAl_ESTABLISHED
     * because 0x0004 is tested first. 0x0108 gives CALL_ACTIVE through 0x0008. 0 gives
     * NOT_IN_CALL.
     */
    private MemberState getMemberState(int status) {
        if ((status &  0x0008)  >  0)
            return MemberState.MEMBER_ST_CALL_ACTIVE;
        if ((status &  0x0010)  >  0)
            return MemberState.MEMBER_ST_CALL_ACTIVE;
        if ((status &  0x0100)  >  0)
            return MemberState.MEMBER_ST_CALL_INACTIVE;
        if ((status &  0x0200)  >  0)
            return MemberState.MEMBER_ST_CALL_INACTIVE;
        if ((status &  0x0004)  >  0)
            return MemberState.MEMBER_ST_CALL_SIGNAl_ESTABLISHED;
        if ((status &  0x0002)  >  0)
            return MemberState.MEMBER_ST_CALL_WAIT_ACCEPT;
        if ((status &  0x0001)  >  0)
            return MemberState.MEMBER_ST_CALL_CONNECTING;
        if ((status &  0x0020)  >  0)
            return MemberState.MEMBER_ST_CALL_REJECT;
        if ((status &  0x0040)  >  0)
            return MemberState.MEMBER_ST_CALL_TIMEOUT;
        return MemberState.MEMBER_ST_NOT_IN_CALL;
    }

    /**
     * Starts or joins a call for a cached group. It is refused while SDKCache reports the SDK
     * busy. If the group is already in GROUP_ST_INCHAT, it joins the running call; otherwise it
     * starts a new one with the given members. Both success paths start the keep-alive; any
     * failure undoes the SDK and group state and returns null.
     */
    GroupCall call(Group group, List<Integer> members) {
        if (SDKCache.getInstance().isSdkBusy()) {
            Log.e(TAG, "[GroupController] create groupchat failed, state = " + SDKCache.getInstance().getSdkCallState());
            return null;
        }

        // A previous valid call is ended completely (media released, signalling left, end
        // reported, SDK idle) before the new one is built.
        if (mInternalGroupCall != null && mInternalGroupCall.isVaild()) {
            mMediaSdk.unprepareMSSDK();
            mInternalGroupCall.leaveCall();
            mInternalGroupCall.onGroupCallEnd();
            SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
        }

        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(group.getGroupNo());
        if (inGroup != null) {
            // The SDK is marked as in a group call before anything else so that other entry points
            // see it as busy.
            SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_GROUPCALL);
            mInternalGroupCall = new InternalGroupCall(inGroup, mContext, mMediaSdk, mMediaSdk);
            mInternalGroupCall.setGroupCallDirection(GroupCall.GroupCallDirection.GROUP_CALL_OUTGOING);
            mInternalGroupCall.setInviter(ConfigLet.myUid());
            // The media SDK is fully reset, then prepared with true here (incoming invitations
            // pass false), then bound under the group number. onMSSDKBound later rejects any bind
            // whose id differs from this number.
            mMediaSdk.unprepareMSSDK();
            mMediaSdk.prepareMSSDK(true, CallType.AUDIO_VIDEO);
            mMediaSdk.bindMSSDK(inGroup.getGroupNo(), CallType.AUDIO_VIDEO);
            if (inGroup.getGroupState() == GroupState.GROUP_ST_INCHAT) {
                if (mInternalGroupCall.joinCall()) {
                    mInternalGroupCall.setGroupCallState(GroupCallState.GROUP_CALL_ST_CONNECTING);
                    startCallAlive();
                    mCanRingSuggestSound = true;
                    return mInternalGroupCall;
                }
            } else {
                mInternalGroupCall.setGroupCallState(GroupCallState.GROUP_CALL_ST_DAILING);
                // Code 0 marks the group GROUP_ST_INCHAT right away. The server's reply in
                // handleOnStartMediaGroupCallRes then joins the media channel.
                int res = GroupLet.startMediaGroupCall(inGroup.getGroupId(), list2array(members));
                if (res == 0) {
                    inGroup.updateGroupState(GroupState.GROUP_ST_INCHAT);
                    startCallAlive();
                    mCanRingSuggestSound = true;
                    return mInternalGroupCall;
                }
            }
            // Shared failure path for both branches: call ended, media released, group back to
            // normal, SDK idle.
            mInternalGroupCall.setGroupCallState(GroupCallState.GROUP_CALL_ST_END);
            mMediaSdk.unprepareMSSDK();
            inGroup.updateGroupState(GroupState.GROUP_ST_NORMAL);
            SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
            Log.e(TAG, "[GroupController] call fail, gid:" + group.getGroupId() + ", GroupST:" + group.getGroupState());
        } else {
            Log.e(TAG, "[GroupController] call fail for not found GroupImpl, gid:" + group.getGroupId() + ", groupNo:" + group.getGroupNo());
        }
        return null;
    }

    /**
     * Joins the group's call, looked up by gid rather than by local number. Asking again for the
     * group already in a valid call returns that call. A call on another group is ended first, and
     * a group whose state is GROUP_ST_UNKNOWN is refused.
     */
    public GroupCall requsestJoinGroupCall(Group group) {
        Log.verbose(TAG, this, "join gid = "+ group.getGroupId());
        if (SDKCache.getInstance().isSdkBusy()) {
            Log.e(TAG, "[GroupController] create groupchat failed. state = " + SDKCache.getInstance().getSdkCallState());
            return null;
        }
        if (mInternalGroupCall != null && mInternalGroupCall.isVaild()) {
            if (mInternalGroupCall.getGroupImpl().getGroupId() == group.getGroupId()) {
                return mInternalGroupCall;
            } else {
                mMediaSdk.unprepareMSSDK();
                mInternalGroupCall.leaveCall();
                mInternalGroupCall.onGroupCallEnd();
                SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
            }
        }
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGid(group.getGroupId());
        if (inGroup != null) {
           if (inGroup.getGroupState() == Group.GroupState.GROUP_ST_UNKNOWN) {
               Log.error(TAG, this, "group " + group.getGroupId() + " status error!");
           } else {
               SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_GROUPCALL);
               mInternalGroupCall = new InternalGroupCall(inGroup, mContext, mMediaSdk, mMediaSdk);
               mMediaSdk.unprepareMSSDK();
               mMediaSdk.prepareMSSDK(true, CallType.AUDIO_VIDEO);
               mMediaSdk.bindMSSDK(inGroup.getGroupNo(), CallType.AUDIO_VIDEO);
               Log.verbose(TAG, this, " join group call");
               // Signalling join is sent and the call moves to connecting right away. The
               // keep-alive then limits how long it may wait for replies.
               mInternalGroupCall.joinCall();
               mInternalGroupCall.onGroupCallConnecting();
               startCallAlive();
               return mInternalGroupCall;
           }
        } else {
              Log.error(TAG, this, "group " + group.getGroupId() + " no exist...");
        }
        return null;
    }

    /**
     * Acts only when the argument is the current call object (reference equality). Any other call
     * returns false without a request.
     */
    public boolean joinCall(GroupCall call) {
        boolean ret = false;
     if (mInternalGroupCall == call) {
         GroupLet.joinMediaGroupCall(mInternalGroupCall.getGroupImpl().getGroupId());
         ret = true;
     }
     return ret;
    }

    /**
     * For the current call, it sends a media invite for the derived sid and returns true only on
     * code 0. A different call object passed in is treated as stale and is left and ended if it is
     * still valid.
     */
    public boolean inviteCall(GroupCall call, List<Integer> members) {
        Log.e(TAG, "[GroupController] inviteCall members(" + members.size() +  ")");
        if (mInternalGroupCall == call) {
            long gid = mInternalGroupCall.getGroupImpl().getGroupId();
            int sid = ChatUtils.getSidFromChatId(gid);
            int ret = GroupLet.inviteMediaGroupCall(gid, sid,
                    list2array(members));
            if (ret == 0)
                return true;
        } else {
            InternalGroupCall interCall = (InternalGroupCall) call;
            Log.e(TAG, "[GroupController] inviteCall fail for call is not vaild, gid:" + interCall.getGroupImpl().getGroupId() + ", groupNo:" + interCall.getGroupImpl().getGroupNo());
            if (interCall != null && interCall.isVaild()) {
                interCall.leaveCall();
                interCall.onGroupCallEnd();
            }
        }

        return false;
    }

    /**
     * Tears down the current call: SDK idle, media released, and HUNG_UP with NORMAL_NO_ERR
     * recorded. It leaves the media channel and then the media group call, resets member states,
     * and stops the keep-alive. It does not call onGroupCallEnd, and callers that need another end
     * cause overwrite the details afterwards. It returns true even when the argument is not the
     * current call.
     */
    public boolean leaveCall(GroupCall call) {
        if (mInternalGroupCall == call) {
            SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
            mMediaSdk.unprepareMSSDK();
            mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.HUNG_UP;
            mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.NORMAL_NO_ERR;
            mInternalGroupCall.getCallDetails().getError().mFailDesc = " leaveCall normal ";
            int sid = ChatUtils.getSidFromChatId(mInternalGroupCall.getGroupImpl().getGroupId());
            GroupLet.leaveMediaChannel(
                    mInternalGroupCall.getGroupImpl().getGroupId(),
                    sid);
            GroupLet.leaveMediaGroupCall(mInternalGroupCall.getGroupImpl().getGroupId());
            mInternalGroupCall.getGroupImpl().resetAllGroupMembersState();
            stopCallAlive();
            mCanRingSuggestSound = false;
            mHasAccept = false;
        }
        return true;
    }

    /**
     * True once the current incoming call has been accepted. onNetworkStateChanged reads it, and
     * leaveCall clears it.
     */
    private boolean mHasAccept = false;
    /**
     * Answers the current valid call. It returns true only when the answer was sent.
     */
    public boolean answerCall(GroupCall call, boolean accept) {
        boolean ret = false;
        if (mInternalGroupCall == call) {
            if (mInternalGroupCall.isVaild()) {
                long gid = mInternalGroupCall.getGroupImpl().getGroupId();
                int sid = mInternalGroupCall.getSid();
                GroupLet.answerMediaGroupCall(gid, sid, accept);
                // The same media steps run on accept and on reject: the microphone is unmuted while
                // playback resumes and unmutes, undoing the microphone and player mutes applied in
                // onMSSDKBound for incoming calls.
                mMediaSdk.unmuteAudio();
                mMediaSdk.resumeMedia();
                mMediaSdk.unmutePlayer();
                if (!accept) {
                    mInternalGroupCall.leaveCall();
                    mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.DENIED;
                    mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.REJECT_GROUPCALL;
                    mInternalGroupCall.getCallDetails().getError().mFailDesc = " reject call. ";
                }else {
                    // After acceptance, media group info is pulled so the member list can be
                    // filled in. The flag stops onNetworkStateChanged from ending the call when
                    // connectivity drops.
                    pullMeidaGroupInfo(gid);
                    mCanRingSuggestSound = true;
                    mHasAccept = true;
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns true only when GroupLet reports 0. The server's reply arrives in
     * handleOnBindMediaGroupCallRes.
     */
    public boolean bindMediaGroupCall(int sid, int[] inviters, int[] members) {
        boolean ret = false;
        int result = GroupLet.bindMediaGroupCall(sid, inviters, members);
        if (result == 0) {
            ret = true;
        }
        return ret;
    }

    public void pullGroupStatus(long groupId) {
        GroupLet.pullGroupStatus(groupId);
    }

    /**
     * Passes 0, while pullGroupUserList passes a gid. Both replies come back through
     * handleOnFetchMyGroupsRes.
     */
    public void pullMyGroups() {
        GroupLet.fetchMyGroups(0);
    }

    public void pullMeidaGroupInfo(long groupId) {
        GroupLet.pullMeidaGroupInfo(groupId);
    }

    public void pullGroupUserList(long groupId) {
        GroupLet.fetchMyGroups(groupId);
    }

    public void subscribeGroupCall(long groupId) {
        GroupLet.subscribeGroupCall(groupId);
    }

    public void pullGroupName(long[] groupIds) {
        GroupLet.pullGroupName(groupIds);
    }

    public void pullMyRole(long groupId) {
        GroupLet.pullMyRole(groupId);
    }

    //=====================================================
    // GroupRemoteService call back.
    //=====================================================

    private void handleOnCreatGroupRes(int res, CreateGroupResInfo info) {
        // Completes group creation. The group is found by the local number sent with createGroup.
        // On success it receives the server gid, our role is CREATOR, the member list is rebuilt
        // from the reply, the gid key is linked and a status pull is sent. On failure the cached
        // entry is removed. The client is told in both cases, with null only when the group was
        // not cached.
        GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(info.mGroupNo);
        if (group == null) {
            Log.error(TAG, this, "can't find group");
            YYMobileSDK.getSDKClient(mContext).onCreateGroupResult(null, false);
        } else {
            boolean isSuc =  res == 0;
            if (res == 0) {
                group.setGroupId(info.mGid);
                group.setMyRole(GroupMember.GroupRole.ROLE_CREATOR);
                List<Group.GroupMember> members = new ArrayList<Group.GroupMember>();
                for (int i = 0 ; i < info.mFriendUids.size(); ++i) {
                    Group.GroupMember one = new Group.GroupMember();
                    one.mUserUid = info.mFriendUids.get(i);
                    one.mUserName = uid2UserName(one.mUserUid);
                    // Our own entry takes the creator role just set on the group; every other
                    // listed uid becomes an actor.
                    if (one.mUserUid == ConfigLet.myUid()) {
                        one.mRole = group.getMyRole();
                    } else {
                        one.mRole = GroupMember.GroupRole.ROLE_ACTOR;
                    }
                    members.add(one);
                }
                group.updateGroupMembers(members);
                group.setGroupName(new String(info.mGroupName));
                // Only now is the gid linked to the local number. Gid-based callbacks such as
                // status replies cannot find the group before this point.
                SDKCache.getInstance().addGroupKey(info.mGid, info.mGroupNo);
                pullGroupStatus(group.getGroupId());
            } else {
                SDKCache.getInstance().removeGroup(info.mGroupNo);
            }
            YYMobileSDK.getSDKClient(mContext).onCreateGroupResult(group, isSuc);
        }
    }

    /**
     * Handles an invitation into a group or members being added to a known group. An unknown gid
     * gets a new local number. Without a cached GroupImpl, one is built from the invited uids,
     * with actor role only if our uid is among them. Otherwise the uids are merged into the
     * existing member list.
     */
    private void handleOnInviteGroup(InviteGroupInfo res) {
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(res.mGid);
        if (groupNo ==  null) {
            groupNo = mGroupNo++;
            SDKCache.getInstance().addGroupKey(res.mGid, groupNo);
        }
        GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);

        if (group == null) {
            List<Group.GroupMember> members = new ArrayList<Group.GroupMember>();
            for (int uid: res.mFriendUids) {
                Group.GroupMember one = new Group.GroupMember();

                one.mUserUid = uid;
                one.mUserName = SDKCache.getInstance().getUsernameByUid(uid);
                members.add(one);
            }
            group = new GroupImpl(mContext, members, groupNo);
            group.setGroupId(res.mGid);
            if (res.mFriendUids.contains(ConfigLet.myUid()))
                group.setMyRole(GroupMember.GroupRole.ROLE_ACTOR);
            SDKCache.getInstance().addGroupImpl(groupNo, group);
        } else {
            List<Group.GroupMember> members = group.getGroupMembers();
            List<Integer> memberUids = new ArrayList<Integer>();
            for (int i = 0; i < members.size(); ++i) {
                memberUids.add(members.get(i).mUserUid);
            }
            // memberUids grows as entries are added, so a uid repeated in the invitation is added
            // only once.
            for (int i = 0; i < res.mFriendUids.size(); ++i) {
                if (!memberUids.contains(res.mFriendUids.get(i))) {
                    Group.GroupMember one = new Group.GroupMember();
                    one.mUserUid = res.mFriendUids.get(i);
                    one.mUserName = uid2UserName(one.mUserUid);
                    members.add(one);
                    memberUids.add(one.mUserUid);
                }
            }
            boolean containMe = false;
            if (memberUids.contains(ConfigLet.myUid())) {
                containMe = true;
            }
            // Our own uid is appended if missing, because receiving this invitation means we
            // belong to the group.
            if (!containMe) {
                Group.GroupMember one = new Group.GroupMember();
                one.mUserUid = ConfigLet.myUid();
                one.mUserName = uid2UserName(one.mUserUid);
                members.add(one);
            }
            // A full member pull is requested, but the merged list is applied and announced at
            // once without waiting for it.
            group.pullMembers();
            group.updateGroupMembers(members);
            group.notifyOnMembersChange();
        }
    }

    /**
     * Adds invited uids not already present to the cached members, with MEMBER_ST_NOT_IN_CALL,
     * then reports the result code, the invited uids and the number limit from the reply.
     */
    private void handleOnInviteGroupRes(int res, InviteGroupResInfo info) {
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(info.mGid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                boolean isSuc = res == 0;
                // Group member add some members,just add to local cache.
                List<Group.GroupMember> curMembers = group.getGroupMembers();
                List<Integer> curMemberUids = new ArrayList<Integer>();
                for (int i = 0; i < curMembers.size(); ++i) {
                    curMemberUids.add(curMembers.get(i).mUserUid);
                }
                for (int i = 0; i < info.mFriendUids.size(); ++i) {
                    if (!curMemberUids.contains(info.mFriendUids.get(i))) {
                        Group.GroupMember one = new Group.GroupMember();
                        one.mMemberState = MemberState.MEMBER_ST_NOT_IN_CALL;
                        one.mUserUid = info.mFriendUids.get(i);
                        one.mUserName = uid2UserName(one.mUserUid);
                        curMembers.add(one);
                    }
                }
                group.updateGroupMembers(curMembers);
                group.notifyInviteGroupRes(isSuc, res, info.mFriendUids, info.mNumberLimit);
            }
        }
    }

    /**
     * Records the sid-to-gid mapping before the lookup. handleOnLeaveGroup (when mGid is 0) and
     * handleOnNotifyGroupChatStatusChange resolve groups through that mapping.
     */
    private void handleOnJoinGroup(int res, long gid) {

        int sid = ChatUtils.getSidFromChatId(gid);
        SDKCache.getInstance().addSidGid(sid, gid);
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                boolean isSuc = res == 0;
                // On success the member list is fetched again, and group info is pulled only while
                // the state is still unknown. The join result is reported either way.
                if (isSuc) {
                    GroupLet.fetchMyGroups(gid);
                    if (group.getGroupState() == GroupState.GROUP_ST_UNKNOWN) {
                        group.pullGroupInfo();
                    }
                }
                group.notifyJoinGroupRes(isSuc);
            }
        }
    }

    /**
     * Some leave notices carry only a sid, so a gid of 0 is resolved through the sid-to-gid map
     * first.
     */
    private void handleOnLeaveGroup(LeaveGroupInfo res) {
        if (res.mGid == 0) {
            res.mGid = SDKCache.getInstance().getGidBySid(res.mSid);
        }
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(res.mGid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                // When we are the leaver, the current call reference is dropped if it belongs to
                // this gid, so later callbacks for it fail isGroupCallSignalVaild. Both cache keys
                // and the group's message cache are removed. When someone else leaves, only that
                // user's leave is announced.
                if  (res.mLeaver == ConfigLet.myUid()){
                    if (mInternalGroupCall != null
                        && mInternalGroupCall.getGroupImpl().getGroupId() == res.mGid) {
                        mInternalGroupCall = null;
                    }
                    // The gid overload and the int overload remove the two separate keys, so both
                    // calls are needed.
                    SDKCache.getInstance().removeGroup(res.mGid);
                    SDKCache.getInstance().removeGroup(groupNo.intValue());
                    group.notifyLeaveGroupRes(true, 0);
                    try {
                        YYGlobals.msgManager().removeMsgCache(res.mGid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    group.notifyUserLeave(res.mLeaver);
                }
            }
        }
    }

    /**
     * The kick result is always reported. The member-change notice follows only on success.
     */
    private void handleOnKickSomeRes(int res, KickUserResInfo info) {
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(info.mGid);
        GroupImpl group;
        if (groupNo != null) {
            group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                boolean isSuc = res == 0;
                group.notifyKickGroupResult(isSuc, res);
                if (group != null && isSuc) {
                    group.notifyOnMembersChange();
                }
            }
        }
    }

    /**
     * Handles a member being kicked. The order matters: a call we are in is left first, then the
     * cached group is removed. The local GroupImpl reference stays usable for the notifications
     * that follow, even after it leaves the cache.
     */
    private void handleOnNotifyKicked(NotifyKickedInfo res) {
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(res.mGid);
        GroupImpl group;
        if (groupNo != null) {
            group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                // If self is in groupcall, leave call.
                if (isGroupCallSignalVaild(group.getGroupId())
                        && res.mKickedUid == ConfigLet.myUid()) {
                    mInternalGroupCall.leaveCall();
                    mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.HUNG_UP;
                    mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.KICK_BY_ADMIN;
                    mInternalGroupCall.getCallDetails().getError().mFailDesc = "kick by admin.";
                }

                // Remove group if self is kicked.
                if (res.mKickedUid == ConfigLet.myUid()) {
                    SDKCache.getInstance().removeGroup(res.mGid);
                    SDKCache.getInstance().removeGroup(groupNo.intValue());
                    try {
                        YYGlobals.msgManager().removeMsgCache(res.mGid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                group.notifyOnNotifyKickedUser(res.mKickedUid);
                // When we are the one kicked, the group has just been removed, so only the kick
                // itself is announced and no member change follows.
                if (res.mKickedUid != ConfigLet.myUid()) {
                    group.notifyOnMembersChange();
                }
            }
        }
    }

    /**
     * The name is stored only on success; the result is reported either way.
     */
    private void handleOnUpdateGroupNameRes(int res, long gid, String name) {
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                if (res == 0) {
                    group.setGroupName(new String(name));

                }
                group.notifyOnUpdateNameRes(res == 0, res);
            }
        }
    }

    /**
     * Name change pushed by the server. The bytes are decoded with the platform default charset.
     */
    private void handleOnUpdateNameNotify(long gid, byte[] name) {
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                group.setGroupName(new String(name));
                group.notifyOnUpdateNameNotify();
            }
        }
    }

    /**
     * gids and names are parallel arrays read by the same index. A non-zero result is dropped
     * without any notification.
     */
    private void handleOnPullGroupNameRes(int res, long[] gids, String[] names) {
        if (res == 0) {
            for (int i = 0; i < gids.length; ++i) {
                long gid = gids[i];
                Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
                if (groupNo != null) {
                    GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
                    if (group != null) {
                        group.setGroupName(names[i]);
                        group.notifyOnUpdateNameNotify();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds groups from the server list. Each gid gets a local number and a GroupImpl if it
     * lacks one. The member list is replaced wholesale by the server's entries, and the sid-to-gid
     * mapping is recorded. Our role is taken from our own entry; if that entry is missing, a
     * separate role pull is sent. A status pull follows for each group. The client receives the
     * list, which is empty on failure.
     */
    private void handleOnFetchMyGroupsRes(int res, UserGroupInfo[] infos) {
        Log.v(TAG, "[GroupController] handleOnFetchMyGroupsRes res:" + res + ", infos:" + (infos == null ? 0 : infos.length));
        List<Group> groups = new ArrayList<Group>();
        boolean isSuc = res == 0;

        int myUid = ConfigLet.myUid();
        if (isSuc) {
            for (int i = 0; i < infos.length; i++) {
                Log.error(TAG, this, infos[i].toString());
                Integer groupNo = SDKCache.getInstance().getGroupNoByGid(infos[i].mGid);
                if (groupNo == null) {
                    groupNo = mGroupNo ++;
                    SDKCache.getInstance().addGroupKey(infos[i].mGid, groupNo);
                }
                GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
                if (group == null) {
                    List<Group.GroupMember> members = new ArrayList<Group.GroupMember>();
                    group = new GroupImpl(mContext, members, groupNo);
                    group.setGroupId(infos[i].mGid);
                    SDKCache.getInstance().addGroupImpl(groupNo, group);
                }
                GroupMember.GroupRole myRole = GroupRole.ROLE_UNKNOWN;
                List<Group.GroupMember> members = new ArrayList<Group.GroupMember>();
                for (GroupMemberInner inner: infos[i].mMemberList) {
                    Group.GroupMember one = new Group.GroupMember();
                    one.mUserUid = inner.mUserUid;
                    one.mUserName = inner.mUserName;
                    one.mAlias = inner.mAlias;
                    one.mRole = inner.mRole;
                    members.add(one);
                    if (myUid == inner.mUserUid) {
                        myRole = inner.mRole;
                    }
                }
                group.updateGroupMembers(members);
                group.setGroupName(new String(infos[i].mGroupName));
                SDKCache.getInstance().addSidGid(infos[i].mSid, infos[i].mGid);
                // ROLE_UNKNOWN here means our uid was absent from mMemberList, so the role is
                // asked for separately (handleOnGetGroupRole).
                if (myRole != GroupRole.ROLE_UNKNOWN) {
                    group.setMyRole(myRole);
                } else {
                    pullMyRole(group.getGroupId());
                }
                Log.error(TAG, this, group.toString());
                pullGroupStatus(group.getGroupId());
                groups.add(group);
            }
        }

        YYMobileSDK.getSDKClient(mContext).onFetchAllGroupInfoRes(groups, isSuc);
    }

    /**
     * Maps 1 to CREATOR and 2 to ACTOR; any other value becomes UNKNOWN, which is still stored and
     * reported.
     */
    private void handleOnGetGroupRole(long gid, int role) {
        Log.v(TAG, "[GroupController] handleOnGetGroupRole gid:" + gid + ", role:" + role);
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                GroupRole groupRole = GroupRole.ROLE_UNKNOWN;
                if (role == 1) {
                    groupRole = GroupRole.ROLE_CREATOR;
                } else if (role == 2) {
                    groupRole = GroupRole.ROLE_ACTOR;
                }
                group.setMyRole(groupRole);
                group.notifyGetMyRoleResult(groupRole);
            }
        }
    }

    /**
     * Maps 1 to NORMAL and 2 to INCHAT, anything else to UNKNOWN. It always notifies, whereas
     * handleOnNotifyGroupChatStatusChange notifies only on an actual change.
     */
    private void handleOnGroupStateChange(GroupStateInfo info) {
        Log.v(TAG, "[GroupController] handleOnGroupStateChange gid:" + info.mGid + ", sid:" + info.mSid + ", state:" + info.mState);
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(info.mGid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                GroupState state = GroupState.GROUP_ST_UNKNOWN;
                if (info.mState == 1) {
                    state = GroupState.GROUP_ST_NORMAL;
                } else if (info.mState == 2) {
                    state = GroupState.GROUP_ST_INCHAT;
                }
                group.updateGroupState(state);
                group.notifyOnGroupStateChange();
            }
        }
    }


    /**
     * Edits the list's objects in place, resetting both call state and role.
     */
    private void resetGroupMembersState(List<GroupMember>  members) {
        for (int i = 0; i < members.size(); ++i) {
            members.get(i).mMemberState = MemberState.MEMBER_ST_NOT_IN_CALL;
            members.get(i).mRole = GroupRole.ROLE_UNKNOWN;
        }
    }

    /**
     * Applies one member-state batch to the call's members (callers) using the group's members
     * (all) for lookup. Flag 0 first resets every caller, then applies each listed uid the same
     * way as flags 1 and 2. Flag 3 marks listed callers as not in call. Other flags change
     * nothing. mStatus is read at the same index as mMembers.
     */
    private void procGroupMemberState(List<Group.GroupMember> callers, List<Group.GroupMember>  all, GroupMemberStateInfo info) {
        Log.v(TAG, "[GroupController] procGroupMemberState info " + info );

        int flag = info.mFlag;
        GroupMemberInner in;
        if (flag == 0) {
            resetGroupMembersState(callers);
        }

        if (flag == 0 || flag == 1 || flag == 2) {
            for (int i = 0; i < info.mMembers.size(); ++i) {
                in = info.mMembers.get(i);
                Group.GroupMember member = null;
                for (Group.GroupMember origin: callers) {
                    if (origin.mUserUid == in.mUserUid) {
                        member = origin;
                        break;
                    }
                }
                // A uid not yet in the call is copied from the group member list into a new
                // GroupMember, so the call and the group never share member objects. Example: flag
                // 1, uid 42 found only in the group, status 0x0008, gives a new caller 42 with
                // CALL_ACTIVE.
                if (member == null) {
                    for (GroupMember one: all) {
                        if (one.mUserUid == in.mUserUid) {
                            member = one;
                            break;
                        }
                    }
                    // A uid unknown even to the group is skipped and triggers a later re-pull
                    // through bNeedRePull.
                    if (member == null) {
                        // No such group member.
                        bNeedRePull = true;
                        continue;
                    }
                    Group.GroupMember newMember = new Group.GroupMember();
                    newMember.mUserUid = info.mMembers.get(i).mUserUid;
                    newMember.mUserName = member.mUserName;
                    newMember.mAlias = member.mAlias;
                    newMember.mRole = member.mRole;
                    newMember.mMemberState = getMemberState(info.mStatus.get(i));
                    callers.add(newMember);
                } else {
                    member.mMemberState = getMemberState(info.mStatus.get(i));
                }
            }
        } else if (flag == 3) {
            for (int i = 0; i < info.mMembers.size(); ++i) {
                in = info.mMembers.get(i);
                Group.GroupMember member = null;
                for (Group.GroupMember origin: callers) {
                    if (origin.mUserUid== in.mUserUid) {
                        member = origin;
                        break;
                    }
                }
                if (member != null)
                    member.mMemberState = MemberState.MEMBER_ST_NOT_IN_CALL;
            }
        }
    }

    /**
     * Applies member-state batches to the current call. The whole batch is dropped if any flag-3
     * entry names our uid. Every entry is assumed to share the first entry's gid.
     */
    private void handleOnMediaGroupMemberStateChange(GroupMemberStateInfo []infos) {
        Log.v(TAG, "[GroupController] handleOnMediaGroupMemberStateChange.");

        if(infos == null || infos.length == 0) {
            Log.e(TAG, "[GroupController] handleOnGroupMemberStateChange return for infos==null || infos.length==0.");
            return;
        }

        Log.v(TAG, "[GroupController] handleOnMediaGroupMemberStateChange.");

        //如果离开的成员中包含我自己，不处理本次消息
        for (GroupMemberStateInfo info : infos) {
            if (info.mFlag == 3) {
                List<GroupMemberInner> members = info.mMembers;
                for (GroupMemberInner inner : members) {
                    if (inner.mUserUid == ConfigLet.myUid()) {
                        Log.error(TAG, this, "I had left this group call. discard this message!!!");
                        return;
                    }
                }
            }
        }

        long gid = infos[0].mGid;
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            // isGroupCallSignalVaild is evaluated first, and its short-circuit ensures
            // mInternalGroupCall is non-null before getGroupImpl is dereferenced.
            if (group != null && isGroupCallSignalVaild(gid) && group == mInternalGroupCall.getGroupImpl() && mInternalGroupCall.isVaild()) {
                List<Group.GroupMember> curMembers = mInternalGroupCall.getGroupCallMembers();
                List<Group.GroupMember> groupMembers = mInternalGroupCall.getGroupImpl().getGroupMembers();
                for (int i = 0; i< infos.length; ++i) {
                    procGroupMemberState(curMembers, groupMembers, infos[i]);
                }
                // The edited list is set back and announced once, after all entries have been
                // applied.
                mInternalGroupCall.setGroupCallMembers(curMembers);
                mInternalGroupCall.onGroupCallMemberStateChange();
                // One re-pull of members and media info covers all unknown uids in the batch.
                if (bNeedRePull) {
                    bNeedRePull = false;
                    pullGroupUserList(gid);
                    pullMeidaGroupInfo(gid);
                }
            }
        }
    }

    /**
     * On success the member list is replaced by the pulled one and the change is announced; the
     * pull result itself is reported either way.
     */
    private void handleOnPullGroupMemberRes(int res, GroupMemberStateInfo infos) {
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(infos.mGid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                boolean isSuc = res == 0;
                if (isSuc) {
                    List<Group.GroupMember> members = new ArrayList<Group.GroupMember>();
                    for (GroupMemberInner in: infos.mMembers) {
                        Group.GroupMember one  = new Group.GroupMember();
                        one.mUserUid = in.mUserUid;
                        one.mUserName = in.mUserName;
                        one.mAlias = in.mAlias;
                        one.mRole = in.mRole;
                        members.add(one);
                    }
                    group.updateGroupMembers(members);
                    group.notifyOnMembersChange();
                }
                group.notifyOnPulledMembersRes(isSuc, res);
            }
        }
    }

    /**
     * Reply to startMediaGroupCall, applied only to the current valid call. Code 0 goes on to
     * joinMediaChannel, and a join return of 0 means connecting. Join returns 1 or 3 map to
     * NETWORK_ERR, other join returns to JOIN_MEDIA_GROUP_CHANNEL_ERR, res 13 to
     * START_MEDIA_GROUPCALL_TIMEOUT_ERR, and any other res keeps START_MEDIA_GROUPCALL_RES_ERR.
     * Example: res 0 with join return 3 ends the call with NETWORK_ERR.
     */
    private void handleOnStartMediaGroupCallRes(int res, long gid, int sid) {
        Log.e(TAG, "[GroupController] handleOnStartMediaGroupCallRes gid:" + gid);
        if (isGroupCallSignalVaild(gid)){
            int failCode = GroupCallDetails.GroupFailCode.START_MEDIA_GROUPCALL_RES_ERR;
            if (res == 0){
                int ret = GroupLet.joinMediaChannel(gid, sid);
                if (ret == 0) {
                    mInternalGroupCall.onGroupCallConnecting();
                    return;
                } else if (ret == 1 || ret == 3) {
                    failCode = GroupCallDetails.GroupFailCode.NETWORK_ERR;
                } else {
                    failCode = GroupCallDetails.GroupFailCode.JOIN_MEDIA_GROUP_CHANNEL_ERR;
                }
            } else if (res == 13) {
                failCode = GroupCallDetails.GroupFailCode.START_MEDIA_GROUPCALL_TIMEOUT_ERR;
            }
            // Failure sequence: leaveCall, then FAILURE and the chosen code, then onGroupCallEnd,
            // then media release.
            mInternalGroupCall.leaveCall();
            mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
            mInternalGroupCall.getCallDetails().getError().mFailCode = failCode;
            mInternalGroupCall.getCallDetails().getError().mFailDesc = "handleOnStartMediaGroupCallRes " + res;
            mInternalGroupCall.onGroupCallEnd();
            mMediaSdk.unprepareMSSDK();
        }
    }

    private void handleOnInviteMediaGroupCallRes(int res, InviteMediaGroupInfo info) {
        if (isGroupCallSignalVaild(info.mGid)) {
            Log.e(TAG, "[GroupController] handleOnInviteMediaGroupCallRes res:" + res);
        }
    }

    private void handleOnInviteMediaGroupCall(InviteMediaGroupInfo info) {
        Log.v(TAG, "[GroupController] handleOnInviteMediaGroupCall gid:" + info.mGid);
        performOnInviteMediaGroupCall(info.mGid, info.mSid, info.mInvitor);
    }

    private void saveMissingCall (long gid, int sid) {
        Log.e(TAG, "[GroupController] saveMissingCall gid(" + gid + ") sid(" + sid + ")");
    }

    /**
     * Builds the incoming call for an invitation. An unknown group gets a placeholder with unknown
     * role and a member pull. A valid call on a different group is ended. The new call is marked
     * incoming with its inviter, and the media SDK is reset, prepared with false and bound under
     * the group number. The keep-alive starts before the channel join is sent.
     */
    private void performOnInviteMediaGroupCall(long gid, int sid, int inviter) {
        Log.v(TAG, "[GroupController] performOnInviteMediaGroupCall gid:" + gid + ", sid:" + sid);
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
        if (groupNo == null) {
            groupNo = mGroupNo++;
            SDKCache.getInstance().addGroupKey(gid, groupNo);
        }

        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(groupNo);

        if (inGroup == null) {
            inGroup = new GroupImpl(mContext, null, groupNo);
            inGroup.setGroupId(gid);
            inGroup.setMyRole(GroupRole.ROLE_UNKNOWN);
            SDKCache.getInstance().addGroupImpl(groupNo, inGroup);
            inGroup.pullMembers();
        }

        if (mInternalGroupCall != null
                && mInternalGroupCall.isVaild()
                && mInternalGroupCall.getGroupImpl() != inGroup) {
            mInternalGroupCall.leaveCall();
            mInternalGroupCall.onGroupCallEnd();
        }

        mInternalGroupCall = new InternalGroupCall(inGroup, mContext, mMediaSdk, mMediaSdk);

        mInternalGroupCall.setGroupCallDirection(GroupCallDirection.GROUP_CALL_INCOMING);
        mInternalGroupCall.setInviter(inviter);
        mMediaSdk.unprepareMSSDK();
        mMediaSdk.prepareMSSDK(false, CallType.AUDIO_VIDEO);
        mMediaSdk.bindMSSDK(inGroup.getGroupNo(), CallType.AUDIO_VIDEO);

        startCallAlive();

        int failCode = GroupCallDetails.GroupFailCode.JOIN_MEDIA_GROUP_CHANNEL_ERR;
        int ret = GroupLet.joinMediaChannel(gid, sid);
        // Only join returns 1 and 3 end the call here, with NETWORK_ERR. Every other return value
        // moves the call to connecting.
        if (ret == 1 || ret == 3) {
            failCode = GroupCallDetails.GroupFailCode.NETWORK_ERR;
            mInternalGroupCall.leaveCall();
            mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
            mInternalGroupCall.getCallDetails().getError().mFailCode = failCode;
            mInternalGroupCall.getCallDetails().getError().mFailDesc = "performOnInviteMediaGroupCall " + failCode;
            mInternalGroupCall.onGroupCallEnd();
            mMediaSdk.unprepareMSSDK();
        } else {
            mInternalGroupCall.onGroupCallConnecting();
        }
    }

    /**
     * Gate for server callbacks. It holds only for a non-null current call whose GroupImpl exists,
     * whose gid matches and which reports itself valid, so late replies for earlier calls are
     * ignored.
     */
    private boolean isGroupCallSignalVaild(long gid) {
        return mInternalGroupCall != null
                && mInternalGroupCall.getGroupImpl() != null
                && mInternalGroupCall.getGroupImpl().getGroupId() == gid
                && mInternalGroupCall.isVaild();
    }

    /**
     * Reply to a join request, with the same mapping as handleOnStartMediaGroupCallRes but
     * join-specific codes; res 13 gives JOIN_MEDIA_GROUPCALL_TIMEOUT_ERR. The sid is logged
     * unsigned by masking, so -1 prints 4294967295.
     */
    private void handleOnJoinMediaGroupCallRes(int res, long gid, int sid) {
        Log.verbose(TAG, this, "handleOnJoinMediaGroupCallRes, res:" + res + ", gid:" + gid +
                ", sid:" + (sid & 0xFFFFFFFFL));
        if (!isGroupCallSignalVaild(gid)) {
            Log.error(TAG, this ,"handleOnJoinMediaGroupCallRes: group call invalid. gid:" + gid);
            return;
        }
        int failCode = GroupCallDetails.GroupFailCode.JOIN_MEDIA_GROUPCALL_RES_ERR;
        if (res == 0) {
            int ret = GroupLet.joinMediaChannel(gid, sid);
            if (ret == 0) {
                mInternalGroupCall.onGroupCallConnecting();
                return;
            } else if (ret == 3 || ret == 1) {
                failCode = GroupCallDetails.GroupFailCode.NETWORK_ERR;
            }else {
                failCode = GroupCallDetails.GroupFailCode.JOIN_MEDIA_GROUP_CHANNEL_ERR;
            }
        } else if (res == 13) {
            failCode = GroupCallDetails.GroupFailCode.JOIN_MEDIA_GROUPCALL_TIMEOUT_ERR;
        }
        mInternalGroupCall.leaveCall();
        mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
        mInternalGroupCall.getCallDetails().getError().mFailCode = failCode;
        mInternalGroupCall.getCallDetails().getError().mFailDesc = "handleOnJoinMediaGroupCallRes " + failCode;
        mInternalGroupCall.onGroupCallEnd();
        mMediaSdk.unprepareMSSDK();
    }

    /**
     * Sets the SDK to the group-call state whatever res is. It makes sure a local number and
     * GroupImpl exist for the gid, then appends each bound uid, with its cached name, to the
     * group's member list before announcing the change.
     */
    private void handleOnBindMediaGroupCallRes(int res, BindGroupResInfo info) {
        Log.v(TAG, "[GroupController] handleOnBindMediaGroupCallRes, res:" + res);
        SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_GROUPCALL);
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(info.mGid);
        if (groupNo == null) {
            groupNo = mGroupNo++;
            SDKCache.getInstance().addGroupKey(info.mGid, groupNo);
        }
        GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
        if (group == null){
           group = new GroupImpl(mContext, null, groupNo);
           group.setGroupId(info.mGid);
           group.setMyRole(GroupRole.ROLE_UNKNOWN);
           SDKCache.getInstance().addGroupImpl(groupNo, group);
        }
        List<Group.GroupMember> members = group.getGroupMembers();
        for (int i = 0; i < info.mMembers.length; ++i) {
            Group.GroupMember one = new Group.GroupMember();
            one.mUserName = uid2UserName(info.mMembers[i]);
            one.mUserUid = info.mMembers[i];
            members.add(one);
        }
        group.notifyOnMembersChange();
    }

    private void handleSubscribeGroupCallRes(int res, long gid) {
        Log.v(TAG, "[GroupController] handleSubscribeGroupCallRes, res:" + res + "," + "gid:" + gid);
    }

    /**
     * On success the sid and server info are stored on the call before startMediaSDK runs.
     * onMSSDKBound checks the stored info to start media later when the bind has not happened yet.
     * A failure gives JOIN_MEDIA_GROUP_CHANNEL_TIMEOUT_ERR for res 13, otherwise
     * JOIN_MEDIA_GROUP_CHANNEL_ERR.
     */
    public void handleOnJoinMediaChannelRes(int res, long gid, int sid, PYYMediaServerInfo info) {
         Log.v(TAG,"[GroupController] handleOnJoinMediaChannelRes, gid:" + gid +",sid:" + (sid & 0xFFFFFFFFL) + ", res:" + res);
         Log.v(TAG,"[GroupController] handleOnJoinMediaChannelRes, infos:" + (info== null ? "null" : info.toString()));

        if (!isGroupCallSignalVaild(gid)) {
            Log.e(TAG, "[GroupController] handleOnJoinMediaChannelRes, !isGroupCallSignalVaild gid:" + gid);
            return;
        }
        int failCode = GroupCallDetails.GroupFailCode.JOIN_MEDIA_GROUP_CHANNEL_ERR;
        if (res == 0) {
            mInternalGroupCall.setSid(sid);
            mInternalGroupCall.setPYYMediaServerInfo(info);
            startMediaSDK(gid, sid, info);
        }else {
            if (res == 13)
                failCode = GroupCallDetails.GroupFailCode.JOIN_MEDIA_GROUP_CHANNEL_TIMEOUT_ERR;
            mInternalGroupCall.leaveCall();
            mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
            mInternalGroupCall.getCallDetails().getError().mFailCode = failCode;
            mInternalGroupCall.getCallDetails().getError().mFailDesc = "handleOnJoinMediaChannelRes " + failCode;
            mInternalGroupCall.onGroupCallEnd();
            mMediaSdk.unprepareMSSDK();
        }
    }

    /**
     * Starts media immediately if the SDK is already bound; otherwise it tries once more after
     * 3000 ms. On success the speaker and local-speak listeners and the VAD windows are set. On
     * failure the call ends with START_MEDIA_SDK_ERR and media is released.
     */
    private void startMediaSDK(final long gid, final int sid, final PYYMediaServerInfo info) {
        if (mMediaSdk.hasMediaSDKBounded()) {
            boolean isStarted = mMediaSdk.startMSSDK(sid, info, CallType.AUDIO_VIDEO);
            if (!isStarted) {
                mInternalGroupCall.leaveCall();
                mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
                mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.START_MEDIA_SDK_ERR;
                mInternalGroupCall.getCallDetails().getError().mFailDesc = "startMediaSDK faitl";
                mInternalGroupCall.onGroupCallEnd();
                mMediaSdk.unprepareMSSDK();
            } else {
                mMediaSdk.addSpeakerChangeListener(this);
                mMediaSdk.setLocalSpeakChangeListener(this);
                mMediaSdk.setVadConfig(MUTE_DETECT_IN_MS, VOICE_DETECT_IN_MS);
            }
        } else {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed retry runs only if the same call still holds this exact info
                    // object (reference equality). If onMSSDKBound arrived within the 3 s, it has
                    // already started media and set the info to null, so the retry skips and media
                    // is not started twice.
                    if (isGroupCallSignalVaild(gid)
                            && mInternalGroupCall.getPYYMediaServerInfo() == info) // 确保实例还是原来的实例
                    {
                        boolean isStarted = mMediaSdk.startMSSDK(sid, info, CallType.AUDIO_VIDEO);
                        if (!isStarted) {
                            mInternalGroupCall.leaveCall();
                            mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
                            mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.START_MEDIA_SDK_ERR;
                            mInternalGroupCall.getCallDetails().getError().mFailDesc = "startMediaSDK fail";
                            mInternalGroupCall.onGroupCallEnd();
                            mMediaSdk.unprepareMSSDK();
                        } else {
                            mMediaSdk.addSpeakerChangeListener(GroupController.this);
                            mMediaSdk.setLocalSpeakChangeListener(GroupController.this);
                            mMediaSdk.setVadConfig(MUTE_DETECT_IN_MS, VOICE_DETECT_IN_MS);
                        }
                    }
                }
            }, 3000);
        }
    }

    /**
     * Only a successful reply for the current call passes the new server info to the media
     * manager; failures are dropped.
     */
    public void handleOnRegetMediaChannelRes(int res, long gid, int sid, PYYMediaServerInfo info) {
        if (isGroupCallSignalVaild(gid) && res == 0) {
            mMediaSdk.handleRegetMSRes(sid, info);
        }
    }

    /**
     * Server-side end of the current call. INCOMING_CALL_TIMEOUT_ERR gives NO_ANSWER, any other
     * reason gives FAILURE, and the reason is stored as the fail code in both cases.
     */
    public void handleOnMediaGroupCallEnd(int reason, long gid ){
        if (!isGroupCallSignalVaild(gid))
            return;
        mInternalGroupCall.leaveCall();
        if (reason == GroupCallDetails.GroupFailCode.INCOMING_CALL_TIMEOUT_ERR) {
            mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.NO_ANSWER;
            mInternalGroupCall.getCallDetails().getError().mFailDesc = "incoming group call timeout.";
        }else {
            mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
            mInternalGroupCall.getCallDetails().getError().mFailDesc = "handleOnMediaGroupCallEnd fail(" + reason + ")";
        }
        mInternalGroupCall.getCallDetails().getError().mFailCode = reason;
        mInternalGroupCall.onGroupCallEnd();
        mMediaSdk.unprepareMSSDK();
    }

    private void handleOnSwitchToGroupCall(long gid, int sid) {
    }

    public void updateGroupFlag(Group group, int flag, short opType, int []uids) {
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(group.getGroupNo());
        if (inGroup != null) {
           GroupLet.updateGroupFlag(inGroup.getGroupId(), flag, opType, uids);
        }
    }

    /**
     * Roles are edited only when the update succeeded and flag equals 0x00020000 exactly. Then
     * opType 0 makes each listed member ADMIN, opType 1 makes them ACTOR, and other opTypes change
     * nothing. Example: opType 0 with uids [7] turns member 7 into ROLE_ADMIN. The result is
     * reported in every case.
     */
    private void handleOnUpdateGroupFlagRes(int res, long gid, int flag, int opType, int[] uids) {
        Log.v("GroupController","handleOnUpdateGroupFlagRes res=" + res);
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                boolean isSuc = res == 0;
                // update memberList just take only set or cancel admin right.
                if (isSuc && flag == 0x00020000) {
                    List<GroupMember> groupMembers = group.getGroupMembers();
                    for (GroupMember member: groupMembers) {
                        for (int uid: uids) {
                            if (member.mUserUid == uid) {
                                if (opType == 0) {
                                    member.mRole = GroupRole.ROLE_ADMIN;
                                    break;
                                }
                                if (opType == 1) {
                                     member.mRole = GroupRole.ROLE_ACTOR;
                                }
                                break;
                            }
                        }
                    }
                }
                group.notifyOnUpdateGroupFlagRes(isSuc, res, flag, opType, uids);
            }
        }
    }

    /**
     * Applies pushed flag and remark changes. A flag of 0 leaves the role alone. A non-zero flag
     * with bit 0x00020000 gives ADMIN, and any other non-zero flag gives ACTOR. A non-empty remark
     * becomes the alias. Examples: 0x00020001 gives ADMIN, 0x1 gives ACTOR, 0 with a remark
     * changes the alias only. One notification follows all entries.
     */
    private void handleOnNotifyGroupFlag(int res, long gid, NotifyGroupFlag[] notify) {
        GroupImpl group = SDKCache.getInstance().getGroupByGid(gid);
        if (group != null) {
            int myUid = ConfigLet.myUid();
            List<GroupMember> members = group.getGroupMembers();
            for (int i = 0; i < notify.length; ++i) {
                int flag = notify[i].flag;
                GroupRole role = GroupRole.ROLE_ACTOR;
                boolean needUpdateRole = true;
                boolean needUpdateAlias = true;
                if (flag == 0) {
                    needUpdateRole = false;
                }else {
                    if ((flag & 0x00020000)  >  0) {
                        role = GroupRole.ROLE_ADMIN;
                        needUpdateRole = true;
                    }
                }
                if (notify[i].remark == null || notify[i].remark.length() == 0) {
                    needUpdateAlias = false;
                }
                // A role change for our own uid goes to setMyRole, and that branch does not touch
                // the member list.
                if (notify[i].uid == myUid && needUpdateRole) {
                    if (group.getMyRole() != role)
                        group.setMyRole(role);
                } else if (needUpdateRole || needUpdateAlias) {
                    for (GroupMember member : members) {
                        if (member.mUserUid ==  notify[i].uid) {
                            if (needUpdateRole) {
                                member.mRole = role;
                            }
                            if (needUpdateAlias) {
                                member.mAlias = new String(notify[i].remark);
                            }
                            break;
                        }
                    }
                }
            }
            group.notifyGroupFlagChange();
        }
    }

    /**
     * Gets the gid from the sid map filled by handleOnJoinGroup and handleOnFetchMyGroupsRes.
     * Status 1 means NORMAL and 2 means INCHAT, anything else UNKNOWN, and listeners hear only
     * real changes.
     */
    private void handleOnNotifyGroupChatStatusChange(int sid, int status) {
        long gid = SDKCache.getInstance().getGidBySid(sid);
        Log.verbose(TAG, this , "gid = " + gid + ", sid = " + (sid & 0xFFFFFFFFL) +
                ", status = " + (status & 0xFFFFFFFFL));
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                GroupState newState = GroupState.GROUP_ST_UNKNOWN;
                if (status == 1) {
                    newState = GroupState.GROUP_ST_NORMAL;
                } else if (status == 2) {
                    newState = GroupState.GROUP_ST_INCHAT;
                }
                if (newState != group.getGroupState()) {
                    group.updateGroupState(newState);
                    group.notifyOnGroupStateChange();
                } else {
                    Log.verbose(TAG, this , "gid = " + gid + " state not change");
                }
            }
        }
    }

    /**
     * Stores the pushed extension and passes the sender uid along with the notification.
     */
    protected void handleOnNotifyGroupExtensionChange(long gid, String extension, int from){
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGid(gid);
        if (inGroup != null) {
            inGroup.setExtension(extension);
            inGroup.notifyGroupExtensionChange(from);
        }
    }


    /**
     * The message's chatId is used as the gid for the lookup; a message for an uncached group is
     * only logged.
     */
    private void handleOnNotifyGroupMessageEvent(YYMessage msg, YYMobileSDK.MSG_DIRECTION direction, YYMobileSDK.MSG_FAILED_REASON reason) {
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGid(msg.chatId);
        if (inGroup != null) {
            inGroup.notifyMessageEvent(msg, direction, reason);
        }else {
            Log.error(TAG, this, "receive msg Gid: " + msg.chatId + " not found in cache!");
        }
    }

    /**
     * The extension is stored only on success; the result is reported in every case.
     */
    private void handleOnPullGroupExtensionRes(int res, long gid, String extension){
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGid(gid);
        if (inGroup != null) {
            boolean isSuc = res == 0;
            if (isSuc)
                inGroup.setExtension(extension);
            inGroup.notifyPullGroupExtensionRes(isSuc, res);
        }
    }

    private void handleOnUpdateGroupExtensionRes(int res, long gid, String extension){
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGid(gid);
        if (inGroup != null) {
            boolean isSuc = res == 0;
            if (isSuc)
                inGroup.setExtension(extension);
            inGroup.notifyUpdateGroupExtensionRes(isSuc, res);
        }
    }

    /**
     * Unlike updateGroupAlias, this sends the group's own gid without any cache lookup.
     */
    public void updateGroupExtension(Group group, String extension) {
        GroupLet.updateGroupExtension(group.getGroupId(), extension);
    }

    public void updateGroupAlias(Group group, String groupAlias) {
        GroupImpl inGroup = SDKCache.getInstance().getGroupByGroupNo(group.getGroupNo());
        if (inGroup != null) {
            GroupLet.updateGroupAlias(inGroup.getGroupId(), groupAlias);
        }
    }

    /**
     * The alias is stored only on success. The result, with the requested alias, is reported
     * either way.
     */
    private void handleOnUpdateGroupAliasRes(int res, long gid, String groupAlias) {
        Log.v("GroupController","handleOnUpdateGroupAliasRes res=" + res);
        Integer groupNo = SDKCache.getInstance().getGroupNoByGid(gid);
        if (groupNo != null) {
            GroupImpl group = SDKCache.getInstance().getGroupByGroupNo(groupNo);
            if (group != null) {
                if (res == 0) {
                    group.setGroupAlias(groupAlias);
                }
                group.notifyOnUpdateGroupAliasRes(res == 0, res, groupAlias);
            }
        }
    }

    /**
     * Drives the call from media status. Non-audio reports are ignored. The branches are tested in
     * order, so event codes take priority over status codes: event 1 arriving with status 4 only
     * re-requests the media server list. Each branch is named in its log text.
     */
    @Override
    public void onMSSDKStatusChange(boolean isAudio, int status, int event) {
        Log.v(TAG, "[GroupController] onMSSDKStatusChange, isAudio:" + isAudio + ",status:" + status + ",event:" + event);
        if (!isAudio)
            return;
        if (event == 2) {
            Log.error(TAG, this, "EVENT_MEDIA_RECORDER_DEVICE_ERROR");
            if (mInternalGroupCall != null && mInternalGroupCall.isVaild()) {
                // leaveCall records HUNG_UP first. The assignments that follow replace it with
                // FAILURE and MEDIA_RECORDER_ERR.
                leaveCall(mInternalGroupCall);
                mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
                mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.MEDIA_RECORDER_ERR;
                mInternalGroupCall.getCallDetails().getError().mFailDesc = "onMSSDKStatusChange event(" + event +")";
            }
        } else if (event == 3
                   || status == 3){
            Log.error(TAG, this , "EVENT_MEDIA_RECORD_LOGINMS_TS || MS_PEER_CONNECTED");
             // Audio parameters are configured only the first time, guarded by the media manager's
             // flag.
             if (!mMediaSdk.hasConfigParam()) {
                mMediaSdk.configAudioParams();
                mMediaSdk.setHasConfigParam();
            }

            if (mInternalGroupCall.getGroupCallDirection() == GroupCallDirection.GROUP_CALL_OUTGOING) {
            }

            // Only a connecting or reconnecting call becomes established, followed by a pull of
            // media group info to refresh the member states.
            if (mInternalGroupCall.getGroupCallState() == GroupCallState.GROUP_CALL_ST_CONNECTING
                    || mInternalGroupCall.getGroupCallState() == GroupCallState.GROUP_CALL_ST_RECONNECTING) {
                mInternalGroupCall.onGroupCallEstablished();
                pullMeidaGroupInfo(mInternalGroupCall.getGroupImpl().getGroupId());
            }

            // Re-arms the one-shot peer-not-alive notice used by the status-5 branch.
            if (status == 3) {
                mMediaSdk.setCanNotifyPeerNotAlive(true);
            }
        } else if (event == 1) {
            Log.error(TAG, this, "EVENT_MEDIA_REGET_MS_LIST");
            long gid = mInternalGroupCall.getGroupImpl().getGroupId();
            int sid = mInternalGroupCall.getSid();
            // Asks for a fresh media server list; handleOnRegetMediaChannelRes passes the reply to
            // the media manager.
            GroupLet.regetMediaChannel(gid, sid);
        } else if (status == 4) {
            Log.error(TAG, this , "MS_RECONNECTING");
            // Only an established call is moved to reconnecting.
            if (mInternalGroupCall.getGroupCallState() == GroupCallState.GROUP_CALL_ST_ESTABLISHED) {
                mInternalGroupCall.onGroupCallReConnecting();
            }
        } else if (status == 1) {
            Log.error(TAG, this, "MS_DISCONNECTED");
            if (mInternalGroupCall.getGroupCallState() != GroupCallState.GROUP_CALL_ST_END) {
                mInternalGroupCall.leaveCall();
                mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
                mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.NETWORK_ERR;
                mInternalGroupCall.getCallDetails().getError().mFailDesc = "mediasdk disconnect.";
                mInternalGroupCall.onGroupCallEnd();
            }
        }  else if (status == 5) {
            Log.error(TAG, this, "MS_PEER_NOT_ALIVE");
            if (mInternalGroupCall.getGroupCallState() == GroupCallState.GROUP_CALL_ST_END){
                return;
            }
            // Runs once per arming. Every member except ourselves is marked not in call, then the
            // member and peer-not-alive changes are announced.
            if (mMediaSdk.canNotifyPeerNotAlive()) {
                mMediaSdk.setCanNotifyPeerNotAlive(false);
                List<Group.GroupMember>  curMembers = mInternalGroupCall.getGroupCallMembers();
                for (Group.GroupMember one: curMembers) {
                    if (one.mUserUid != ConfigLet.myUid())
                        one.mMemberState = MemberState.MEMBER_ST_NOT_IN_CALL;
                }
                mInternalGroupCall.setGroupCallMembers(curMembers);
                mInternalGroupCall.onGroupCallMemberStateChange();
                mInternalGroupCall.onGroupCallPeerNotAliveChange();
            }
        }
    }

    /**
     * Bind callback for the bindMSSDK calls above. The id must equal the bound group number,
     * otherwise the call ends. A failed bind also ends it, and a call already ended just releases
     * media.
     */
    @Override
    public void onMSSDKBound(boolean success, int ssrcid) {
        Log.v(TAG, "[GroupController] onMSSDKBound, ssrcid:" + ssrcid + ",succ:" + success);
        if (mInternalGroupCall.getGroupCallState() == GroupCallState.GROUP_CALL_ST_END) {
            Log.w(TAG, "[GroupController] onMSSDKBound but already terminated.");
            mMediaSdk.unprepareMSSDK();
            return;
        }
        int groupNo = mInternalGroupCall.getGroupImpl().getGroupNo();
        if (groupNo != ssrcid) {
            Log.e(TAG, "[GroupController] groupNo not match!!!");
            mInternalGroupCall.onGroupCallEnd();
            mMediaSdk.unprepareMSSDK();
        } else {
            if (!success) {
                Log.e(TAG, "[GroupController] onMSSDKBound bind failed.");
                mInternalGroupCall.onGroupCallEnd();
                mMediaSdk.unprepareMSSDK();
            } else {
                // Incoming calls keep the microphone and player muted until answerCall unmutes
                // them.
                if (mInternalGroupCall.getGroupCallDirection() == GroupCall.GroupCallDirection.GROUP_CALL_INCOMING) {
                    mMediaSdk.muteAudio();
                    mMediaSdk.mutePlayer();
                }
                // Marked bound before startMediaSDK so that method takes its immediate path. A
                // non-null server info means the channel reply came first, and clearing it
                // afterwards stops the delayed retry from starting media again.
                mMediaSdk.setMediaSDKBounded();
                if (mInternalGroupCall.getPYYMediaServerInfo() != null) {
                    startMediaSDK(mInternalGroupCall.getGroupImpl().getGroupId(),
                            mInternalGroupCall.getSid(),
                            mInternalGroupCall.getPYYMediaServerInfo());
                    mInternalGroupCall.setPYYMediaServerInfo(null);
                }
            }
        }
    }

    /**
     * Releases media and leaves signalling, but keeps the call reference.
     */
    public void reset() {
        if (mMediaSdk != null)
            mMediaSdk.unprepareMSSDK();
        if (mInternalGroupCall != null)
            mInternalGroupCall.leaveCall();
    }

    /**
     * Set true when an outgoing call starts or an incoming one is accepted, and set false by
     * leaveCall.
     */
    private boolean mCanRingSuggestSound = false;
    @Override
    public void onSpeakerChange(int[]list, int listSize) {
        if (mInternalGroupCall != null && mInternalGroupCall.isVaild()) {
            List<Integer> speakerList = new ArrayList<Integer>();
            for (int i = 0; i < listSize; ++i) {
                speakerList.add(list[i]);
            }
            mInternalGroupCall.setGroupCallSpeakerMembers(speakerList);
            mInternalGroupCall.onGroupCallSpeakersChange();
        } else {
            mMediaSdk.unprepareMSSDK();
        }
    }

    /**
     * Forwards our speaking level to a valid call; otherwise it releases the media SDK.
     */
    @Override
    public void onLocalSpeakChange(int speaking) {
        if (mInternalGroupCall != null && mInternalGroupCall.isVaild()) {
            mInternalGroupCall.onGroupCallSpeakerVolumeChange(speaking);
        } else {
            mMediaSdk.unprepareMSSDK();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean available) {
        Log.v(TAG, "onNetworkStateChanged available:" + available);
        if (mInternalGroupCall != null && mInternalGroupCall.isVaild()) {
            boolean needEnd = false;
            if (mInternalGroupCall.getGroupCallDirection() == GroupCallDirection.GROUP_CALL_INCOMING
                    && !mHasAccept ) {
                if (!available) {
                    needEnd = true;
                }
            }else if (mInternalGroupCall.getGroupCallState() != GroupCallState.GROUP_CALL_ST_ESTABLISHED
                    && mInternalGroupCall.getGroupCallState() != GroupCallState.GROUP_CALL_ST_RECONNECTING){
                if (!available) {
                    needEnd = true;
                }
            }
            if (needEnd) {
                mInternalGroupCall.leaveCall();
                mInternalGroupCall.getCallDetails().mGroupCallEndCause = GroupCallDetails.GroupCallEndCause.FAILURE;
                mInternalGroupCall.getCallDetails().getError().mFailCode = GroupCallDetails.GroupFailCode.NETWORK_ERR;
                mInternalGroupCall.getCallDetails().getError().mFailDesc = "onNetworkStateChanged state(" + mInternalGroupCall.getGroupCallState() + ")";
                mInternalGroupCall.onGroupCallEnd();
            }
        }
    }

    /**
     * Builds an outgoing message for the group's gid from our uid with the current time. The seq
     * comes from the config service and is copied into id. If that remote call fails, seq keeps
     * whatever value the message object was created with. Returns GroupLet.sendMessage's value.
     */
    public long sendMessage(Group group, byte[] msg) {
        YYMessage yyMsg = YYMessage.getInstance("");
        yyMsg.chatId = group.getGroupId();
        yyMsg.uid = ConfigLet.myUid();
        yyMsg.direction = 0;
        yyMsg.status = 1;
        yyMsg.content = msg;
        yyMsg.time = System.currentTimeMillis();
        try {
            yyMsg.seq = YYGlobals.config().nextSeq();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        yyMsg.id = yyMsg.seq;
        return GroupLet.sendMessage(yyMsg);
    }

}
