/*
 * Process-wide singleton shared by the SDK's client side. All local state is in maps guarded by
 * the instance lock: uid/name pairs kept in both directions, messages parked per uid or name until
 * taken, last lookup times, and groups reached by groupNo, gid or sid. Call state, busy flags and
 * proxy settings are not stored here; each such call fetches the service's ISDKState through
 * YYGlobals.client() and forwards the call over IPC. When the service is unbound, those calls do
 * nothing or return idle/false. clear() resets only the local maps.
 */
package com.yy.sdk;

import android.os.RemoteException;

import com.yy.sdk.module.group.GroupImpl;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.outlet.YYGlobals;
import com.yy.sdk.service.ISDKState;
import com.yy.sdk.service.IYYClient;
import com.yy.sdk.util.Log;

import java.util.HashMap;
import java.util.Vector;

/**
 * The client side's cache: uid/name pairs, messages waiting for a uid/name lookup, lookup
 * timestamps and the groups by local groupNo and server gid. The call state, busy flags and proxy
 * are kept by the service's ISDKState; this class passes them on.
 */
public class SDKCache {
    private static final String TAG = "lorlator-client";

    /**
     * Each state crosses the service boundary as its ordinal, so reordering or inserting constants
     * changes the ints exchanged with ISDKState.
     */
    public enum SDK_CALL_STATE {
        SDK_IDLE, SDK_1V1_CALLOUT, SDK_1V1_INCOMING, SDK_GROUPCALL, SDK_GROUPCHAT;

        public int intValue() {
            return ordinal();
        }

        /**
         * Linear search over the ordinals: 2 gives SDK_1V1_INCOMING, while an unknown value such
         * as 7 or -1 falls back to SDK_IDLE.
         */
        public static SDK_CALL_STATE fromInt(int val) {
            for (SDK_CALL_STATE st : values()) {
                if (st.intValue() == val) {
                    return st;
                }
            }
            return SDK_IDLE;
        }
    }

    /**
     * Created lazily inside the class-locked getInstance, so concurrent first calls still share
     * one instance.
     */
    private static SDKCache sInstance = null;

    private int mUid;
    private String mUsername;
    /**
     * mUidNames and mNameUids mirror each other and are written together only by
     * updateUidUserName.
     */
    private HashMap<Integer, String> mUidNames = new HashMap<Integer, String>();
    private HashMap<String, Integer> mNameUids = new HashMap<String, Integer>();
    // incoming messages by sender uid, outgoing messages by receiver name
    private HashMap<Integer, Vector<YYMessage>> mMessages = new HashMap<Integer, Vector<YYMessage>>();
    /**
     * Queues outgoing messages under the receiver name.
     */
    private HashMap<String, Vector<YYMessage>> mSendMessages = new HashMap<String, Vector<YYMessage>>();
    /**
     * Last lookup time per uid and per name; a missing entry reads as 0.
     */
    private HashMap<Integer, Long> mUidQueryTimes = new HashMap<Integer, Long>();
    private HashMap<String, Long> mNameQueryTimes = new HashMap<String, Long>();
    private HashMap<Integer, GroupImpl> mGroups = new HashMap<Integer, GroupImpl>();
    /**
     * gid to local groupNo, the key under which mGroups holds the group.
     */
    private HashMap<Long, Integer> mGroupNos = new HashMap<Long, Integer>();
    /**
     * sid to gid, filled only by addSidGid.
     */
    private HashMap<Integer, Long> mSidGids = new HashMap<Integer, Long>();

    public static synchronized SDKCache getInstance() {
        if (sInstance == null) {
            sInstance = new SDKCache();
        }
        return sInstance;
    }

    public synchronized void setUid(int uid) {
        mUid = uid;
    }

    public synchronized int getUid() {
        return mUid;
    }

    public synchronized void setUsername(String name) {
        mUsername = name;
    }

    /** 0 when the name is not known. */
    public synchronized int getUidByUserName(String name) {
        Integer uid = mNameUids.get(name);
        // The boxed Integer is unboxed here; a missing name becomes 0, the same value treated as
        // "no uid" below.
        return uid == null ? 0 : uid;
    }

    /** null when the uid is not known. */
    public synchronized String getUsernameByUid(int uid) {
        return mUidNames.get(uid);
    }

    public synchronized void updateUidUserName(int uid, String name) {
        // Uid 0 and a null name are ignored, so 0 stays the "unknown" answer of getUidByUserName.
        if (uid == 0 || name == null) {
            return;
        }
        // A rename leaves the old name mapped: after (5,"a") then (5,"b"), both "a" and "b"
        // resolve to 5, but uid 5 resolves only to "b".
        mUidNames.put(uid, name);
        mNameUids.put(name, uid);
    }

    public synchronized void updateUidUserName(int[] uids, String[] names) {
        // Pairs by index up to the shorter array: with three uids and two names, only the first
        // two pairs are stored.
        for (int i = 0; i < uids.length && i < names.length; ++i) {
            updateUidUserName(uids[i], names[i]);
        }
    }

    public synchronized void addMessage(int uid, YYMessage msg) {
        // The vector for a uid is created on its first message, and later messages are appended in
        // arrival order.
        Vector<YYMessage> v = mMessages.get(uid);
        if (v == null) {
            v = new Vector<YYMessage>();
            mMessages.put(uid, v);
        }
        v.add(msg);
    }

    /** Takes the messages parked for the uid: a second call returns null. */
    public synchronized Vector<YYMessage> getMessage(int uid) {
        return mMessages.remove(uid);
    }

    public synchronized void addSendMessage(String name, YYMessage msg) {
        Vector<YYMessage> v = mSendMessages.get(name);
        if (v == null) {
            v = new Vector<YYMessage>();
            mSendMessages.put(name, v);
        }
        v.add(msg);
    }

    /** Takes the messages queued for the name: a second call returns null. */
    public synchronized Vector<YYMessage> getSendMessage(String name) {
        return mSendMessages.remove(name);
    }

    /** 0 when the uid was never looked up. */
    public synchronized long getLastUidQueryTime(int uid) {
        Long t = mUidQueryTimes.get(uid);
        return t == null ? 0 : t;
    }

    public synchronized void updateLastUidQueryTime(int uid, long time) {
        mUidQueryTimes.put(uid, time);
    }

    public synchronized long getLastNameQueryTime(String name) {
        Long t = mNameQueryTimes.get(name);
        return t == null ? 0 : t;
    }

    public synchronized void updateLastNameQueryTime(String name, long time) {
        mNameQueryTimes.put(name, time);
    }

    /**
     * Clears both lookup timestamps, so the next getLast…QueryTime for them returns 0.
     */
    public synchronized void removeQueryTime(int uid, String name) {
        mUidQueryTimes.remove(uid);
        mNameQueryTimes.remove(name);
    }

    /**
     * Resets only the local maps and identity; the call state and busy flags kept by the service
     * are not touched.
     */
    public synchronized void clear() {
        mUid = 0;
        mUsername = null;
        mUidNames.clear();
        mNameUids.clear();
        mMessages.clear();
        mSendMessages.clear();
        mUidQueryTimes.clear();
        mNameQueryTimes.clear();
        mGroups.clear();
        mGroupNos.clear();
        mSidGids.clear();
    }

    /**
     * Writes both maps, so the group is reachable by groupNo and by gid; addGroupImpl and
     * addGroupKey each write only one side.
     */
    public synchronized void addGroup(int groupNo, long gid, GroupImpl group) {
        mGroups.put(groupNo, group);
        mGroupNos.put(gid, groupNo);
    }

    public synchronized void addGroupImpl(int groupNo, GroupImpl group) {
        mGroups.put(groupNo, group);
    }

    public synchronized void addGroupKey(long gid, int groupNo) {
        mGroupNos.put(gid, groupNo);
    }

    /** null when no group has this gid. */
    public synchronized Integer getGroupNoByGid(long gid) {
        return mGroupNos.get(gid);
    }

    public synchronized GroupImpl getGroupByGroupNo(int groupNo) {
        return mGroups.get(groupNo);
    }

    public synchronized GroupImpl getGroupByGid(long gid) {
        Integer groupNo = mGroupNos.get(gid);
        // Two-step lookup: it gives null if either the gid key or the group under that groupNo is
        // missing.
        return groupNo == null ? null : mGroups.get(groupNo);
    }

    public synchronized void addSidGid(int sid, long gid) {
        mSidGids.put(sid, gid);
    }

    /** 0 when the sid is not known. */
    public synchronized long getGidBySid(int sid) {
        Long gid = mSidGids.get(sid);
        return gid == null ? 0 : gid;
    }

    /** Drops the gid key; the group stays under its groupNo. */
    public synchronized void removeGroup(long gid) {
        mGroupNos.remove(gid);
    }

    /** Drops the group kept under the groupNo. */
    public synchronized void removeGroup(int groupNo) {
        mGroups.remove(groupNo);
    }

    /**
     * Not synchronized, since no local field is touched; on an unbound service or a
     * RemoteException the state is simply not set.
     */
    public void setSdkCallState(SDK_CALL_STATE state) {
        ISDKState s = sdkState();
        if (s != null) {
            try {
                s.setSdkCallState(state.intValue());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns SDK_IDLE whenever the service cannot be reached, the same value fromInt gives for
     * unknown ints.
     */
    public SDK_CALL_STATE getSdkCallState() {
        ISDKState s = sdkState();
        if (s != null) {
            try {
                return SDK_CALL_STATE.fromInt(s.getSdkCallState());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return SDK_CALL_STATE.SDK_IDLE;
    }

    /**
     * Reports not busy when the service is unbound or the IPC call fails.
     */
    public boolean isSdkBusy() {
        ISDKState s = sdkState();
        if (s != null) {
            try {
                return s.isSdkBusy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setOutsideBusy(boolean busy) {
        ISDKState s = sdkState();
        if (s != null) {
            try {
                s.setOutsideBusy(busy);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports false when the service is unbound or the IPC call fails.
     */
    public boolean isOutsideBusy() {
        ISDKState s = sdkState();
        if (s != null) {
            try {
                return s.isOutsideBusy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Forwards the proxy settings to the service; nothing is kept locally, so they are lost if the
     * service is unbound.
     */
    public void setProxy(String host, int port, boolean auth, String user, String pwd) {
        ISDKState s = sdkState();
        if (s != null) {
            try {
                s.setProxy(host, port, auth, user, pwd);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /** The service's state, or null while the service is not bound. */
    private ISDKState sdkState() {
        // Fetched anew on each call, so the proxy methods follow the service's current binding.
        IYYClient client = YYGlobals.client();
        if (client == null) {
            Log.e(TAG, "SDKCache: service not bound");
            return null;
        }
        try {
            return client.sdkState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
