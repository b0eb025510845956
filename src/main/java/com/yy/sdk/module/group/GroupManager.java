/*
 * Turns the group chat calls on the IGroupManager binder stub into protocol requests and turns
 * their replies into IGroupEventListener callbacks. Each request method checks the network and the
 * DataSource connection, fills a message with the app id, own uid and a fresh sequence number,
 * records a pending OptionRequest under that sequence and sends the message. DataSource hands
 * replies and server pushes back through onData, and handleGroupSignal routes them by URI to
 * handlers that remove the pending entry, map the server result to a local code and call the
 * listener. A delayed runnable removes the same entry when no reply has come and reports code 13,
 * so whichever side removes the entry first decides what the listener hears. Media group call
 * operations are forwarded to GroupCallImpl, which shares the config, data source and listener.
 */
package com.yy.sdk.module.group;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.call.CallManager;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.module.group.call.GroupCallImpl;
import com.yy.sdk.module.group.data.CreateGroupResInfo;
import com.yy.sdk.module.group.data.GroupMemberInner;
import com.yy.sdk.module.group.data.GroupMemberStateInfo;
import com.yy.sdk.module.group.data.GroupStateInfo;
import com.yy.sdk.module.group.data.InviteGroupInfo;
import com.yy.sdk.module.group.data.InviteGroupResInfo;
import com.yy.sdk.module.group.data.KickUserResInfo;
import com.yy.sdk.module.group.data.LeaveGroupInfo;
import com.yy.sdk.module.group.data.NotifyGroupFlag;
import com.yy.sdk.module.group.data.NotifyKickedInfo;
import com.yy.sdk.module.group.data.UserGroupInfo;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.outlet.Group;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.DataSource;
import com.yy.sdk.proto.DuplicateCleaner;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.protocol.groupchat.GroupUserInfo;
import com.yy.sdk.protocol.groupchat.InviteInfo;
import com.yy.sdk.protocol.groupchat.PCS_AppApplyCreateGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_AppApplyCreateGroupChatRes;
import com.yy.sdk.protocol.groupchat.PCS_AppApplyInviteGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_AppApplyInviteGroupChatRes;
import com.yy.sdk.protocol.groupchat.PCS_AppCheckGroupOwner;
import com.yy.sdk.protocol.groupchat.PCS_AppCheckGroupOwnerRes;
import com.yy.sdk.protocol.groupchat.PCS_AppJoinGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_AppJoinGroupChatRes;
import com.yy.sdk.protocol.groupchat.PCS_AppKickUserFromGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_AppKickUserFromGroupChatRes;
import com.yy.sdk.protocol.groupchat.PCS_AppLeaveGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_GetGroupInfo;
import com.yy.sdk.protocol.groupchat.PCS_GetGroupInfoRes;
import com.yy.sdk.protocol.groupchat.PCS_GetGroupStatus;
import com.yy.sdk.protocol.groupchat.PCS_GetGroupStatusRes;
import com.yy.sdk.protocol.groupchat.PCS_GetUserGroupByNameResV2;
import com.yy.sdk.protocol.groupchat.PCS_GetUserGroupByNameV2;
import com.yy.sdk.protocol.groupchat.PCS_GroupChatStatus;
import com.yy.sdk.protocol.groupchat.PCS_LeaveGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_LeaveGroupChat2;
import com.yy.sdk.protocol.groupchat.PCS_NotifiAppKickUserFromGroupChat;
import com.yy.sdk.protocol.groupchat.PCS_SubscribeMediaGroup;
import com.yy.sdk.protocol.groupchat.PCS_UpdateGroupInfo;
import com.yy.sdk.protocol.groupchat.PCS_UpdateGroupInfoRes;
import com.yy.sdk.protocol.groupchat.PGetGroupExtension;
import com.yy.sdk.protocol.groupchat.PGetGroupExtensionRes;
import com.yy.sdk.protocol.groupchat.PGroupInfos;
import com.yy.sdk.protocol.groupchat.PGroupUserInfo;
import com.yy.sdk.protocol.groupchat.PNotificationGroupExtension;
import com.yy.sdk.protocol.groupchat.PNotifyGroupUserInfo;
import com.yy.sdk.protocol.groupchat.PSS_UpdateGroupInfoNotify;
import com.yy.sdk.protocol.groupchat.PUpdateGroupExtension;
import com.yy.sdk.protocol.groupchat.PUpdateGroupExtensionRes;
import com.yy.sdk.protocol.groupchat.PUpdateGroupFlag;
import com.yy.sdk.protocol.groupchat.PUpdateGroupFlagRes;
import com.yy.sdk.protocol.groupchat.PUpdateGroupRemark;
import com.yy.sdk.protocol.groupchat.PUpdateGroupRemarkRes;
import com.yy.sdk.service.SDKState;
import com.yy.sdk.util.ChatUtils;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The same object is the binder implementation callers invoke and the UriDataHandler that
 * DataSource calls back, so the request path and the reply path meet here and share
 * mOptionRequestMap and mGroupEventListener.
 */
public class GroupManager extends IGroupManager.Stub implements UriDataHandler {
    private static final String TAG = "lorlator-group";

    private Context mContext;
    private CallManager mCallManager;
    /**
     * Receives every result and notification this class produces. It is null until
     * setGroupEventListener runs, and every callback site in this class checks it first, including
     * the delayed timeout runnables and onPullGroupMembersFailed.
     */
    private IGroupEventListener mGroupEventListener;
    private GroupCallImpl mGroupCallImpl;
    private YYConfig mConfig;
    private DataSource mDataSource;
    /**
     * All start*Timeout runnables are posted to this handler. Both these runnables and the reply
     * handlers remove entries from mOptionRequestMap, so every read or write of that map is done
     * while holding its lock.
     */
    private Handler mHandler = Daemon.reqHandler();
    /**
     * Filters repeated pushes. Handlers ask it with a URI, the message seqId and a uid and act
     * only when it answers false, so the same seqId from a different uid is not treated as a
     * repeat.
     */
    private DuplicateCleaner mDuplicateCleaner = new DuplicateCleaner();
    /**
     * Pending requests keyed by seqId. Each entry is put by a start*Timeout method and removed
     * once, either by the matching reply handler through stopOptionRequest or by its timeout
     * runnable. The side that removes it acts and the other finds null. The runtime type of
     * infoObj tells a handler whether the entry belongs to its kind of request.
     */
    private HashMap<Integer, OptionRequest> mOptionRequestMap = new HashMap<>();

    /**
     * In-process callback used only by batchFetchGroups, so unlike IGroupEventListener it declares
     * no RemoteException. resCode is 0 with the gids parsed from the reply, or 13 with the gids
     * that were requested when the timeout wins.
     */
    public interface IBatchFetchGroupsListener {
        void onBatchFetchGroups(int resCode, long[] gids);
    }

    /**
     * Registers this object for each URI that handleGroupSignal has a branch for, 21 in all, and
     * each registered URI has such a branch. A new message needs both a registration here and a
     * branch there. mGroupEventListener is still null at this point, so GroupCallImpl receives a
     * null listener now and gets the real one only when setGroupEventListener forwards it.
     */
    public GroupManager(Context context, YYConfig config, DataSource dataSource,
            CallManager callmgr, SDKState state) {
        this.mContext = context;
        this.mConfig = config;
        this.mDataSource = dataSource;
        this.mCallManager = callmgr;
        mGroupCallImpl = new GroupCallImpl(context, config, dataSource, this,
                mGroupEventListener, state);
        final DataSource source = this.mDataSource;
        source.regUriHandler(513155, this);
        source.regUriHandler(512643, this);
        source.regUriHandler(517251, this);
        source.regUriHandler(521091, this);
        source.regUriHandler(522371, this);
        source.regUriHandler(521859, this);
        source.regUriHandler(522627, this);
        source.regUriHandler(515203, this);
        source.regUriHandler(516227, this);
        source.regUriHandler(516483, this);
        source.regUriHandler(515971, this);
        source.regUriHandler(520323, this);
        source.regUriHandler(520835, this);
        source.regUriHandler(521347, this);
        source.regUriHandler(2691, this);
        source.regUriHandler(19587, this);
        source.regUriHandler(4995, this);
        source.regUriHandler(11395, this);
        source.regUriHandler(525699, this);
        source.regUriHandler(526211, this);
        source.regUriHandler(526467, this);
        // Duplicate checks are set up for the three push URIs whose handlers (handleInviteGroup,
        // handleLeaveGroupV2, handleLeaveGroup) call isDuplicateMsg with the same URI. Each uses
        // the argument 100, and reset must use the same argument to restore the same setup.
        this.mDuplicateCleaner.addDuplicateCheck(516227, 100);
        this.mDuplicateCleaner.addDuplicateCheck(4995, 100);
        this.mDuplicateCleaner.addDuplicateCheck(2691, 100);
    }

    /**
     * Removes and re-adds the three duplicate checks with the constructor's arguments, then resets
     * GroupCallImpl. mOptionRequestMap is not cleared, so a timeout posted before the reset can
     * still fire and report code 13 to the listener afterwards.
     */
    public void reset() {
        mDuplicateCleaner.removeDuplicateCheck(516227);
        mDuplicateCleaner.removeDuplicateCheck(4995);
        mDuplicateCleaner.removeDuplicateCheck(2691);
        mDuplicateCleaner.addDuplicateCheck(516227, 100);
        mDuplicateCleaner.addDuplicateCheck(4995, 100);
        mDuplicateCleaner.addDuplicateCheck(2691, 100);
        mGroupCallImpl.reset();
    }

    public int get1V1CallingSid() {
        return this.mCallManager.existCallSid();
    }

    public boolean is1V1Busy() {
        return this.mCallManager.isExistCall();
    }

    public void switchToGroupCall() {
        this.mCallManager.switchToGroupCall();
    }

    /**
     * Every request in this class takes its seqId from here. The same value keys mOptionRequestMap
     * and is compared with the reply's seqId, so two pending requests must never share a value, or
     * the second put replaces the first entry.
     */
    public int nextSeq() {
        return this.mConfig.nextSeq();
    }

    /**
     * Wraps each uid in an InviteInfo with only uid set, in array order. An empty array gives an
     * empty Vector. inviteGroup uses it for invite targets and kickSomeOne for kick targets.
     */
    public Vector<InviteInfo> uids2InviteInfos(int[] uids) {
        Vector<InviteInfo> inivtes = new Vector();
        for (int uid : uids) {
            InviteInfo one = new InviteInfo();
            one.uid = uid;
            inivtes.add(one);
        }
        return inivtes;
    }

    /**
     * Converts each phone string with String.getBytes(), which encodes with the platform default
     * charset, and logs it. A null element throws NullPointerException before the rest are
     * converted.
     */
    public Vector<byte[]> phones2KickInfos(String[] killed) {
        Vector<byte[]> kills = new Vector();
        for (String phone : killed) {
            kills.add(phone.getBytes());
            Log.v(TAG, "phones2KickInfos: " + phone);
        }
        return kills;
    }

    /**
     * Returns the pending entry for seq and removes it, or returns null when none was registered
     * or its timeout already removed it. Removing it is what silences the timeout, because that
     * runnable later finds nothing under the same key.
     */
    private OptionRequest stopOptionRequest(int seq) {
        synchronized (this.mOptionRequestMap) {
            OptionRequest req = this.mOptionRequestMap.remove(Integer.valueOf(seq));
            return req;
        }
    }

    /**
     * Keeps the group number, the name as a String and the invited uid list so
     * handleCreateGroupRes can build its result. That handler edits the members Vector in place.
     * If no reply removes the entry within IP_READ_TIMEOUT, the runnable reports code 13 with only
     * mGroupNo filled in.
     */
    private void startCreateGroupTimeout(final int seqId, int groupNo, String groupName,
            Vector<Integer> members) {
        // The mask prints seqId as an unsigned 32-bit value, so a seqId of -1 logs as 4294967295.
        // The same mask is used wherever seqIds, sids and uids are logged in this class.
        Log.v(TAG, "[GroupManager]startCreateGroupTimeout seqId:" + (((long) seqId) & 0xffffffffL));
        CreateGroupObjInfo objInfo = new CreateGroupObjInfo();
        objInfo.groupNo = groupNo;
        objInfo.groupName = groupName;
        objInfo.members = members;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        // The runnable captures only seqId. It looks the entry up again and checks its type
        // because the map holds every request kind under one key space.
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                // A null here means the reply handler already consumed the entry, so the timeout
                // stays silent.
                if (req != null && (req.infoObj instanceof CreateGroupObjInfo)) {
                    Log.e(GroupManager.TAG,
                            "[GroupManager]startCreateGroupTimeout timeout seqId:"
                                    + (((long) seqId) & 0xffffffffL));
                    try {
                        CreateGroupObjInfo infoObj = (CreateGroupObjInfo) req.infoObj;
                        CreateGroupResInfo res = new CreateGroupResInfo();
                        res.mGroupNo = infoObj.groupNo;
                        // mGroupEventListener is null-checked here, like the later timeout
                        // runnables, since setGroupEventListener may not have been called yet.
                        if (GroupManager.this.mGroupEventListener != null) {
                            GroupManager.this.mGroupEventListener
                                    .onCreatGroupRes(13, res);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * The invite list is kept because handleInviteGroupRes derives the accepted uids by removing
     * refused and blacklisted uids from it. On timeout only gid and sid are reported, with code
     * 13.
     */
    private void startInviteGroupTimeout(final int seqId, long gid, int sid, Vector<InviteInfo> info) {
        Log.v(TAG, "[GroupManager]startInviteGroupTimeout seqId:" + (((long) seqId) & 0xffffffffL));
        InviteGroupObjInfo objInfo = new InviteGroupObjInfo();
        objInfo.gid = gid;
        objInfo.sid = sid;
        objInfo.inviteMemberInfos = info;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof InviteGroupObjInfo)) {
                    Log.v(GroupManager.TAG,
                            "[GroupManager]startInviteGroupTimeout timeout seqId:"
                                    + (((long) seqId) & 0xffffffffL));
                    try {
                        InviteGroupObjInfo infoObj = (InviteGroupObjInfo) req.infoObj;
                        InviteGroupResInfo info = new InviteGroupResInfo();
                        info.mGid = infoObj.gid;
                        info.mSid = infoObj.sid;
                        if (GroupManager.this.mGroupEventListener != null) {
                            GroupManager.this.mGroupEventListener
                                    .onInviteGroupRes(13, info);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * The kicked uids are stored with the entry, but neither the reply handler nor this timeout
     * reads them. The timeout reports code 13 with the gid and sid that were requested.
     */
    private void startKickGroupTimeout(final int seqId, long gid, int sid, Vector<Integer> members) {
        Log.v(TAG, "[GroupManager]startKickGroupTimeout seqId:" + (((long) seqId) & 0xffffffffL));
        KickGroupObjInfo objInfo = new KickGroupObjInfo();
        objInfo.gid = gid;
        objInfo.sid = sid;
        objInfo.kickMembers = members;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof KickGroupObjInfo)) {
                    Log.v(GroupManager.TAG,
                            "[GroupManager]startKickGroupTimeout timeout seqId:"
                                    + (((long) seqId) & 0xffffffffL));
                    try {
                        KickGroupObjInfo infoObj = (KickGroupObjInfo) req.infoObj;
                        KickUserResInfo res = new KickUserResInfo();
                        res.mGid = infoObj.gid;
                        res.mSid = infoObj.sid;
                        if (GroupManager.this.mGroupEventListener != null) {
                            GroupManager.this.mGroupEventListener
                                    .onKickSomeRes(13, res);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * Registers a LeaveGroupObjInfo under the seq. When the delay passes, the runnable only
     * removes the entry and makes no listener call, so leaveGroup produces no result callback from
     * this class.
     */
    private void startLeaveGroupTimeout(final int seqId, long gid, int sid) {
        Log.v(TAG, "[GroupManager]startLeaveGroupTimeout seqId:" + (((long) seqId) & 0xffffffffL));
        LeaveGroupObjInfo objInfo = new LeaveGroupObjInfo();
        objInfo.gid = gid;
        objInfo.sid = sid;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                synchronized (GroupManager.this.mOptionRequestMap) {
                    if (((OptionRequest) GroupManager.this.mOptionRequestMap.remove(Integer
                            .valueOf(seqId))) != null) {
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * On timeout the listener gets code 13, the requested gid and a null name. The stored sid is
     * not used by the timeout.
     */
    private void startUpdateNameTimeout(final int seqId, long gid, int sid, String groupName) {
        Log.v(TAG, "[GroupManager]startUpdateNameTimeout seqId:" + (((long) seqId) & 0xffffffffL));
        UpdateNameObjInfo objInfo = new UpdateNameObjInfo();
        objInfo.gid = gid;
        objInfo.sid = sid;
        objInfo.groupName = groupName;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                // UpdateNameObjInfo is the only type handleUpdateNameResult accepts, so an entry
                // that survives to this point was never answered.
                if (req != null && (req.infoObj instanceof UpdateNameObjInfo)) {
                    Log.v(GroupManager.TAG,
                            "[GroupManager]startUpdateNameTimeout timeout seqId:"
                                    + (((long) seqId) & 0xffffffffL));
                    UpdateNameObjInfo infoObj = (UpdateNameObjInfo) req.infoObj;
                    if (GroupManager.this.mGroupEventListener != null) {
                        try {
                            GroupManager.this.mGroupEventListener.onUpdateGroupNameRes(
                                    13, infoObj.gid, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * Keeps the requested gids so the timeout can report them with code 13 and a null names array.
     * handleFetchNameResult removes the entry without checking its type.
     */
    private void startPullGroupNameTimeout(final int seqId, long[] gids) {
        Log.v(TAG, "[GroupManager]startPullGroupNameTimeout seqId:" + (((long) seqId) & 0xffffffffL));
        GetGroupInfoObjInfo objInfo = new GetGroupInfoObjInfo();
        objInfo.gids = gids;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof GetGroupInfoObjInfo)) {
                    Log.v(GroupManager.TAG,
                            "[GroupManager]startPullGroupNameTimeout timeout seqId:"
                                    + (((long) seqId) & 0xffffffffL));
                    GetGroupInfoObjInfo infoObj = (GetGroupInfoObjInfo) req.infoObj;
                    if (GroupManager.this.mGroupEventListener != null) {
                        try {
                            GroupManager.this.mGroupEventListener.onPullGroupNameRes(
                                    13, infoObj.gids, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * The entry's infoObj is the boxed gid itself. startJoinGroupTimeout stores a Long the same
     * way, so the type check cannot tell the two apart; only the unique seq keeps their replies
     * from crossing. On timeout the role is reported as -1.
     */
    private void startCheckGroupOwnerTimeout(final int seqId, Long gid) {
        Log.v(TAG, "[GroupManager]startCheckGroupOwnerTimeout seqId:" + (((long) seqId) & 0xffffffffL));
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = gid;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof Long)) {
                    Log.v(GroupManager.TAG,
                            "[GroupManager]startCheckGroupOwnerTimeout timeout seqId:"
                                    + (((long) seqId) & 0xffffffffL));
                    Long curGid = (Long) req.infoObj;
                    if (GroupManager.this.mGroupEventListener != null) {
                        try {
                            GroupManager.this.mGroupEventListener.onGetGroupRole(curGid, -1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * groupAttr is stored so the timeout, and handleFetchGroupResult on a reply, know which kind
     * of fetch this seq was. The reply is parsed according to this stored value, not according to
     * anything in the reply.
     */
    private void startGetUserGroupByNameV2Timeout(final int seqId, long gid, short groupAttr) {
        Log.v(TAG,
                "[GroupManager]startGetUserGroupByNameV2Timeout seqId:" + (((long) seqId) & 0xffffffffL));
        GetUserGroupByNameV2ObjInfo objInfo = new GetUserGroupByNameV2ObjInfo();
        objInfo.gid = gid;
        objInfo.groupAttr = groupAttr;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof GetUserGroupByNameV2ObjInfo)) {
                    Log.v(GroupManager.TAG,
                            "[GroupManager]startGetUserGroupByNameV2Timeout timeout seqId:"
                                    + (((long) seqId) & 0xffffffffL));
                    GetUserGroupByNameV2ObjInfo infoObj = (GetUserGroupByNameV2ObjInfo) req.infoObj;
                    if (GroupManager.this.mGroupEventListener != null) {
                        try {
                            // Only the two values fetchMyGroups assigns lead to a callback: 3
                            // reports a failed group list with null, 0 reports a failed member
                            // fetch for the gid. Any other value times out silently.
                            if (infoObj.groupAttr == 3) {
                                GroupManager.this.mGroupEventListener
                                        .onFetchMyGroupsRes(13, null);
                            } else if (infoObj.groupAttr == 0) {
                                GroupManager.this.onPullGroupMembersFailed(
                                        13, infoObj.gid);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * The listener l travels inside the pending entry. The timeout calls it with code 13 and the
     * requested gids directly, so it fires even when mGroupEventListener is null.
     */
    private void startBatchGetUserGroupByNameV2Timeout(final int seqId, long[] gids, short groupAttr,
            IBatchFetchGroupsListener l) {
        Log.v(TAG, "[GroupManager]startBatchGetUserGroupByNameV2Timeout seqId:"
                + (((long) seqId) & 0xffffffffL));
        BatchGetUserGroupByNameV2ObjInfo objInfo = new BatchGetUserGroupByNameV2ObjInfo();
        objInfo.gids = gids;
        objInfo.groupAttr = groupAttr;
        objInfo.l = l;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof BatchGetUserGroupByNameV2ObjInfo)) {
                    Log.v(GroupManager.TAG,
                            "[GroupManager]startBatchGetUserGroupByNameV2Timeout timeout seqId:"
                                    + (((long) seqId) & 0xffffffffL));
                    BatchGetUserGroupByNameV2ObjInfo infoObj = (BatchGetUserGroupByNameV2ObjInfo) req.infoObj;
                    if (infoObj.l != null) {
                        infoObj.l.onBatchFetchGroups(13,
                                infoObj.gids);
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * Builds a GroupMemberStateInfo with only mGid set and passes resCode through unchanged.
     * fetchMyGroups calls it with 1 or 3 when the request cannot be sent, and the fetch timeout
     * calls it with 13.
     */
    private void onPullGroupMembersFailed(int resCode, long gid) {
        if (this.mGroupEventListener != null) {
            GroupMemberStateInfo infos = new GroupMemberStateInfo();
            infos.mGid = gid;
            try {
                this.mGroupEventListener.onPullGroupMemberRes(resCode, infos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other start methods, this one does not log. The boxed gid is the whole pending
     * payload, and on timeout the listener's onJoinGroupRes receives 13 and that gid.
     */
    private void startJoinGroupTimeout(final int seqId, Long gid) {
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = gid;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof Long)) {
                    Long curGid = (Long) req.infoObj;
                    if (GroupManager.this.mGroupEventListener != null) {
                        try {
                            GroupManager.this.mGroupEventListener.onJoinGroupRes(
                                    13, curGid);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * Keeps everything the caller asked for, because both the timeout and handleUpdateGroupFlagRes
     * echo these stored values back rather than values from the reply. The uid array can be null,
     * as decided in updateGroupFlag.
     */
    private void startUpdateGroupFlagTimeout(final int seqId, long gid, int flag, int opType, int[] uids) {
        UpdateGroupFlagObjInfo objInfo = new UpdateGroupFlagObjInfo();
        objInfo.gid = gid;
        objInfo.flag = flag;
        objInfo.opType = opType;
        objInfo.updateGroupFlagUids = uids;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof UpdateGroupFlagObjInfo)) {
                    UpdateGroupFlagObjInfo infoObj = (UpdateGroupFlagObjInfo) req.infoObj;
                    if (GroupManager.this.mGroupEventListener != null) {
                        try {
                            GroupManager.this.mGroupEventListener.onUpdateGroupFlagRes(
                                    13, infoObj.gid, infoObj.flag,
                                    infoObj.opType, infoObj.updateGroupFlagUids);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * Both the timeout and handleUpdateGroupRemarkRes report the stored alias and gid. On timeout
     * the code is 13.
     */
    private void startUpdateGroupAliasTimeout(final int seqId, long groupId,
            final String groupAlias) {
        UpdateGroupAliasObjInfo objInfo = new UpdateGroupAliasObjInfo();
        objInfo.gid = groupId;
        objInfo.alias = groupAlias;
        final OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof UpdateGroupAliasObjInfo)) {
                    UpdateGroupAliasObjInfo infoObj = (UpdateGroupAliasObjInfo) req.infoObj;
                    if (GroupManager.this.mGroupEventListener != null) {
                        try {
                            GroupManager.this.mGroupEventListener.onUpdateGroupAliasRes(
                                    13, infoObj.gid, infoObj.alias);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * Both the timeout and handleUpdateGroupExtensionRes report the extension that was requested.
     * The reply's gid is used on success and the stored gid on timeout.
     */
    private void startUpdateGroupExtensionTimeout(final int seqId, long groupId,
            final String extension) {
        UpdateGroupExtensionObjInfo objInfo = new UpdateGroupExtensionObjInfo();
        objInfo.gid = groupId;
        objInfo.extension = extension;
        OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof UpdateGroupExtensionObjInfo)) {
                    UpdateGroupExtensionObjInfo infoObj = (UpdateGroupExtensionObjInfo) req.infoObj;
                    if (GroupManager.this.mGroupEventListener != null) {
                        try {
                            GroupManager.this.mGroupEventListener.onUpdateGroupExtensionRes(
                                    13, infoObj.gid,
                                    infoObj.extension);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * On timeout the listener gets code 13 and an empty string as the extension, not null.
     */
    private void startGetGroupExtensionTimeout(final int seqId, long groupId) {
        GetGroupExtensionObjInfo objInfo = new GetGroupExtensionObjInfo();
        objInfo.gid = groupId;
        OptionRequest inReq = new OptionRequest();
        inReq.seq = seqId;
        inReq.infoObj = objInfo;
        synchronized (this.mOptionRequestMap) {
            this.mOptionRequestMap.put(Integer.valueOf(inReq.seq), inReq);
        }
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                OptionRequest req;
                synchronized (GroupManager.this.mOptionRequestMap) {
                    req = (OptionRequest) GroupManager.this.mOptionRequestMap
                            .remove(Integer.valueOf(seqId));
                }
                if (req != null && (req.infoObj instanceof GetGroupExtensionObjInfo)) {
                    GetGroupExtensionObjInfo infoObj = (GetGroupExtensionObjInfo) req.infoObj;
                    if (GroupManager.this.mGroupEventListener != null) {
                        try {
                            GroupManager.this.mGroupEventListener.onPullGroupExtensionRes(
                                    13, infoObj.gid, "");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, SDKTimeouts.IP_READ_TIMEOUT);
    }

    /**
     * Also forwards the listener to GroupCallImpl. Events that arrive before this is called are
     * dropped by the null checks.
     */
    public void setGroupEventListener(IGroupEventListener l) {
        this.mGroupEventListener = l;
        this.mGroupCallImpl.setGroupEventListener(l);
    }

    /**
     * Returns 1 without network and 3 when DataSource is not connected, sending nothing in either
     * case. Otherwise it returns 0 whatever ensureSend does. Each uid in users becomes an
     * InviteInfo and also goes into the members list kept for the reply. A null users array throws
     * NullPointerException at the loop.
     */
    public int createGroup(int group_no, byte[] name, int[] users) {
        Log.v(TAG, "[GroupManager]createGroup, groupNo=" + (((long) group_no) & 0xffffffffL) + ", groupName:"
                + new String(name));
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PCS_AppApplyCreateGroupChat req = new PCS_AppApplyCreateGroupChat();
        req.appId = this.mConfig.appId();
        req.seqId = nextSeq();
        req.invitor = this.mConfig.uid();
        req.groupName = name;
        Vector<Integer> vecCreateGroupInviteInfos = new Vector();
        req.vecInvites = new Vector();
        // A uid given twice produces two InviteInfo entries and two members entries.
        // Vector.remove(Object) in the reply handler deletes only the first, so such a uid can
        // still appear as a friend after being refused.
        for (int i = 0; i < users.length; i++) {
            InviteInfo elem = new InviteInfo();
            elem.uid = users[i];
            req.vecInvites.add(elem);
            vecCreateGroupInviteInfos.add(Integer.valueOf(elem.uid));
        }
        // the creator is always part of the new group
        if (!vecCreateGroupInviteInfos.contains(Integer.valueOf(this.mConfig.uid()))) {
            InviteInfo self = new InviteInfo();
            self.uid = this.mConfig.uid();
            req.vecInvites.add(self);
        }
        req.groupAttr = 2;
        // The pending entry is registered before the send, so a reply that comes back while
        // ensureSend is still running still finds it.
        startCreateGroupTimeout(req.seqId, group_no, new String(name), vecCreateGroupInviteInfos);
        // ensureSend is given 515203, the URI that handleGroupSignal routes to
        // handleCreateGroupRes. Its boolean result is ignored here, so a failed send is reported
        // only through the code 13 timeout.
        this.mDataSource
                .ensureSend(IProtoHelper.protoToByteBuffer(514947, req), 515203);
        Log.v(TAG, "[GroupManager]create group with " + req.toString());
        return 0;
    }

    /**
     * Returns 3 either when DataSource is disconnected or when ensureSend reports failure, and
     * returns 0 only after a successful send. The timeout is registered after the send and only
     * when it succeeded.
     */
    public int inviteGroup(long group_id, byte[] name, int[] users) {
        Log.v(TAG, "[GroupManager]inviteGroup, gid=" + group_id + ", groupName:" + new String(name));
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PCS_AppApplyInviteGroupChat req = new PCS_AppApplyInviteGroupChat();
        req.appId = this.mConfig.appId();
        req.seqId = nextSeq();
        // The gid is split into sid and timestamp for the wire. Replies rebuild the gid from those
        // two with genChatIdBySidTimestamp, so they must round-trip through ChatUtils.
        req.sid = ChatUtils.getSidFromChatId(group_id);
        req.timestamp = ChatUtils.getTimeStampFromChatId(group_id);
        req.invitor = this.mConfig.uid();
        req.vecInvites = uids2InviteInfos(users);
        req.groupName = name;
        boolean ret = this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(516227, req),
                516483);
        Log.v(TAG, "[GroupManager]invite group to " + req.toString());
        if (ret) {
            startInviteGroupTimeout(req.seqId, group_id, req.sid, req.vecInvites);
        }
        return ret ? 0 : 3;
    }

    /**
     * Uses send with no reply URI, and once connected always returns 0. The leaver name is the
     * configured name encoded with String.getBytes() in the default charset.
     */
    public int leaveGroup(long group_id) {
        Log.v(TAG, "[GroupManager]leaveGroup, gid=" + group_id);
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PCS_AppLeaveGroupChat req = new PCS_AppLeaveGroupChat();
        req.appId = this.mConfig.appId();
        req.sid = ChatUtils.getSidFromChatId(group_id);
        req.timestamp = ChatUtils.getTimeStampFromChatId(group_id);
        req.flag = 1;
        req.leaver = this.mConfig.uid();
        req.leaverName = this.mConfig.name().getBytes();
        req.seqId = nextSeq();
        // The pending entry is created before the send but, as startLeaveGroupTimeout shows, it
        // only expires and never produces a callback.
        startLeaveGroupTimeout(req.seqId, group_id, req.sid);
        this.mDataSource.send(IProtoHelper.protoToByteBuffer(515459, req));
        Log.v(TAG, "[GroupManager]leave group to sid: " + (((long) req.sid) & 0xffffffffL));
        return 0;
    }

    /**
     * killed_uid must contain at least one uid, because the log line reads killed_uid[0] before
     * any check. The result comes later through handleAppKickUserFromGroupChatRes as code 0 or 8,
     * or through the timeout as code 13.
     */
    public int kickSomeOne(long groud_id, int[] killed_uid) {
        Log.v(TAG, "[GroupManager]kickSomeOne, gid=" + groud_id + ", myUid:"
                + (((long) this.mConfig.uid()) & 0xffffffffL) + ", killedUid:" + (((long) killed_uid[0])
                & 0xffffffffL));
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PCS_AppKickUserFromGroupChat req = new PCS_AppKickUserFromGroupChat();
        req.appId = this.mConfig.appId();
        req.sid = ChatUtils.getSidFromChatId(groud_id);
        req.timestamp = ChatUtils.getTimeStampFromChatId(groud_id);
        req.kicker = this.mConfig.uid();
        req.seqId = nextSeq();
        req.vecTargets = uids2InviteInfos(killed_uid);
        // A copy of the target uids as boxed Integers, kept only in the pending entry.
        Vector<Integer> kickMembers = new Vector();
        for (int uid : killed_uid) {
            kickMembers.add(Integer.valueOf(uid));
        }
        startKickGroupTimeout(req.seqId, groud_id, req.sid, kickMembers);
        // ensureSend's result is ignored here, so the method returns 0 even when the send fails,
        // and the code 13 timeout is then the only signal.
        this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(520067, req),
                520323);
        Log.v(TAG, "[GroupManager]kick someone form group sid: " + (((long) req.sid) & 0xffffffffL)
                + ", kicker:" + (((long) req.kicker) & 0xffffffffL) + ", seqId:"
                + (((long) req.seqId) & 0xffffffffL));
        return 0;
    }

    /**
     * This method and the ones after it, down to kickMediaChannel, add at most a log line and
     * return whatever GroupCallImpl returns. GroupCallImpl holds the call state, so any change in
     * call behaviour belongs there.
     */
    public int startMediaGroupCall(long gid, int[] targetUids) {
        Log.v(TAG, "[GroupManager]startMediaGroupCall, gid=" + gid);
        return this.mGroupCallImpl.startMediaGroupCall(gid, targetUids);
    }

    public int inviteMediaGroupCall(long gid, int sid, int[] targetUids) {
        Log.v(TAG, "[GroupManager]inviteMediaGroupCall, gid=" + gid);
        return this.mGroupCallImpl.inviteMediaGroupCall(gid, sid, targetUids);
    }

    public int joinMediaGroupCall(long gid) {
        Log.v(TAG, "[GroupManager]joinMediaGroupCall, gid=" + gid);
        return this.mGroupCallImpl.joinMediaGroupCall(gid);
    }

    /**
     * Where the signature declares RemoteException, it propagates from GroupCallImpl to the binder
     * caller. The listener calls made in this class, by contrast, catch and print it.
     */
    public int leaveMediaGroupCall(long gid) throws RemoteException {
        Log.v(TAG, "[GroupManager]leaveMediaGroupCall, gid=" + gid);
        return this.mGroupCallImpl.leaveMediaGroupCall(gid);
    }

    public int answerMediaGroupCall(long gid, int interruptSid, boolean accept)
            throws RemoteException {
        Log.v(TAG, "[GroupManager]answerMediaGroupCall, gid=" + gid);
        return this.mGroupCallImpl.answerMediaGroupCall(gid, interruptSid, accept);
    }

    public int bindMediaGroupCall(int mgSid, int[] targetUids, int[] inviters) {
        Log.v(TAG, "[GroupManager]bindMediaGroupCall, sid=" + (((long) mgSid) & 0xffffffffL));
        return this.mGroupCallImpl.bindMediaGroupCall(mgSid, targetUids, inviters);
    }

    public int joinMediaChannel(long gid, int sid) throws RemoteException {
        Log.v(TAG, "[GroupManager]joinMediaChannel, gid=" + gid);
        return this.mGroupCallImpl.joinMediaChannel(gid, sid);
    }

    public int regetMediaChannel(long gid, int sid) throws RemoteException {
        return this.mGroupCallImpl.regetMediaChannel(gid, sid);
    }

    public int leaveMediaChannel(long gid, int sid) throws RemoteException {
        return this.mGroupCallImpl.leaveMediaChannel(gid, sid);
    }

    public int kickMediaChannel(long gid, int sid, int[] m_uids) {
        return this.mGroupCallImpl.kickMediaChannel(gid, sid, m_uids);
    }

    /**
     * Skips the network and connection checks and registers no pending entry. The reply on 19587
     * goes straight to handleGetGroupStatusRes, and a lost reply produces no callback.
     */
    public void pullGroupStatus(long gid) {
        PCS_GetGroupStatus req = new PCS_GetGroupStatus();
        req.gid = gid;
        req.seqId = nextSeq();
        this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(19331, req),
                19587);
        Log.v(TAG, "[GroupManager]pullGroupChatStatus gid: " + req.gid + ", seqId:"
                + (((long) req.seqId) & 0xffffffffL));
    }

    public void pullMeidaGroupInfo(long gid) {
        Log.v(TAG, "[GroupManager]pullMeidaGroupInfo, gid=" + gid);
        this.mGroupCallImpl.pullMeidaGroupInfo(gid);
    }

    /**
     * A previousGid of 0 means there is nothing to subscribe to, so nothing is sent. Otherwise the
     * request goes out with send and no reply URI, and reserve is always 0.
     */
    public void subscribeGroupCall(long previousGid) {
        if (previousGid == 0) {
            Log.w(TAG, "[GroupManager]previous gid is 0, do not send subscribe message");
            return;
        }
        PCS_SubscribeMediaGroup req = new PCS_SubscribeMediaGroup();
        req.gid = previousGid;
        req.reserve = 0;
        this.mDataSource.send(IProtoHelper.protoToByteBuffer(21635, req));
        Log.v(TAG, "subscribe group, gid=" + previousGid);
    }

    /**
     * The return code follows createGroup's convention: 1 with no network, 3 when not connected, 0
     * once sent. With a nonzero gid, the 1 or 3 failure is also reported at once through
     * onPullGroupMemberRes with the same code, before returning. With gid 0 the failure is only
     * returned.
     */
    public int fetchMyGroups(long gid) {
        Log.v(TAG, "[GroupManager]fetchMyGroups gid:" + gid);
        if (!Utils.isNetworkAvailable(this.mContext)) {
            if (gid != 0) {
                onPullGroupMembersFailed(1, gid);
            }
            return 1;
        } else if (!this.mDataSource.isConnected()) {
            if (gid != 0) {
                onPullGroupMembersFailed(3, gid);
            }
            return 3;
        } else {
            PCS_GetUserGroupByNameV2 req = new PCS_GetUserGroupByNameV2();
            req.appId = this.mConfig.appId();
            req.uid = this.mConfig.uid();
            req.userName = this.mConfig.name().getBytes();
            // gid 0 fetches all of my groups, otherwise the members of one group
            if (gid == 0) {
                req.groupAttr = 3;
            } else {
                req.groupAttr = 0;
            }
            req.gid = gid;
            req.seqId = nextSeq();
            // The timeout is registered with the groupAttr chosen above. handleFetchGroupResult
            // reads this stored value back to decide between the member list of one group and the
            // list of all groups.
            startGetUserGroupByNameV2Timeout(req.seqId, gid, req.groupAttr);
            Log.v(TAG, "fetchMyGroups uid:" + (((long) req.uid) & 0xffffffffL) + ", appId:" + req.appId
                    + ", seqId:" + (((long) req.seqId) & 0xffffffffL));
            ByteBuffer bb = IProtoHelper.protoToByteBuffer(516995, req);
            // The reply URI 517251 is shared with batchFetchGroups. Only the pending entry's type
            // separates the two kinds of reply.
            this.mDataSource.ensureSend(bb, 517251);
            return 0;
        }
    }

    /**
     * Sends the same request type as fetchMyGroups, with gid 0 and groupAttr 0 plus the gids list.
     * Because the pending entry is a BatchGetUserGroupByNameV2ObjInfo, handleFetchGroupResult
     * hands the result to l rather than to the member callback. The codes 1 and 3 are only
     * returned and never passed to l.
     */
    public int batchFetchGroups(long[] gids, IBatchFetchGroupsListener l) {
        Log.v(TAG, "[GroupManager]batchFetchMyGroups.");
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PCS_GetUserGroupByNameV2 req = new PCS_GetUserGroupByNameV2();
        req.appId = this.mConfig.appId();
        req.uid = this.mConfig.uid();
        req.userName = this.mConfig.name().getBytes();
        req.groupAttr = 0;
        req.gid = 0;
        req.seqId = nextSeq();
        for (int i = 0; i < gids.length; i++) {
            req.gids.add(Long.valueOf(gids[i]));
        }
        Log.v(TAG, "[GroupManager]batchFetchMyGroups bb size:" + req.size());
        startBatchGetUserGroupByNameV2Timeout(req.seqId, gids, req.groupAttr, l);
        // Builds a space-separated list of the gids for the log only. For example, {5, 9} gives "5
        // 9 ". The string grows by repeated concatenation, so its cost rises with the number of
        // gids.
        String tmp_str = "";
        for (int j = 0; j < gids.length; j++) {
            tmp_str = tmp_str + gids[j] + " ";
        }
        Log.v(TAG, "batchFetchMyGroups uid:" + (((long) req.uid) & 0xffffffffL) + ", appId:" + req.appId
                + ", seqId:" + (((long) req.seqId) & 0xffffffffL) + ", gids:" + tmp_str);
        ByteBuffer bb = IProtoHelper.protoToByteBuffer(516995, req);
        this.mDataSource.ensureSend(bb, 517251);
        return 0;
    }

    public void clearNonExistentGroups(HashSet<Long> delgids) {
        if (this.mGroupEventListener != null) {
        }
    }

    /**
     * Returns 1 or 3 before sending, otherwise 0. option 1 is the same value
     * handleUpdateGroupInfoNotify accepts, so other members see this change as a name
     * notification. The pending entry keeps the name as a default-charset String, and that String
     * is what the listener gets back on success.
     */
    public int updateGroupName(long gid, byte[] groupName) throws RemoteException {
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PCS_UpdateGroupInfo req = new PCS_UpdateGroupInfo();
        req.appId = this.mConfig.appId();
        req.uid = this.mConfig.uid();
        req.option = 1;
        req.sid = ChatUtils.getSidFromChatId(gid);
        req.timestamp = ChatUtils.getTimeStampFromChatId(gid);
        req.seqId = nextSeq();
        req.groupName = groupName;
        Log.v(TAG, "updateGroupName gid=" + gid + ", name=" + new String(groupName) + ", seqId:"
                + (((long) req.seqId) & 0xffffffffL));
        startUpdateNameTimeout(req.seqId, gid, req.sid, new String(groupName));
        ByteBuffer bb = IProtoHelper.protoToByteBuffer(512387, req);
        this.mDataSource.ensureSend(bb, 512643);
        return 0;
    }

    /**
     * Sends every gid in one request, using option 1. The reply is handled by
     * handleFetchNameResult, which reports code 0 and the names the server returned. If no reply
     * comes, the timeout reports code 13 with these gids.
     */
    public int pullGroupName(long[] gids) throws RemoteException {
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PCS_GetGroupInfo req = new PCS_GetGroupInfo();
        req.appId = this.mConfig.appId();
        req.uid = this.mConfig.uid();
        req.option = 1;
        for (long gid : gids) {
            req.gids.add(Long.valueOf(gid));
        }
        req.seqId = nextSeq();
        String tmp_str = "";
        for (int i = 0; i < gids.length; i++) {
            tmp_str = tmp_str + gids[i] + " ";
        }
        Log.v(TAG, "pullGroupName gids=" + tmp_str + ", seqId:" + (((long) req.seqId) & 0xffffffffL));
        startPullGroupNameTimeout(req.seqId, gids);
        ByteBuffer bb = IProtoHelper.protoToByteBuffer(512899, req);
        this.mDataSource.ensureSend(bb, 513155);
        return 0;
    }

    /**
     * The role reaches the listener as response.result in handleGetGroupRoleRes, or as -1 when the
     * timeout wins. The method itself only returns whether the request could be sent.
     */
    public int getGroupRole(long gid) {
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PCS_AppCheckGroupOwner req = new PCS_AppCheckGroupOwner();
        req.appId = this.mConfig.appId();
        req.sid = ChatUtils.getSidFromChatId(gid);
        req.timestamp = ChatUtils.getTimeStampFromChatId(gid);
        req.user = this.mConfig.uid();
        req.seqId = nextSeq();
        startCheckGroupOwnerTimeout(req.seqId, Long.valueOf(gid));
        ByteBuffer bb = IProtoHelper.protoToByteBuffer(520579, req);
        this.mDataSource.ensureSend(bb, 520835);
        Log.v(TAG, "checkGroupOwner form group sid: " + (((long) req.sid) & 0xffffffffL) + ", timestamp:"
                + (((long) req.timestamp) & 0xffffffffL) + ", seqId:" + (((long) req.seqId) & 0xffffffffL));
        return 0;
    }

    /**
     * DataSource calls this for every registered URI. The data is always passed on as online, with
     * isFromOfflineDatas false.
     */
    public void onData(int uri, ByteBuffer data, boolean isBroadCastMsg) {
        Log.v(TAG, "onLineData uri=" + uri + " hasHead=" + isBroadCastMsg);
        handleGroupSignal(uri, data, isBroadCastMsg, false);
    }

    /**
     * Sets little-endian order on the buffer before any unmarshall. For broadcast messages it
     * skips the header first so the body is read from its start. A URI without a branch is
     * ignored.
     */
    private void handleGroupSignal(int uri, ByteBuffer data, boolean isBroadCastMsg,
            boolean isFromOfflineDatas) {
        data.order(ByteOrder.LITTLE_ENDIAN);
        if (isBroadCastMsg) {
            IProtoHelper.skipHeader(data);
        }
        // Each branch unmarshalls into a fresh message object. On InvalidProtocolData the stack
        // trace is printed and the handler is not called, so a malformed reply leaves its pending
        // entry in place and the timeout later reports code 13.
        if (uri == 515203) {
            PCS_AppApplyCreateGroupChatRes res = new PCS_AppApplyCreateGroupChatRes();
            try {
                res.unmarshall(data);
                handleCreateGroupRes(res, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 516227) {
            PCS_AppApplyInviteGroupChat res = new PCS_AppApplyInviteGroupChat();
            try {
                res.unmarshall(data);
                handleInviteGroup(res, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 516483) {
            PCS_AppApplyInviteGroupChatRes res = new PCS_AppApplyInviteGroupChatRes();
            try {
                res.unmarshall(data);
                handleInviteGroupRes(res, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 4995) {
            PCS_LeaveGroupChat2 leave = new PCS_LeaveGroupChat2();
            try {
                leave.unmarshall(data);
                handleLeaveGroupV2(leave, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 2691) {
            PCS_LeaveGroupChat leave = new PCS_LeaveGroupChat();
            try {
                leave.unmarshall(data);
                handleLeaveGroup(leave, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 515971) {
            PCS_AppJoinGroupChatRes res = new PCS_AppJoinGroupChatRes();
            try {
                res.unmarshall(data);
                handleOnJoinGroupChatRes(res, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 520323) {
            PCS_AppKickUserFromGroupChatRes res = new PCS_AppKickUserFromGroupChatRes();
            try {
                res.unmarshall(data);
                Log.v(TAG, "recv PCS_AppKickUserFromGroupChatRes:" + res.toString());
                handleAppKickUserFromGroupChatRes(res, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 520835) {
            PCS_AppCheckGroupOwnerRes res = new PCS_AppCheckGroupOwnerRes();
            try {
                res.unmarshall(data);
                Log.v(TAG, "recv PCS_AppCheckGroupOwnerRes:" + res.toString());
                handleGetGroupRoleRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 521347) {
            PCS_NotifiAppKickUserFromGroupChat res = new PCS_NotifiAppKickUserFromGroupChat();
            try {
                res.unmarshall(data);
                Log.v(TAG, "recv PCS_NotifiAppKickUserFromGroupChat:" + res.toString());
                handleNotifiAppKickUserFromGroupChat(res, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 517251) {
            PCS_GetUserGroupByNameResV2 response = new PCS_GetUserGroupByNameResV2();
            try {
                response.unmarshall(data);
                handleFetchGroupResult(response);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 513155) {
            PCS_GetGroupInfoRes response = new PCS_GetGroupInfoRes();
            try {
                response.unmarshall(data);
                handleFetchNameResult(response);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 512643) {
            PCS_UpdateGroupInfoRes response = new PCS_UpdateGroupInfoRes();
            try {
                response.unmarshall(data);
                handleUpdateNameResult(response);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 521091) {
            PSS_UpdateGroupInfoNotify response = new PSS_UpdateGroupInfoNotify();
            try {
                response.unmarshall(data);
                handleUpdateGroupInfoNotify(response);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 19587) {
            PCS_GetGroupStatusRes res = new PCS_GetGroupStatusRes();
            try {
                res.unmarshall(data);
                handleGetGroupStatusRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 522371) {
            PUpdateGroupFlagRes res = new PUpdateGroupFlagRes();
            try {
                res.unmarshall(data);
                handleUpdateGroupFlagRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 521859) {
            PUpdateGroupRemarkRes res = new PUpdateGroupRemarkRes();
            try {
                res.unmarshall(data);
                handleUpdateGroupRemarkRes(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 522627) {
            PNotifyGroupUserInfo msg = new PNotifyGroupUserInfo();
            try {
                msg.unmarshall(data);
                handleNotifyGroupUserInfo(msg, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 11395) {
            PCS_GroupChatStatus res = new PCS_GroupChatStatus();
            try {
                res.unmarshall(data);
                handleGroupChatStatusChange(res);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 525699) {
            PUpdateGroupExtensionRes res = new PUpdateGroupExtensionRes();
            try {
                res.unmarshall(data);
                handleUpdateGroupExtensionRes(res, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 526211) {
            PGetGroupExtensionRes res = new PGetGroupExtensionRes();
            try {
                res.unmarshall(data);
                handleGetGroupExtensionRes(res, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        } else if (uri == 526467) {
            PNotificationGroupExtension res = new PNotificationGroupExtension();
            try {
                res.unmarshall(data);
                handleNotifyGroupExtensionChange(res, isFromOfflineDatas);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offline notifications are logged at error level and dropped. Online ones go straight to the
     * listener with the gid, extension and sender from the message, with no pending entry and no
     * duplicate check.
     */
    private void handleNotifyGroupExtensionChange(PNotificationGroupExtension msg,
            boolean isOfflineData) {
        Log.verbose(TAG, this, msg.toString());
        if (isOfflineData) {
            Log.error(TAG, this, msg.toString());
        } else if (this.mGroupEventListener != null) {
            try {
                this.mGroupEventListener.onNotifyGroupExtensionRes(msg.gid, msg.extension, msg.from);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An offline reply returns before stopOptionRequest, so its pending entry survives and the
     * timeout later reports code 13. A resCode of 200 maps to 0 and any other value to 1, and the
     * gid and extension come from the reply.
     */
    private void handleGetGroupExtensionRes(PGetGroupExtensionRes response, boolean isOfflineData) {
        Log.verbose(TAG, this, response.toString());
        if (isOfflineData) {
            Log.error(TAG, this, response.toString());
            return;
        }
        // Removes the pending entry only when the seq matches. If the timeout already took it, the
        // reply is logged as not found and the listener is not called a second time.
        OptionRequest req = stopOptionRequest(response.seqId);
        if (req == null || !(req.infoObj instanceof GetGroupExtensionObjInfo)) {
            Log.error(TAG, this, "seqId(" + response.seqId + ") not find.");
        } else if (this.mGroupEventListener != null) {
            int resCode = 0;
            if (response.resCode != 200) {
                resCode = 1;
            }
            try {
                this.mGroupEventListener.onPullGroupExtensionRes(resCode, response.gid,
                        response.extension);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * As with the get reply, offline data leaves the pending entry for the timeout. Both success
     * and failure report the extension that was requested, taken from the pending entry, together
     * with the gid from the reply.
     */
    private void handleUpdateGroupExtensionRes(PUpdateGroupExtensionRes response,
            boolean isOfflineData) {
        Log.verbose(TAG, this, response.toString());
        if (isOfflineData) {
            Log.error(TAG, this, response.toString());
            return;
        }
        OptionRequest req = stopOptionRequest(response.seqId);
        if (req == null || !(req.infoObj instanceof UpdateGroupExtensionObjInfo)) {
            Log.error(TAG, this, "seqId(" + response.seqId + ") not find.");
            return;
        }
        UpdateGroupExtensionObjInfo info = (UpdateGroupExtensionObjInfo) req.infoObj;
        if (this.mGroupEventListener != null) {
            int resCode = 0;
            if (response.resCode != 200) {
                resCode = 1;
            }
            try {
                this.mGroupEventListener.onUpdateGroupExtensionRes(resCode, response.gid,
                        info.extension);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public so that code outside this class can feed a reply in directly, but the only caller
     * shown is handleGroupSignal. Offline replies are ignored entirely. The result is built from
     * the pending entry's name and number plus the reply's sid, timestamp, limits and refused
     * uids.
     */
    public void handleCreateGroupRes(PCS_AppApplyCreateGroupChatRes res, boolean isFromOfflineDatas) {
        Log.v(TAG, "[GroupManager]handleCreateGroupRes res=" + res.toString());
        if (!isFromOfflineDatas) {
            OptionRequest req = stopOptionRequest(res.seqId);
            if (req == null || !(req.infoObj instanceof CreateGroupObjInfo)) {
                Log.v(TAG, "[GroupManager]handleCreateGroupRes return for seqId(" + res.seqId
                        + ") not find.");
                return;
            }
            CreateGroupObjInfo infoObj = (CreateGroupObjInfo) req.infoObj;
            CreateGroupResInfo resInfo = new CreateGroupResInfo();
            resInfo.mGroupName = infoObj.groupName;
            resInfo.mGroupNo = infoObj.groupNo;
            resInfo.mNumberLimit = res.numberLimit;
            // Server results map as follows: 200 becomes 0, 788 passes through unchanged, and
            // anything else becomes 1. For example, a resCode of 500 gives 1.
            int resCode = 0;
            if (res.resCode == 788) {
                resCode = 788;
            } else if (res.resCode != 200) {
                resCode = 1;
            }
            // A sid of 0 means no group was made. A code that is still 0 is forced to 1, but 788
            // is kept: for example, resCode 200 with sid 0 reports 1, and resCode 788 with sid 0
            // reports 788. With sid 0, no gid, sid or member lists are filled in.
            if (res.sid == 0) {
                if (resCode == 0) {
                    resCode = 1;
                }
            } else {
                resInfo.mGid = ChatUtils.genChatIdBySidTimestamp(res.sid, res.timestamp);
                Log.e(TAG, "[GroupManager]handleCreateGroupRes gid=" + resInfo.mGid);
                resInfo.mSid = res.sid;
                resInfo.mTimeStamp = res.timestamp;
                // Each refused uid is reported with its name and removed from the stored members.
                // Vector.remove(Integer.valueOf(uid)) removes by value; passing a bare int would
                // call remove(int index) and delete by position instead.
                if (!(res.vecNotInvited == null || res.vecNotInvited.isEmpty())) {
                    resInfo.mNotFriendUids = new ArrayList();
                    resInfo.mNotFriendUserNames = new ArrayList();
                    for (InviteInfo info : res.vecNotInvited) {
                        resInfo.mNotFriendUids.add(Integer.valueOf(info.uid));
                        resInfo.mNotFriendUserNames.add(new String(info.userName));
                        infoObj.members.remove(Integer.valueOf(info.uid));
                    }
                }
                // Blacklisted uids are handled like refused ones: reported with their names and
                // removed from members by value.
                if (!(res.vecBlacklist == null || res.vecBlacklist.isEmpty())) {
                    resInfo.mBlackUids = new ArrayList();
                    resInfo.mBlackUserNames = new ArrayList();
                    for (InviteInfo blocked : res.vecBlacklist) {
                        resInfo.mBlackUids.add(Integer.valueOf(blocked.uid));
                        resInfo.mBlackUserNames.add(new String(blocked.userName));
                        infoObj.members.remove(Integer.valueOf(blocked.uid));
                    }
                }
                // Whatever is left of the invited list after both removals is reported in
                // mFriendUids, in request order. For example, invited [5, 6, 7] with 6 refused and
                // 7 blacklisted leaves [5].
                if (infoObj.members.size() > 0) {
                    resInfo.mFriendUserNames = new ArrayList();

                    for (int i = 0; i < infoObj.members.size(); i++) {
                        resInfo.mFriendUids.add(infoObj.members.get(i));
                    }
                }
            }
            if (this.mGroupEventListener != null) {
                try {
                    this.mGroupEventListener.onCreatGroupRes(resCode, resInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An invite this user sent is skipped, since its outcome arrives through handleInviteGroupRes.
     * Other invites are filtered by DuplicateCleaner on the seqId and invitor. An offline copy
     * passes the duplicate check and is built but not delivered.
     */
    private void handleInviteGroup(PCS_AppApplyInviteGroupChat res, boolean isFromOfflineDatas) {
        Log.v(TAG, "[GroupManager]handleInviteGroup res=" + res.toString() + " offline="
                + isFromOfflineDatas);
        if (res.invitor == this.mConfig.uid()) {
            return;
        }
        if (!this.mDuplicateCleaner.isDuplicateMsg(516227, res.seqId,
                res.invitor)) {
            InviteGroupInfo info = new InviteGroupInfo();
            info.mGid = ChatUtils.genChatIdBySidTimestamp(res.sid, res.timestamp);
            info.mSid = res.sid;
            info.mTimeStamp = res.timestamp;
            info.mPreTime = res.pretime;
            info.mSendTime = res.sendtime;
            // A sendtime of 0 is replaced by the local clock, so the listener never receives 0.
            // pretime is passed through unchanged.
            if (info.mSendTime == 0) {
                info.mSendTime = System.currentTimeMillis();
            }
            info.mInvitor = res.invitor;
            info.mGroupName = new String(res.groupName);
            info.mFriendUids = new ArrayList();
            info.mFriendUserNames = new ArrayList();
            // Every invited uid and its name are copied in order into parallel lists, so
            // mFriendUids.get(i) pairs with mFriendUserNames.get(i).
            Iterator<InviteInfo> iterator = res.vecInvites.iterator();
            while (iterator.hasNext()) {
                InviteInfo one = iterator.next();
                info.mFriendUids.add(Integer.valueOf(one.uid));
                info.mFriendUserNames.add(new String(one.userName));
            }
            if (this.mGroupEventListener != null && !isFromOfflineDatas) {
                try {
                    this.mGroupEventListener.onInviteGroup(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same result mapping as handleCreateGroupRes: 200 becomes 0, 788 is kept, anything
     * else becomes 1, and sid 0 forces 1. With a nonzero sid, the accepted uids are found by
     * subtracting the server's refused and blacklisted uids from the invite list stored in the
     * pending entry.
     */
    public void handleInviteGroupRes(PCS_AppApplyInviteGroupChatRes res,
            boolean isFromOfflineDatas) {
        Log.v(TAG, "[GroupManager]handleInviteGroupRes res=" + res.toString());
        if (!isFromOfflineDatas) {
            OptionRequest req = stopOptionRequest(res.seqId);
            if (req == null || !(req.infoObj instanceof InviteGroupObjInfo)) {
                Log.v(TAG, "[GroupManager]handleInviteGroupRes return for seqId(" + res.seqId
                        + ") not find.");
                return;
            }
            InviteGroupObjInfo infoObj = (InviteGroupObjInfo) req.infoObj;
            InviteGroupResInfo resInfo = new InviteGroupResInfo();
            resInfo.mNumberLimit = res.numberLimit;
            int resCode = 0;
            if (res.resCode == 788) {
                resCode = 788;
            } else if (res.resCode != 200) {
                resCode = 1;
            }
            if (res.sid == 0) {
                if (resCode == 0) {
                    resCode = 1;
                }
            } else {
                resInfo.mGid = ChatUtils.genChatIdBySidTimestamp(res.sid, res.timestamp);
                resInfo.mSid = res.sid;
                resInfo.mTimeStamp = res.timestamp;
                // Starts from the uids this user asked to invite, in request order. The two loops
                // below remove from it, and what is left becomes mFriendUids. For example, [5, 6,
                // 7] minus refused [6] minus blacklisted [7] leaves [5].
                List<Integer> invitedUids = new ArrayList();
                for (int i = 0; i < infoObj.inviteMemberInfos.size(); i++) {
                    invitedUids.add(Integer.valueOf(infoObj.inviteMemberInfos.get(i).uid));
                }
                // whoever was neither refused nor blacklisted ends up as a friend
                resInfo.mNotFriendUids = new ArrayList();
                resInfo.mNotFriendUserNames = new ArrayList();
                Iterator iterator = res.vecNotInvited.iterator();
                while (iterator.hasNext()) {
                    InviteInfo one = (InviteInfo) iterator.next();
                    String userName = new String(one.userName);
                    resInfo.mNotFriendUids.add(Integer.valueOf(one.uid));
                    resInfo.mNotFriendUserNames.add(userName);
                    // Removal uses the boxed Integer so List.remove(Object) is called, removing by
                    // value and only its first occurrence. A bare int would remove by index.
                    invitedUids.remove(Integer.valueOf(one.uid));
                }
                resInfo.mBlackUids = new ArrayList();
                resInfo.mBlackUserNames = new ArrayList();
                iterator = res.vecBlacklist.iterator();
                while (iterator.hasNext()) {
                    InviteInfo one = (InviteInfo) iterator.next();
                    String userName = new String(one.userName);
                    resInfo.mBlackUids.add(Integer.valueOf(one.uid));
                    resInfo.mBlackUserNames.add(userName);
                    invitedUids.remove(Integer.valueOf(one.uid));
                }
                resInfo.mFriendUids = new ArrayList();
                iterator = invitedUids.iterator();
                while (iterator.hasNext()) {
                    Integer uid = (Integer) iterator.next();
                    resInfo.mFriendUids.add(uid);
                }
            }
            if (this.mGroupEventListener != null) {
                try {
                    this.mGroupEventListener.onInviteGroupRes(resCode, resInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The duplicate check runs before the offline test, so offline copies are also passed to
     * DuplicateCleaner, but only online, non-duplicate leaves reach the listener. The gid comes
     * from the message and the sid is derived from it. Both timestamps are set to the local
     * receive time.
     */
    public void handleLeaveGroupV2(PCS_LeaveGroupChat2 res, boolean isFromOfflineDatas) {
        Log.v(TAG, "[GroupManager]handleLeaveGroupV2: uid=" + (((long) res.m_stLeaver) & 0xffffffffL)
                + ", gid=" + res.m_gid);
        if (!this.mDuplicateCleaner.isDuplicateMsg(4995, res.m_seqId,
                res.m_stLeaver) && !isFromOfflineDatas) {
            LeaveGroupInfo leaveGroupInfo = new LeaveGroupInfo();
            leaveGroupInfo.mGid = res.m_gid;
            leaveGroupInfo.mSid = ChatUtils.getSidFromChatId(leaveGroupInfo.mGid);
            leaveGroupInfo.mLeaver = res.m_stLeaver;
            leaveGroupInfo.mPreTime = System.currentTimeMillis();
            leaveGroupInfo.mSendTime = leaveGroupInfo.mPreTime;
            if (this.mGroupEventListener != null) {
                try {
                    this.mGroupEventListener.onLeaveGroup(leaveGroupInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a sid is carried, so mGid is set to 0 and listeners must identify the group by mSid. A
     * sendtime of 0 is replaced with the local clock. Offline copies pass the duplicate check but
     * are not delivered.
     */
    public void handleLeaveGroup(PCS_LeaveGroupChat res, boolean isFromOfflineDatas) {
        Log.v(TAG, "[GroupManager]handleLeaveGroup: uid=" + (((long) res.m_stLeaver) & 0xffffffffL)
                + ", sid=" + res.m_sid + ", offline=" + isFromOfflineDatas);
        if (!this.mDuplicateCleaner.isDuplicateMsg(2691, res.m_seqId,
                res.m_stLeaver)) {
            LeaveGroupInfo leaveGroupInfo = new LeaveGroupInfo();
            leaveGroupInfo.mGid = 0;
            leaveGroupInfo.mSid = res.m_sid;
            leaveGroupInfo.mLeaver = res.m_stLeaver;
            leaveGroupInfo.mPreTime = res.m_pretime;
            leaveGroupInfo.mSendTime = res.m_sendtime;
            if (leaveGroupInfo.mSendTime == 0) {
                leaveGroupInfo.mSendTime = System.currentTimeMillis();
            }
            if (this.mGroupEventListener != null && !isFromOfflineDatas) {
                try {
                    this.mGroupEventListener.onLeaveGroup(leaveGroupInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Offline replies are ignored. Any nonzero opRes becomes code 8, and the gid is rebuilt from
     * the reply's sid and timestamp rather than taken from the pending entry.
     */
    public void handleAppKickUserFromGroupChatRes(PCS_AppKickUserFromGroupChatRes res,
            boolean isFromOfflineDatas) {
        Log.v(TAG, "[GroupManager]handleAppKickUserFromGroupChatRes seqId:"
                + (((long) res.seqId) & 0xffffffffL));
        if (!isFromOfflineDatas) {
            OptionRequest req = stopOptionRequest(res.seqId);
            if (req == null || !(req.infoObj instanceof KickGroupObjInfo)) {
                Log.v(TAG,
                        "[GroupManager]handleAppKickUserFromGroupChatRes return for seqId("
                                + (((long) res.seqId) & 0xffffffffL) + ") not find.");
                return;
            }
            KickGroupObjInfo infoObj = (KickGroupObjInfo) req.infoObj;
            KickUserResInfo info = new KickUserResInfo();
            info.mGid = ChatUtils.genChatIdBySidTimestamp(res.sid, res.timestamp);
            info.mSid = res.sid;
            int resCode = 0;
            if (res.opRes != 0) {
                resCode = 8;
            }
            if (this.mGroupEventListener != null) {
                try {
                    this.mGroupEventListener.onKickSomeRes(resCode, info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Has no offline parameter, so every reply is considered. The gid is rebuilt from the reply,
     * and response.result is passed through as the role without any mapping, unlike the -1 the
     * timeout sends.
     */
    public void handleGetGroupRoleRes(PCS_AppCheckGroupOwnerRes response) {
        Log.v(TAG, "[GroupManager]handleGetGroupRoleRes");
        OptionRequest req = stopOptionRequest(response.seqId);
        if (req == null || !(req.infoObj instanceof Long)) {
            Log.v(TAG, "[GroupManager]handleGetGroupRoleRes return for seqId("
                    + (((long) response.seqId) & 0xffffffffL) + ") not find.");
        } else if (this.mGroupEventListener != null) {
            try {
                this.mGroupEventListener.onGetGroupRole(
                        ChatUtils.genChatIdBySidTimestamp(response.sid, response.timestamp),
                        response.result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A kick this user carried out as admin is skipped, since its outcome comes through the kick
     * reply. Kicks by others are reported online only. A sendtime of 0 is replaced with the local
     * clock.
     */
    private void handleNotifiAppKickUserFromGroupChat(PCS_NotifiAppKickUserFromGroupChat res,
            boolean isFromOfflineDatas) {
        Log.v(TAG, "[GroupManager]handleNotifiAppKickUserFromGroupChat kickedUid:"
                + (((long) res.kickedUid) & 0xffffffffL) + ", admin:" + (((long) res.admin) & 0xffffffffL)
                + ", offline=" + isFromOfflineDatas);
        if (res.admin != this.mConfig.uid()) {
            ensureGroupExist(res.sid, res.timestamp);
            NotifyKickedInfo info = new NotifyKickedInfo();
            info.mGid = ChatUtils.genChatIdBySidTimestamp(res.sid, res.timestamp);
            info.mSid = res.sid;
            info.mKickedUid = res.kickedUid;
            info.mAdmin = res.admin;
            info.mPreTime = res.pretime;
            info.mSendTime = res.sendtime;
            if (info.mSendTime == 0) {
                info.mSendTime = System.currentTimeMillis();
            }
            if (this.mGroupEventListener != null && !isFromOfflineDatas) {
                try {
                    this.mGroupEventListener.onNotifyKicked(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Answers both fetchMyGroups and batchFetchGroups, which share reply URI 517251. It filters
     * duplicates by seqId and own uid, then removes the pending entry and returns if none exists.
     * The entry's type and groupAttr pick one of three outputs. Before that, every member name in
     * the reply is pushed to the listener's uid-to-name cache.
     */
    private void handleFetchGroupResult(PCS_GetUserGroupByNameResV2 response) {
        Log.v(TAG, new StringBuilder().append("[GroupManager]handleFetchGroupResult groups size:")
                .append(response.groups == null ? 0 : response.groups.size()).append(" seqId:")
                .append(((long) response.seqId) & 0xffffffffL).toString());
        if (!this.mDuplicateCleaner.isDuplicateMsg(517251, response.seqId,
                this.mConfig.uid())) {
            byte[] nameBytes;
            OptionRequest req = stopOptionRequest(response.seqId);
            if (req == null) {
                Log.v(TAG, new StringBuilder().append("[GroupManager]response return for seqId(")
                        .append(((long) response.seqId) & 0xffffffffL).append(") not find.").toString());
                return;
            }
            // An entry of any other type leaves groupAttr at 0 and batchFetchFlag false, so it is
            // parsed like a member fetch for one group.
            short groupAttr = 0;
            boolean batchFetchFlag = false;
            BatchGetUserGroupByNameV2ObjInfo batchObjInfo = null;
            if (req.infoObj instanceof GetUserGroupByNameV2ObjInfo) {
                groupAttr = ((GetUserGroupByNameV2ObjInfo) req.infoObj).groupAttr;
            } else if (req.infoObj instanceof BatchGetUserGroupByNameV2ObjInfo) {
                batchObjInfo = (BatchGetUserGroupByNameV2ObjInfo) req.infoObj;
                batchFetchFlag = true;
            }
            if (this.mGroupEventListener != null) {
            }
            if (this.mGroupEventListener != null) {
                // Flattens the members of every returned group into parallel uid and name arrays.
                // A null userName becomes an empty string, and a uid present in two groups appears
                // twice.
                List<Integer> uids = new ArrayList();
                List<String> names = new ArrayList();
                for (PGroupInfos info : response.groups) {
                    for (Map.Entry<Integer, GroupUserInfo> entry : info.mUids.entrySet()) {
                        uids.add(entry.getKey());
                        if (entry.getValue().userName == null) {
                            nameBytes = "".getBytes();
                        } else {
                            nameBytes = entry.getValue().userName;
                        }
                        names.add(new String(nameBytes));
                    }
                }
                int[] uidArray = new int[uids.size()];
                int index = 0;
                for (Integer uid : uids) {
                    uidArray[index] = uid.intValue();
                    index++;
                }
                try {
                    this.mGroupEventListener.onUpdateUidNameCache(uidArray,
                            names.toArray(new String[names.size()]));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            int pos;
            // For a batch fetch, gids holds one rebuilt gid per returned group in reply order, or
            // stays null when the reply has no groups. The listener l gets code 0 either way. An l
            // stored as null is skipped.
            if (batchFetchFlag) {
                long[] gids = null;
                if (response.groups.size() > 0) {
                    gids = new long[response.groups.size()];
                    pos = 0;
                    for (PGroupInfos one : response.groups) {
                        gids[pos] = ChatUtils.genChatIdBySidTimestamp(one.mSid, one.mTimestamp);
                        pos++;
                    }
                }
                if (batchObjInfo.l != null) {
                    batchObjInfo.l.onBatchFetchGroups(0, gids);
                }
            } else if (groupAttr == 0 && response.groups.size() > 0) {
                // A member fetch reads only the first returned group. With no groups the branch is
                // skipped and no member callback is made, even though the pending entry is gone,
                // so the timeout will not report either.
                int sid = response.groups.get(0).mSid;
                int ts = response.groups.get(0).mTimestamp;
                GroupMemberStateInfo infos = new GroupMemberStateInfo();
                infos.mGid = ChatUtils.genChatIdBySidTimestamp(sid, ts);
                infos.mSid = sid;
                infos.mGroupName = new String(response.groups.get(0).mGroupName);
                infos.mFlag = 2;
                infos.mMembers = new ArrayList();
                for (Map.Entry<Integer, GroupUserInfo> entry : response.groups.get(0).mUids
                        .entrySet()) {
                    GroupMemberInner member = new GroupMemberInner();
                    member.mUserUid = entry.getKey().intValue();
                    // Null userName and remark bytes each become an empty string, so mUserName and
                    // mAlias are never null.
                    if (entry.getValue().userName == null) {
                        nameBytes = "".getBytes();
                    } else {
                        nameBytes = entry.getValue().userName;
                    }
                    member.mUserName = new String(nameBytes);
                    if (entry.getValue().remark == null) {
                        nameBytes = "".getBytes();
                    } else {
                        nameBytes = entry.getValue().remark;
                    }
                    member.mAlias = new String(nameBytes);
                    // role bits in the member flag: 0x40000 creator, 0x20000 admin
                    member.mRole = Group.GroupMember.GroupRole.ROLE_ACTOR;
                    // The creator bit is tested before the admin bit, so a flag with both set,
                    // such as 0x60000, yields ROLE_CREATOR. A flag with neither bit yields
                    // ROLE_ACTOR.
                    if ((entry.getValue().flag & 0x40000) > 0) {
                        member.mRole = Group.GroupMember.GroupRole.ROLE_CREATOR;
                    } else if ((entry.getValue().flag & 0x20000) > 0) {
                        member.mRole = Group.GroupMember.GroupRole.ROLE_ADMIN;
                    }
                    infos.mMembers.add(member);
                }
                if (this.mGroupEventListener != null) {
                    try {
                        this.mGroupEventListener.onPullGroupMemberRes(0, infos);
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (groupAttr == 3) {
                // One UserGroupInfo per returned group, in reply order, each carrying gid, sid,
                // timestamp, attribute, name and its member list with roles decided as in the
                // single-group branch. An empty reply still reports code 0 with a zero-length
                // array.
                UserGroupInfo[] groupInfos = new UserGroupInfo[response.groups.size()];
                if (!(response.groups == null || response.groups.isEmpty())) {
                    pos = 0;
                    for (PGroupInfos group : response.groups) {
                        groupInfos[pos] = new UserGroupInfo();
                        groupInfos[pos].mGid = ChatUtils.genChatIdBySidTimestamp(group.mSid,
                                group.mTimestamp);
                        groupInfos[pos].mSid = group.mSid;
                        groupInfos[pos].mTimeStamp = group.mTimestamp;
                        groupInfos[pos].mGroupAttr = group.mGroupAttr;
                        groupInfos[pos].mGroupName = new String(group.mGroupName);
                        groupInfos[pos].mMemberList = new ArrayList();
                        for (Map.Entry<Integer, GroupUserInfo> entry : group.mUids.entrySet()) {
                            GroupMemberInner member = new GroupMemberInner();
                            member.mUserUid = entry.getKey().intValue();
                            if (entry.getValue().userName == null) {
                                nameBytes = "".getBytes();
                            } else {
                                nameBytes = entry.getValue().userName;
                            }
                            member.mUserName = new String(nameBytes);
                            if (entry.getValue().remark == null) {
                                nameBytes = "".getBytes();
                            } else {
                                nameBytes = entry.getValue().remark;
                            }
                            member.mAlias = new String(nameBytes);
                            member.mRole = Group.GroupMember.GroupRole.ROLE_ACTOR;
                            if ((entry.getValue().flag & 0x40000) > 0) {
                                member.mRole = Group.GroupMember.GroupRole.ROLE_CREATOR;
                            } else if ((entry.getValue().flag & 0x20000) > 0) {
                                member.mRole = Group.GroupMember.GroupRole.ROLE_ADMIN;
                            }
                            groupInfos[pos].mMemberList.add(member);
                        }
                        pos++;
                        Log.i(TAG, new StringBuilder().append("[groupManager]group sid:")
                                .append(((long) group.mSid) & 0xffffffffL).append(" , timestamp:")
                                .append(((long) group.mTimestamp) & 0xffffffffL).append(", name:")
                                .append(new String(group.mGroupName)).append(", groupAttr:")
                                .append(group.mGroupAttr).toString());
                    }
                }
                Log.error(TAG, this, "mGroupEventListener = " + this.mGroupEventListener);
                if (this.mGroupEventListener != null) {
                    try {
                        this.mGroupEventListener.onFetchMyGroupsRes(0, groupInfos);
                    } catch (RemoteException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Filters duplicates by seqId and own uid, then removes the pending entry without inspecting
     * it. The listener therefore gets code 0 even if the timeout already reported 13 for the same
     * seq. With no names returned, both arrays are null. Otherwise gids[i] pairs with names[i] in
     * the map's iteration order, and empty or null bytes give an empty string.
     */
    private void handleFetchNameResult(PCS_GetGroupInfoRes response) {
        Log.v(TAG, "[GroupManager]handleFetchNameResult seqId:" + (((long) response.seqId) & 0xffffffffL));
        if (!this.mDuplicateCleaner.isDuplicateMsg(513155, response.seqId,
                this.mConfig.uid())) {
            stopOptionRequest(response.seqId);
            long[] gids = null;
            String[] names = null;
            if (!response.groupNames.isEmpty()) {
                int size = response.groupNames.size();
                gids = new long[size];
                names = new String[size];
                int pos = 0;
                for (Map.Entry<Long, byte[]> entry : response.groupNames.entrySet()) {
                    gids[pos] = entry.getKey().longValue();
                    byte[] bytes = entry.getValue();
                    if (bytes == null || bytes.length <= 0) {
                        names[pos] = new String();
                    } else {
                        names[pos] = new String(bytes);
                    }
                    Log.i(TAG, new StringBuilder().append("[group]gid:")
                            .append(entry.getKey().longValue()).append(", name:")
                            .append(names[pos]).toString());
                    pos++;
                }
            }
            if (this.mGroupEventListener != null) {
                try {
                    this.mGroupEventListener.onPullGroupNameRes(0, gids, names);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Filters duplicates, then accepts only an entry of type UpdateNameObjInfo. An opRes of 0
     * gives code 0 and anything else gives 1. The gid is rebuilt from the reply, while the name
     * reported is the one stored at request time, not read from the reply.
     */
    private void handleUpdateNameResult(PCS_UpdateGroupInfoRes response) {
        Log.v(TAG, "[GroupManager]handleUpdateNameResult seqId:" + (((long) response.seqId) & 0xffffffffL));
        if (!this.mDuplicateCleaner.isDuplicateMsg(512643, response.seqId,
                this.mConfig.uid())) {
            long gid = ChatUtils.genChatIdBySidTimestamp(response.sid, response.timestamp);
            Log.v(TAG, "updateGroupName gid=" + gid + ", opRes=" + (int) response.opRes);
            OptionRequest req = stopOptionRequest(response.seqId);
            if (req == null || !(req.infoObj instanceof UpdateNameObjInfo)) {
                Log.v(TAG, "[GroupManager]response return for seqId(" + (((long) response.seqId)
                        & 0xffffffffL) + ") not find.");
                return;
            }
            UpdateNameObjInfo objInfo = (UpdateNameObjInfo) req.infoObj;
            int resCode = response.opRes == 0 ? 0 : 1;
            if (this.mGroupEventListener != null) {
                try {
                    this.mGroupEventListener.onUpdateGroupNameRes(resCode,
                            ChatUtils.genChatIdBySidTimestamp(response.sid, response.timestamp),
                            objInfo.groupName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only name changes by other users are forwarded: the notify must be from another uid and have
     * option 1, the value updateGroupName sends. The name is passed on as it arrived, with no
     * conversion here.
     */
    private void handleUpdateGroupInfoNotify(PSS_UpdateGroupInfoNotify notify) {
        Log.v(TAG, "[GroupManager]handleUpdateGroupInfoNotify notify:" + notify.toString());
        if (notify.uid != this.mConfig.uid() && notify.option == 1
                && this.mGroupEventListener != null) {
            try {
                this.mGroupEventListener.onUpdateNameNotify(
                        ChatUtils.genChatIdBySidTimestamp(notify.sid, notify.timestamp),
                        notify.groupName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no pending entry or duplicate check, so every status reply, asked for or not, reaches
     * the listener with the gid, sid and status copied over unchanged.
     */
    private void handleGetGroupStatusRes(PCS_GetGroupStatusRes notify) {
        Log.v(TAG, "[GroupManager] handleGetGroupStatusRes: gid=" + notify.gid + ", sid="
                + (((long) notify.sid) & 0xffffffffL) + ", status=" + notify.status);
        GroupStateInfo info = new GroupStateInfo();
        info.mGid = notify.gid;
        info.mSid = notify.sid;
        info.mState = notify.status;
        if (this.mGroupEventListener != null) {
            try {
                this.mGroupEventListener.onGroupStateChange(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 or 3 before sending and 0 after. The request goes out with send rather than
     * ensureSend. The outcome arrives through handleOnJoinGroupChatRes as 0 or 16, or through the
     * timeout as 13.
     */
    public int requestJoinGroup(long gid) {
        Log.v(TAG, "[GroupManager]requestJoinGroup gid:" + gid);
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PCS_AppJoinGroupChat req = new PCS_AppJoinGroupChat();
        req.appId = this.mConfig.appId();
        req.uid = this.mConfig.uid();
        req.userName = this.mConfig.name().getBytes();
        req.seqId = nextSeq();
        req.sid = ChatUtils.getSidFromChatId(gid);
        req.timestamp = ChatUtils.getTimeStampFromChatId(gid);
        Log.v(TAG, "requestJoinGroup req=" + req.toString());
        startJoinGroupTimeout(req.seqId, Long.valueOf(gid));
        this.mDataSource.send(IProtoHelper.protoToByteBuffer(515715, req));
        return 0;
    }

    public void ensureGroupExist(int sid, int timestamp) {
        ensureGroupExist(ChatUtils.genChatIdBySidTimestamp(sid, timestamp));
    }

    public void ensureGroupExist(long gid) {
    }

    public int getIncomingGroupCallSid(long gid) throws RemoteException {
        return this.mGroupCallImpl.getIncomingGroupCallSid(gid);
    }

    public int getIncomingGroupCallInviter(long gid) throws RemoteException {
        return this.mGroupCallImpl.getIncomingGroupCallInviter(gid);
    }

    public boolean onUIPing(long gid) throws RemoteException {
        if (this.mGroupCallImpl != null) {
            return mGroupCallImpl.onUIPing(gid);
        }
        return false;
    }

    public void subscribeCurrentGroupCall() {
        if (mGroupCallImpl != null) {
            mGroupCallImpl.subscribeGroupCall();
        }
    }

    public boolean isGroupCallBusy() {
        if (mGroupCallImpl != null) {
            return mGroupCallImpl.isWorking();
        }
        return false;
    }

    /**
     * Returns 1 or 3 before sending and 0 after. opType is narrowed to a short for the wire, so
     * values outside the short range wrap: for example, 65537 is sent as 1, while the full int is
     * echoed back to the listener.
     */
    public int updateGroupFlag(long gid, int flag, int opType, int[] uids) throws RemoteException {
        Log.v(TAG, "[GroupManager]updateGroupFlag, gid=" + gid + ", flag:" + flag + ", opType:"
                + opType);
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PUpdateGroupFlag req = new PUpdateGroupFlag();
        req.appId = this.mConfig.appId();
        req.seqId = nextSeq();
        req.gid = gid;
        req.group_flag = flag;
        req.update_op = (short) opType;
        int[] updateGroupFlagUids = null;
        int i;
        // 0x20000 applies to the given members, 0x10000 only to the current user
        if (flag == 131072 && uids != null && uids.length > 0) {
            updateGroupFlagUids = new int[uids.length];
            i = 0;
            for (int uid : uids) {
                req.uids.add(Integer.valueOf(uid));
                updateGroupFlagUids[i] = uid;
                i++;
            }
        } else if (flag == 65536) {
            updateGroupFlagUids = new int[]{this.mConfig.uid()};
        }
        startUpdateGroupFlagTimeout(req.seqId, gid, flag, opType, updateGroupFlagUids);
        this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(522115, req),
                522371);
        Log.v(TAG, "[GroupManager]updateGroupFlag " + req.toString());
        return 0;
    }

    /**
     * A resCode of 200 becomes 0 and anything else becomes 1. All other values passed to the
     * listener are the ones stored at request time.
     */
    private void handleUpdateGroupFlagRes(PUpdateGroupFlagRes res) {
        Log.v(TAG, "[GroupManager]handleUpdateGroupFlagRes res=" + res.toString());
        OptionRequest req = stopOptionRequest(res.seqId);
        if (req == null || !(req.infoObj instanceof UpdateGroupFlagObjInfo)) {
            Log.v(TAG, "[GroupManager]response return for seqId(" + (((long) res.seqId) & 0xffffffffL)
                    + ") not find.");
            return;
        }
        UpdateGroupFlagObjInfo objInfo = (UpdateGroupFlagObjInfo) req.infoObj;
        int i = res.resCode == 200 ? 0 : 1;
        if (this.mGroupEventListener != null) {
            try {
                this.mGroupEventListener.onUpdateGroupFlagRes(i, objInfo.gid, objInfo.flag,
                        objInfo.opType, objInfo.updateGroupFlagUids);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * groupAlias must not be null, because getBytes() is called on it. The remark is sent as
     * default-charset bytes, while the original String is what the listener gets back.
     */
    public int updateGroupAlias(long gid, String groupAlias) throws RemoteException {
        Log.v(TAG, "[GroupManager]updateGroupAlias, gid=" + (-1 & gid) + ", groupAlias:"
                + groupAlias);
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PUpdateGroupRemark req = new PUpdateGroupRemark();
        req.appId = this.mConfig.appId();
        req.seqId = nextSeq();
        req.gid = gid;
        req.remark = groupAlias.getBytes();
        startUpdateGroupAliasTimeout(req.seqId, gid, groupAlias);
        this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(521603, req),
                521859);
        Log.v(TAG, "updateGroupAlias " + req.toString());
        return 0;
    }

    /**
     * Unlike the alias request, this message carries no appId and no uid, only gid, seqId and the
     * extension String. The extension is echoed back from the pending entry on both reply and
     * timeout.
     */
    public int updateGroupExtension(long gid, String extension) throws RemoteException {
        Log.verbose(TAG, this, "[GroupManager]updateGroupExtension, gid=" + (-1 & gid)
                + ", extension:" + extension);
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PUpdateGroupExtension req = new PUpdateGroupExtension();
        req.gid = gid;
        req.seqId = nextSeq();
        req.extension = extension;
        startUpdateGroupExtensionTimeout(req.seqId, gid, extension);
        this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(525443, req),
                525699);
        Log.verbose(TAG, this, req.toString());
        return 0;
    }

    /**
     * Returns 1 or 3 before sending and 0 after. The extension value arrives through
     * handleGetGroupExtensionRes, or as an empty string with code 13 on timeout.
     */
    public int pullGroupExtension(long gid) throws RemoteException {
        Log.verbose(TAG, this, "[GroupManager]pullGroupExtension, gid=" + (-1 & gid));
        if (!Utils.isNetworkAvailable(this.mContext)) {
            return 1;
        }
        if (!this.mDataSource.isConnected()) {
            return 3;
        }
        PGetGroupExtension req = new PGetGroupExtension();
        req.gid = gid;
        req.seqId = nextSeq();
        startGetGroupExtensionTimeout(req.seqId, gid);
        this.mDataSource.ensureSend(IProtoHelper.protoToByteBuffer(525955, req),
                526211);
        Log.verbose(TAG, this, req.toString());
        return 0;
    }

    /**
     * A resCode of 200 becomes 0 and anything else becomes 1. The gid and alias reported are the
     * ones stored at request time.
     */
    private void handleUpdateGroupRemarkRes(PUpdateGroupRemarkRes res) {
        Log.v(TAG, "handleUpdateGroupRemarkRes res=" + res.toString());
        OptionRequest req = stopOptionRequest(res.seqId);
        if (req == null || !(req.infoObj instanceof UpdateGroupAliasObjInfo)) {
            Log.v(TAG, "[GroupManager]handleOnJoinGroupChatRes return for seqId(" + res.seqId
                    + ") not find.");
            return;
        }
        UpdateGroupAliasObjInfo objInfo = (UpdateGroupAliasObjInfo) req.infoObj;
        int i = res.resCode == 200 ? 0 : 1;
        if (this.mGroupEventListener != null) {
            try {
                this.mGroupEventListener.onUpdateGroupAliasRes(i, objInfo.gid, objInfo.alias);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on online replies about this user's own join, so joins by others on the same URI
     * are logged and ignored without touching the pending map. An opRes of 0 gives code 0 and the
     * rebuilt gid. Anything else gives code 16 with gid 0.
     */
    private void handleOnJoinGroupChatRes(PCS_AppJoinGroupChatRes res, boolean isFromOfflineDatas) {
        Log.v(TAG, "handleOnJoinGroupChatRes PCS_AppJoinGroupChatRes:" + res.toString());
        if (!isFromOfflineDatas && res.uid == this.mConfig.uid()) {
            OptionRequest req = stopOptionRequest(res.seqId);
            if (req == null || !(req.infoObj instanceof Long)) {
                Log.v(TAG, "[GroupManager]handleOnJoinGroupChatRes return for seqId("
                        + (((long) res.seqId) & 0xffffffffL) + ") not find.");
                return;
            }
            if (this.mGroupEventListener != null) {
                try {
                    int rescode = 0;
                    long gid = 0;
                    if (res.opRes == 0) {
                        gid = ChatUtils.genChatIdBySidTimestamp(res.sid, res.timestamp);
                    } else {
                        rescode = 16;
                    }
                    this.mGroupEventListener.onJoinGroupRes(rescode, gid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Has no pending entry and no duplicate check. Every uid in the message becomes a
     * NotifyGroupFlag carrying the raw flag and remark, and they go to the listener with code 0 in
     * the map's iteration order.
     */
    private void handleNotifyGroupUserInfo(PNotifyGroupUserInfo msg, boolean isFromLineData) {
        Log.v(TAG, "handleNotifyGroupUserInfo msg=" + msg.toString());
        ensureGroupExist(msg.gid);
        List<NotifyGroupFlag> notify = new ArrayList();
        for (Map.Entry<Integer, PGroupUserInfo> info : msg.infos.entrySet()) {
            NotifyGroupFlag one = new NotifyGroupFlag();
            one.uid = info.getKey().intValue();
            one.flag = info.getValue().flag;
            one.remark = info.getValue().remark;
            notify.add(one);
        }
        if (this.mGroupEventListener != null) {
            try {
                this.mGroupEventListener.onNotifyGroupFlag(0, msg.gid,
                        notify.toArray(new NotifyGroupFlag[notify.size()]));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the sid and status from the push as they are, with no duplicate or offline
     * filtering.
     */
    private void handleGroupChatStatusChange(PCS_GroupChatStatus notify) {
        Log.verbose(TAG, this, notify.toString());
        if (this.mGroupEventListener != null) {
            try {
                this.mGroupEventListener.onNotifyGroupChatStatusChange(notify.m_sid,
                        notify.m_status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with a message event rather than from handleGroupSignal. The direction and failure
     * reason are converted to int and long codes for the binder listener.
     */
    public void handleOnGroupMessage(YYMessage msg, YYMobileSDK.MSG_DIRECTION dir,
            YYMobileSDK.MSG_FAILED_REASON reason) {
        Log.verbose(TAG, this, "");
        if (this.mGroupEventListener != null) {
            try {
                this.mGroupEventListener.onNotifyMessageEvent(msg, dir.intValue(), reason
                        .longValue());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pending payload for pullGroupExtension. Only the gid is needed, and only the timeout reads
     * it.
     */
    private static class GetGroupExtensionObjInfo {
        public long gid;
    }

    /**
     * Pending payload for updateGroupExtension. Both the reply and the timeout report extension
     * from here.
     */
    private static class UpdateGroupExtensionObjInfo {
        public String extension;
        public long gid;
    }

    /**
     * Pending payload for updateGroupAlias. Both the reply and the timeout report alias and gid
     * from here.
     */
    static class UpdateGroupAliasObjInfo {
        String alias;
        long gid;
    }

    /**
     * Pending payload for updateGroupFlag. The uid array may be null, depending on the flag.
     */
    static class UpdateGroupFlagObjInfo {
        int flag;
        long gid;
        int opType;
        int[] updateGroupFlagUids;
    }

    /**
     * Pending payload for batchFetchGroups. It carries the caller's listener, and its type is what
     * routes a 517251 reply to the batch branch.
     */
    static class BatchGetUserGroupByNameV2ObjInfo {
        long[] gids;
        short groupAttr;
        IBatchFetchGroupsListener l;
    }

    /**
     * Pending payload for fetchMyGroups. groupAttr 3 asks for all groups and 0 for one group's
     * members.
     */
    static class GetUserGroupByNameV2ObjInfo {
        long gid;
        short groupAttr;
    }

    /**
     * Pending payload for pullGroupName. Only the timeout reads gids.
     */
    static class GetGroupInfoObjInfo {
        long[] gids;
    }

    /**
     * Pending payload for updateGroupName. groupName is the value reported back on success.
     */
    static class UpdateNameObjInfo {
        long gid;
        String groupName;
        int sid;
    }

    /**
     * Pending payload for leaveGroup. Its fields are set but never read.
     */
    static class LeaveGroupObjInfo {
        long gid;
        int sid;
    }

    /**
     * Pending payload for kickSomeOne. The reply and timeout read gid and sid, and kickMembers is
     * only stored.
     */
    static class KickGroupObjInfo {
        long gid;
        Vector<Integer> kickMembers;
        int sid;
    }

    /**
     * Pending payload for inviteGroup. inviteMemberInfos is the starting list from which
     * handleInviteGroupRes subtracts refused and blacklisted uids.
     */
    static class InviteGroupObjInfo {
        long gid;
        Vector<InviteInfo> inviteMemberInfos;
        int sid;
    }

    /**
     * Pending payload for createGroup. startCreateGroupTimeout replaces the empty members Vector
     * with the invited uid list, which handleCreateGroupRes then edits in place.
     */
    static class CreateGroupObjInfo {
        String groupName;
        int groupNo;
        Vector<Integer> members = new Vector<>();
    }

    /**
     * One pending request: seq is its key in mOptionRequestMap, and the runtime type of infoObj
     * shows which handler or timeout may consume it. Join and role requests both store a boxed
     * Long.
     */
    static class OptionRequest {
        Object infoObj;
        int seq;
    }
}
