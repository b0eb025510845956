/*
 * Runs one audio-only group chat session as a state machine held in mCurState. start reads the
 * user config, sends a join request through the shared signal handler, and prepares and binds the
 * media SDK. The join response then starts the SDK on the returned media servers and moves the
 * state to CONNECTING. Media status callbacks move it on to ESTABLISHED, RECONNECTING or
 * TERMINATED, and every listener notification is posted to the UI handler. Speaker changes map
 * uids to names through mGroupMembers; unknown uids are queried from the client and the
 * notification is finished in onQuerySuccess from the uids kept in mCacheUids. leave releases the
 * media SDK and nulls its reference, so the posted callbacks check for null or TERMINATED.
 */
package com.yy.sdk.groupchat;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.yy.sdk.SDKCache;
import com.yy.sdk.call.MediaSdkManager;
import com.yy.sdk.call.data.CallType;
import com.yy.sdk.config.IConfig;
import com.yy.sdk.outlet.AudioController;
import com.yy.sdk.outlet.GroupChat;
import com.yy.sdk.outlet.YYGlobals;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.service.IAppUserQueryListener;
import com.yy.sdk.util.Log;
import com.lorlator.mobile.mediasdk.YYMedia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class maintains a single group chat session, including joining and
 * leaving the channel, checking status and things related to the audio
 * processing.
 */

public class GroupChatImpl implements MediaSdkManager.OnMediaSDKStatusListener,
        GroupSignalHandler.ISignalEventListener,
        GroupChat, YYMedia.OnSpeakerChangeListener {

    private static final String TAG = "lorlator-group";

    private GroupChat.IGroupSpeakerChangeListener mGroupSpeakerChangeListener = null;
    private String mDeviceId;
    private int mAppId = 0;
    private int mMyUid = 0;
    private int mClientIp = 0;
    private Handler mUiHandler;
    private int mSid;
    /**
     * Identity hash of this instance, used as the bind id; onMSSDKBound terminates the session
     * when the bound id differs.
     */
    private final int mSsrcId;
    private final String mGroupName;
    private Context mContext;
    private AtomicReference<State> mCurState;
    /**
     * Set on the first connected status, so audio params, unmute and resume run once per session
     * and not again after each reconnect.
     */
    private boolean mIsConnectedOnce = false;

    private MediaSdkManager mMediaSdk;
    private HashSet<IGroupChatListener> mGroupListeners;
    private GroupSignalHandler mSignalHandler;

    // HashMap is not thread-safe
    private Map<Integer, String> mGroupMembers = new ConcurrentHashMap<Integer, String>();
    /**
     * Scratch buffer for names found during one onSpeakerChange call; it is replaced by a larger
     * array when a speaker list is longer than it.
     */
    private String[] mSpeakerNameList = new String[20];
    /**
     * Uids of the latest speaker list that is waiting for a name lookup. Its own monitor guards it
     * because onQuerySuccess may run on another thread than onSpeakerChange.
     */
    private ArrayList<Integer> mCacheUids = new ArrayList<Integer>();
    /**
     * A single reused Runnable; its monitor also guards mGroupSpeakerChangeListener.
     */
    private NotifySpeakerChange mNotifySpeakerChange = new NotifySpeakerChange();
    /**
     * VAD values saved by setVadConfig before the bind completes; onMSSDKBound applies them once
     * both are positive.
     */
    public int mMuteDetectInMs;
    public int mVoiceDetectInMs;
    /**
     * Volatile so a write in onMSSDKBound is seen by setVadConfig called on another thread.
     */
    public volatile boolean isBound = false;

    public GroupChatImpl(Context context, Handler uiHandler, String groupName) {
        mContext = context;
        mUiHandler = uiHandler;

        mGroupName = groupName;
        mSsrcId = this.hashCode();
        mSid = 0;
        // Stays UNKNOWN until start sends the join request successfully.
        mCurState = new AtomicReference<State>(State.UNKNOWN);

        mMediaSdk = new MediaSdkManager(context, uiHandler, this);
        mGroupListeners = new HashSet<GroupChat.IGroupChatListener>();
        mSignalHandler = null;
    }

    /**
     * Returns false when the config can't be read or the join request can't be sent; in both cases
     * the media SDK is not touched and the state is left unchanged.
     */
    public boolean start() {
        Log.i(TAG, "start group chat with ssrc id=" + mSsrcId);
        IConfig config;
        try {
            config = YYGlobals.client().config();
            mAppId = config.appId();
            mMyUid = config.uid();
            mClientIp = config.clientIp();
            mDeviceId = config.deviceId();
        } catch (RemoteException e) {
            Log.e(TAG, "[group]get user config failed", e);
            return false;
        }

        boolean ret = true;
        // The handler is a shared singleton, and setListener replaces any earlier listener, so
        // only the most recently started session receives signal events.
        mSignalHandler = GroupSignalHandler.getInstance();
        mSignalHandler.setListener(this);

        // send join channel string request
        ret = mSignalHandler.sendJoinChannel(mGroupName, mAppId, mMyUid,
                mClientIp, mDeviceId);
        if (ret) {
            // request sent, prepare and bind the media sdk
            mMediaSdk.unprepareMSSDK();
            mMediaSdk.prepareMSSDK(false, CallType.AUDIO_ONLY);
            mMediaSdk.bindMSSDK(mSsrcId, CallType.AUDIO_ONLY);

            // INITIATING lasts until onJoinChannelRes either starts the SDK (CONNECTING) or fails
            // (TERMINATED).
            mCurState.set(State.INITIATING);
        }

        return ret;
    }

    @Override
    public void leave() {
        // The listener is cleared before the leave is sent, so late join or re-get responses no
        // longer reach this session.
        if (mSignalHandler != null) {
            mSignalHandler.setListener(null);
            mSignalHandler.sendLeaveChannel(mMyUid, mSid);
            mSignalHandler = null;
        }

        mCurState.set(State.TERMINATED);

        // clear up all media sdk
        mMediaSdk.unprepareMSSDK();
        // After this, getAudioController returns null and the posted join and re-get runnables
        // return early.
        mMediaSdk = null;
        SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
    }

    @Override
    public AudioController getAudioController() {
        return mMediaSdk;
    }

    @Override
    public State getState() {
        return mCurState.get();
    }

    @Override
    public void addListener(IGroupChatListener listener) {
        if (listener != null) {
            synchronized (mGroupListeners) {
                mGroupListeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(IGroupChatListener listener) {
        if (listener != null) {
            synchronized (mGroupListeners) {
                mGroupListeners.remove(listener);
            }
        }
    }

    /**
     * Only audio callbacks are handled. Event or status 3 counts as connected. Event 1 asks the
     * signal handler for new media servers for mSid. Status 4 turns ESTABLISHED into RECONNECTING,
     * and status 1 or 5 end the session. The branches are checked in this order, so event 3 wins
     * over any status.
     */
    @Override
    public void onMSSDKStatusChange(boolean isAudio, int status, int event) {
        if (isAudio) {
            if (event == 3
                    || status == 3) {
                if (!mIsConnectedOnce) {
                    // this is the first connect with MS, so we basically finish
                    // the session establish process
                    mIsConnectedOnce = true;
                    mMediaSdk.configAudioParams();

                    // start audio transfer
                    mMediaSdk.getYYMedia().muteMe(false);
                    mMediaSdk.getYYMedia().resumeMedia();

                }

                // Only CONNECTING and RECONNECTING are promoted. A repeated connected status while
                // ESTABLISHED sends no second onSessionJoined, and INITIATING is not promoted
                // before the join response.
                if (mCurState.get() == State.CONNECTING
                        || mCurState.get() == State.RECONNECTING) {
                    mCurState.set(State.ESTABLISHED);
                    notifyConnected();
                }
            } else if (event == 1) {
                // Masking logs the sid as unsigned; for example, -1 prints as 4294967295.
                Log.i(TAG, "sending reget MS for sid:" + (mSid & 0xFFFFFFFFL));
                mSignalHandler.sendRegetMSRequest(mMyUid, mSid, mClientIp);
            } else if (status == 4) {
                if (mCurState.get() == State.ESTABLISHED) {
                    mCurState.set(State.RECONNECTING);
                    notifyReconnecting();
                }
            } else if (status == 1) {
                // The TERMINATED check keeps onSessionDropped from being posted twice for the same
                // session.
                if (mCurState.get() != State.TERMINATED) {
                    mCurState.set(State.TERMINATED);
                    notifyTerminated();
                }
            } else if (status == 5) {
                if (mCurState.get() != State.TERMINATED) {
                    mCurState.set(State.TERMINATED);
                    notifyTerminated();
                }
            }
        }
    }

    @Override
    public void onMSSDKBound(boolean succ, int ssrcid) {
        Log.v(TAG, "[group]onMSSDKBound, ssrcid:" + ssrcid + ",succ:" + succ);

        // A bind result arriving after leave or a failure is ignored, so the state is not
        // reopened.
        if (mCurState.get() == State.TERMINATED) {
            Log.w(TAG, "[group]onMSSDKBound but already terminated.");
            return;
        }

        if (ssrcid != mSsrcId) {
            Log.e(TAG, "[group]ssrc not match!!!");
            mCurState.set(State.TERMINATED);
            notifyTerminated();
            return;
        }

        if (!succ) {
            Log.e(TAG, "[group]onMSSDKBound bind failed.");
            mCurState.set(State.TERMINATED);
            notifyTerminated();
            return;
        }
        // On a good bind, speaker changes start flowing to onSpeakerChange, and any VAD values
        // stored before the bind are pushed to the SDK.
        mMediaSdk.addSpeakerChangeListener(this);
        isBound = true;
        if (mMuteDetectInMs > 0 && mVoiceDetectInMs > 0)
            setVadConfig(mMuteDetectInMs, mVoiceDetectInMs);
    }

    private void notifyConnected() {
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                // Iterating under the set's lock keeps addListener and removeListener on other
                // threads from changing the set during delivery.
                synchronized (mGroupListeners) {
                    for (IGroupChatListener listener : mGroupListeners) {
                        listener.onSessionJoined();
                    }
                }
            }
        });
    }

    private void notifyReconnecting() {
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (mGroupListeners) {
                    for (IGroupChatListener listener : mGroupListeners) {
                        listener.onSessionReconnecting();
                    }
                }
            }
        });
    }

    private void notifyTerminated() {
        // The SDK call state is reset right away on the calling thread, before the posted
        // listeners run.
        SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (mGroupListeners) {
                    for (IGroupChatListener listener : mGroupListeners) {
                        listener.onSessionDropped();
                    }
                }
            }
        });
    }

    @Override
    public void onJoinChannelRes(final int sid, final PYYMediaServerInfo msinfo) {
        // Handled 500 ms later on the UI handler. It re-checks for TERMINATED and a null media SDK
        // because leave may run within that delay.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "[group]on join channel, sid:" + (sid & 0xFFFFFFFFL)
                        + ", ms:" + String.valueOf(msinfo));
                if (mCurState.get() == State.TERMINATED || mMediaSdk == null) {
                    Log.w(TAG,
                            "[group]on join channel, but session was terminated.");
                    return;
                }

                boolean isStartedOk = false;
                // A non-empty media proxy list is required; mSid is stored only then, and without
                // it the session terminates.
                if (msinfo != null && msinfo.mMediaProxyInfo != null
                        && !msinfo.mMediaProxyInfo.isEmpty()) {
                    mSid = sid;
                    isStartedOk = mMediaSdk.startMSSDK(mSid, msinfo,
                            CallType.AUDIO_ONLY);
                }

                if (!isStartedOk) {
                    Log.e(TAG, "[group]join channel failed, msinfo:"
                            + String.valueOf(msinfo));
                    mCurState.set(State.TERMINATED);
                    notifyTerminated();
                } else {
                    Log.i(TAG,
                            "[group]join channel response ok, start connect media.");
                    mCurState.set(State.CONNECTING);
                }
            }
        }, 500);
    }

    @Override
    public void onRegetMsRes(final int sid, final PYYMediaServerInfo msinfo) {
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "[group]handle reget MS:" + String.valueOf(msinfo));
                // A local copy, so the null check and the call use the same reference even if
                // leave nulls the field meanwhile.
                MediaSdkManager mediaSdk = mMediaSdk;
                if (mediaSdk == null) {
                    Log.w(TAG, "[group]handle reget MS, but session was terminated.");
                    return;
                }
                mediaSdk.handleRegetMSRes(sid, msinfo);
            }
        });
    }

    @Override
    public void addSpeakerChangeListener(IGroupSpeakerChangeListener listener) {
        synchronized (mNotifySpeakerChange) {
            mGroupSpeakerChangeListener = listener;
        }
    }

    @Override
    public void removeSpeakerChangeListener() {
        synchronized (mNotifySpeakerChange) {
            mGroupSpeakerChangeListener = null;
        }
    }

    @Override
    public void onSpeakerChange(int[] list, int listSize) {
        // speak list is empty
        if (listSize == 0) {
            mNotifySpeakerChange.setSpeakers(new String[0]);
            mUiHandler.post(mNotifySpeakerChange);
        }
        // can't get username from uid
        else if (mGroupMembers.size() == 0) {
            synchronized (mCacheUids) {
                // cache uids
                mCacheUids.clear();
                for (int i = 0; i < listSize; i++) {
                    mCacheUids.add(list[i]);
                }
            }
            // query username
            int[] queryArray = new int[listSize];
            System.arraycopy(list, 0, queryArray, 0, listSize);
            queryUserByUid(queryArray);
        }
        // get username from mGroupMembers
        else {
            // store speaker name
            int count = 0;
            // store uids need to query
            int[] queryList = new int[listSize];
            int querySize = 0;
            if (mSpeakerNameList.length < listSize) {
                mSpeakerNameList = new String[listSize];
            }
            for (int i = 0; i < listSize; i++) {
                String name = mGroupMembers.get(list[i]);
                // if we already have the name
                if (name != null) {
                    // mSpeakerNameList is grown above to hold every speaker in the list.
                    mSpeakerNameList[count++] = name;
                } else {
                    queryList[querySize++] = list[i];
                }
            }
            // can't get all username, need to query unknown username
            if (querySize != 0) {
                synchronized (mCacheUids) {
                    // cache uids
                    mCacheUids.clear();
                    for (int i = 0; i < listSize; i++) {
                        mCacheUids.add(list[i]);
                    }
                }
                // query username
                int[] queryArray = new int[querySize];
                System.arraycopy(queryList, 0, queryArray, 0, querySize);
                queryUserByUid(queryArray);
            } else {
                // Trims to the count of names found, so the listener never sees unused slots of
                // the scratch buffer.
                String[] speakersName = new String[count];
                System.arraycopy(mSpeakerNameList, 0, speakersName, 0, count);
                mNotifySpeakerChange.setSpeakers(speakersName);
                mUiHandler.post(mNotifySpeakerChange);
            }
        }
    }

    // query username success
    public void onQuerySuccess(int[] uids, String[] names)
            throws RemoteException {
        // add cache
        for (int i = 0; i < uids.length; i++) {
            // Uids and names are paired by index and merged into the member map, so later speaker
            // changes find them without a query.
            mGroupMembers.put(uids[i], names[i]);
        }
        // notify UI to update speaker
        boolean bNotifyUI = true;
        int querySize = 0;
        String[] speakersName;
        // Rebuilds names for the most recently cached speaker list. If any uid is still unknown,
        // nothing is posted and the notification waits for a later query result.
        synchronized (mCacheUids) {
            speakersName = new String[mCacheUids.size()];
            for (int i = 0; i < mCacheUids.size(); i++) {
                String name = mGroupMembers.get(mCacheUids.get(i));
                // can't retrieve all username
                if (name == null) {
                    bNotifyUI = false;
                    break;
                }
                speakersName[querySize++] = name;
            }
        }

        if (bNotifyUI) {
            mNotifySpeakerChange.setSpeakers(speakersName);
            mUiHandler.post(mNotifySpeakerChange);
        }
    }

    @Override
    public void setVadConfig(int muteDetectInMs, int voiceDetectInMs) {
        // Non-positive values are ignored. Before the bind the values are only stored;
        // onMSSDKBound applies them.
        if (muteDetectInMs > 0 && voiceDetectInMs > 0)
            if (isBound)
                mMediaSdk.setVadConfig(muteDetectInMs, voiceDetectInMs);
            else {
                mMuteDetectInMs = muteDetectInMs;
                mVoiceDetectInMs = voiceDetectInMs;
            }
    }

    /**
     * Results come back through the stub and reach onQuerySuccess. A failed query is ignored, so
     * those uids stay unknown and are queried again on the next speaker change.
     */
    public void queryUserByUid(int[] uIds) {
        try {
            YYGlobals.client().queryUserByUid(uIds, new IAppUserQueryListener.Stub() {
                @Override
                public void onQuerySucceed(int[] uids, String[] names)
                        throws RemoteException {
                    // query username success
                    onQuerySuccess(uids, names);
                }

                @Override
                public void onQueryFailed(int count, int[] failUids,
                        String[] failNames) throws RemoteException {
                    // query username failed
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reused for every speaker notification. setSpeakers and run lock the same object, so the
     * stored array and the listener are read together. Posting it twice before it runs delivers
     * the latest array twice.
     */
    public class NotifySpeakerChange implements Runnable {
        private String[] mSpeakers;

        public void setSpeakers(String[] members) {
            synchronized (mNotifySpeakerChange) {
                mSpeakers = members;
            }
        }

        @Override
        public void run() {
            synchronized (mNotifySpeakerChange) {
                if (mGroupSpeakerChangeListener != null)
                    mGroupSpeakerChangeListener.onSpeakerChange(mSpeakers);
            }
        }
    }
}
