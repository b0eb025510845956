/*
 * Sends group channel join, leave and media-server re-get requests over linkd and routes the
 * responses to one ISignalEventListener. Each request takes a sequence id and records it in
 * mReqSet. onData unmarshals responses by URI and accepts only those whose request id is still in
 * the set, removing it so each id is accepted once. Join and re-get responses are turned into
 * PYYMediaServerInfo for the listener; leave responses are only logged. The shared instance
 * registers its three URI handlers when it is built, and deinit unregisters them.
 */
package com.yy.sdk.groupchat;

import android.os.RemoteException;

import com.yy.sdk.linkd.IUriDataHandler;
import com.yy.sdk.outlet.YYGlobals;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.call.PLeaveChannel;
import com.yy.sdk.proto.call.PLeaveChannelRes;
import com.yy.sdk.proto.call.PReGetMediaServer;
import com.yy.sdk.proto.call.PReGetMediaServerRes;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.proto.group.PJoinChannelString;
import com.yy.sdk.proto.group.PJoinChannelStringRes;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;

/**
 * This handler handles the raw signals needed to join and leave a group
 * channel and to re-get media servers. A single instance is shared.
 */
public class GroupSignalHandler extends IUriDataHandler.Stub {
    private static final String TAG = "lorlator-group";
    private static GroupSignalHandler sInstance = null;
    /**
     * Outstanding request ids, guarded by its own monitor because requests and responses can come
     * from different threads.
     */
    private HashSet<Integer> mReqSet = new HashSet<Integer>();
    /**
     * Replaced or cleared by the session through setListener; responses that arrive while it is
     * null are dropped.
     */
    private ISignalEventListener mEventListener = null;

    public interface ISignalEventListener {
        public void onJoinChannelRes(int sid, PYYMediaServerInfo msinfo);
        public void onRegetMsRes(int sid, PYYMediaServerInfo msinfo);
    }

    private GroupSignalHandler() {
        init();
    }

    /**
     * Lazily builds the single instance, which registers the URI handlers on first use.
     */
    public static GroupSignalHandler getInstance() {
        if (sInstance == null) {
            sInstance = new GroupSignalHandler();
        }
        return sInstance;
    }

    /**
     * Checks and removes in one step under the lock, so a duplicate or late response with the same
     * id is rejected.
     */
    private boolean isResValid(int seqId) {
        boolean isValid = false;

        synchronized (mReqSet) {
            if (mReqSet.contains(seqId)) {
                mReqSet.remove(seqId);
                isValid = true;
            }
        }

        return isValid;
    }

    private boolean init() {
        try {
            // Each URI registered here has a matching case in onData; registration failure is only
            // logged, and the instance is still returned.
            YYGlobals.linkd().regUriHandler(11464, this);
            YYGlobals.linkd().regUriHandler(5832, this);
            YYGlobals.linkd().regUriHandler(1736, this);
        } catch (RemoteException e) {
            Log.e(TAG, "[group]register uri handler failed", e);
            return false;
        }

        return true;
    }

    public void deinit() {
        try {
            YYGlobals.linkd().unregUriHandler(11464, this);
            YYGlobals.linkd().unregUriHandler(5832, this);
            YYGlobals.linkd().unregUriHandler(1736, this);
        } catch (RemoteException e) {
            Log.e(TAG, "[group]unregister uri handler failed", e);
        }
    }

    public void setListener(ISignalEventListener listener) {
        mEventListener = listener;
    }

    /**
     * If nextSeq fails, id 0 is used and still recorded, so a response with request id 0 would be
     * accepted.
     */
    private int getReqId() {
        int seqId = 0;
        try {
            seqId = YYGlobals.config().nextSeq();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        synchronized (mReqSet) {
            mReqSet.add(seqId);
        }

        return seqId;
    }

    public boolean sendJoinChannel(String groupName, int appId, int uid, int clientIp, String deviceId) {
        PJoinChannelString request = new PJoinChannelString();
        request.mReqId = this.getReqId();
        request.mSrcId = uid;
        // String bytes use the platform default charset.
        request.mGameStr = groupName.getBytes();
        request.mClientMac = deviceId.getBytes();
        request.mAppId = appId;
        request.mIp = clientIp;
        request.mClientType = 1;
        request.mFlag = 0x91;
        ByteBuffer bb = IProtoHelper.protoToByteBuffer(
                11208, request);
        try {
            YYGlobals.linkd().ensureSend(bb.array(),
                    11464);
        } catch (RemoteException e) {
            Log.e(TAG, "send join channel string failed", e);
            return false;
        }

        return true;
    }

    public void sendLeaveChannel(int uid, int sid)
    {
        PLeaveChannel leave = new PLeaveChannel();
        leave.mReqid = this.getReqId();
        leave.mSid = sid;
        leave.mUid = uid;
        leave.mSrcId = uid;
        Log.i(TAG, leave.toString());
        ByteBuffer bb = IProtoHelper.protoToByteBuffer(
                1480, leave);
        try {
            YYGlobals.linkd().ensureSend(bb.array(),
                    1736);
        } catch (RemoteException e) {
            Log.e(TAG, "send join channel string failed", e);
        }
    }

    public void sendRegetMSRequest(int uid, int sid, int clientIp) {
        PReGetMediaServer regetMsg = new PReGetMediaServer();
        regetMsg.mReqId = this.getReqId();
        regetMsg.mSrcId = uid;
        regetMsg.mUid = uid;
        regetMsg.mIp = clientIp;
        regetMsg.mSid = sid;
        regetMsg.mFlag = 0x11;
        // A known sid adds the 0x20 bit; for example, a non-zero sid gives 0x11 | 0x20 = 0x31,
        // while sid 0 keeps 0x11.
        if (regetMsg.mSid != 0) {
            regetMsg.mFlag |= 0x20;
        }
        ByteBuffer bb = IProtoHelper.protoToByteBuffer(
                5576, regetMsg);
        try {
            YYGlobals.linkd().ensureSend(bb.array(),
                    5832);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onData(int uri, byte[] data, boolean hasHead)
            throws RemoteException {
        // Responses are read little-endian.
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        if (hasHead) {
            // skip the packet header
            bb.position(10);
        }

        switch (uri) {
        case 11464:
        {
            PJoinChannelStringRes response = new PJoinChannelStringRes();
            try {
                response.unmarshall(bb);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
                return;
            }

            // Responses whose id is unknown or already used are dropped without reaching the
            // listener.
            if (isResValid(response.reqid)) {
                PYYMediaServerInfo msinfo = new PYYMediaServerInfo();
                msinfo.mSrcId = response.srcid;
                msinfo.mTimestamp = response.timestamp;
                msinfo.mCookie = response.cookie;
                msinfo.mMediaProxyInfo = response.mediaProxyInfo;
                msinfo.mVideoProxyInfo = response.videoProxyInfo;
                int sid = response.sid;

                if (mEventListener != null) {
                    mEventListener.onJoinChannelRes(sid, msinfo);
                }
            }
            break;
        }
        case 1736: {
            PLeaveChannelRes res = new PLeaveChannelRes();
            try {
                res.unmarshall(bb);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
                return;
            }

            if (isResValid(res.mReqid)) {
                Log.i(TAG, res.toString());
            }
            break;
        }
        case 5832:
        {
            PReGetMediaServerRes regetRes = new PReGetMediaServerRes();
            try {
                regetRes.unmarshall(bb);
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
                return;
            }

            if (isResValid(regetRes.mReqId)) {
                PYYMediaServerInfo regetSvrInfo = new PYYMediaServerInfo();
                // Only the proxy lists are copied; the sid handed to the listener comes from the
                // response itself.
                regetSvrInfo.mMediaProxyInfo = regetRes.mMediaProxyInfo;
                regetSvrInfo.mVideoProxyInfo = regetRes.mVideoProxyInfo;

                if (mEventListener != null) {
                    mEventListener.onRegetMsRes(regetRes.mSid, regetSvrInfo);
                }
            }
            break;
        }
        default:
            Log.w(TAG, "unknown group signal data, uri=" + uri);
            break;
        }
    }
}
