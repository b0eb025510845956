/*
 * Static bridge from app code to the remote ICallManager. Every method looks up the manager
 * through YYGlobals.callManager() on each call, forwards its arguments in one binder call, and
 * turns a null manager or a RemoteException into a fallback return value instead of throwing.
 * setCallListener wraps the caller's ICallListener in a binder stub, and each stub callback
 * re-posts the event through one shared main-looper Handler. Call events therefore reach the
 * listener on the UI thread, whichever binder thread delivered them.
 */
package com.yy.sdk.outlet;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.yy.sdk.call.ICallListener;
import com.yy.sdk.call.ICallManager;
import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

public class CallLet {

    /**
     * Created once at class load on the main looper and shared by every stub that setCallListener
     * registers, so each posted Runnable runs on the UI thread in the order it was queued.
     */
    private static Handler sUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts a call.
     * @return the value from the call manager, or -1 if it is unavailable or the call failed
     */
    public static int startCall(boolean isGroupCall, String remote, int call_type, int startUI){
        int mRequestId = -1 ;
        // The manager is looked up anew here and in every other method and is never stored in a
        // field of this class, so a null at one moment does not affect later calls.
        ICallManager mgr = YYGlobals.callManager();
        if (mgr != null) {
            try {
                mRequestId = mgr.startCall(isGroupCall, remote,  call_type, startUI);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return mRequestId;
    }

    /**
     * Sends an accept or reject decision for callid with startType. Like startCall, it keeps -1
     * when the manager is null or the binder call throws, and otherwise returns whatever the
     * manager returns.
     */
    public static int answerCall(boolean bAccept ,int callid, int startType){
        int mRequestId = -1 ;
        ICallManager mgr = YYGlobals.callManager();
        if (mgr != null) {
            try {
                mRequestId = mgr.answerCall(bAccept, callid, startType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return mRequestId;
    }

    /**
     * false results from three cases: an absent manager, a RemoteException, or a false from the
     * manager itself. A false return does not tell the caller which of these happened.
     */
    public static boolean stopCall(int reasonCode, int callId){
        boolean bStop = false;
        ICallManager mgr = YYGlobals.callManager();
        if (mgr != null) {
            try {
                bStop = mgr.stopCall(reasonCode, callId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bStop;
    }

    /**
     * Same fallback as stopCall: bRet stays false unless the manager is present and returns true.
     */
    public static boolean onUIStarted(int callid){
        boolean bRet = false;
        ICallManager mgr = YYGlobals.callManager();
        if (mgr != null) {
            try {
                bRet = mgr.onUIStarted(callid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * Same pattern again; the default false is returned unchanged if mgr is null or the binder
     * call throws.
     */
    public static boolean onUIPing(int callid){
        boolean bRet = false;
        ICallManager mgr = YYGlobals.callManager();
        if (mgr != null) {
            try {
                bRet = mgr.onUIPing(callid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * packId is passed through unchanged. false covers a missing manager, a thrown RemoteException
     * and a false reply.
     */
    public static boolean ackCallMsg(int packId){
        boolean bAck = false;
        ICallManager mgr = YYGlobals.callManager();
        if (mgr != null) {
            try {
                bAck = mgr.ackCallMsg(packId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bAck;
    }

    /**
     * No argument is checked here; to, action, data and callid go to the manager exactly as given,
     * so validation, if any, happens on the manager side.
     */
    public static boolean exChangeInfo(int to, String action, String data, int callid){
        boolean bExchange = false;
        ICallManager mgr = YYGlobals.callManager();
        if (mgr != null) {
            try {
                bExchange = mgr.exChangeInfo(to, action, data, callid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bExchange;
    }

    /**
     * Forwards channelid, callType and callid in that order; false is the result for a null
     * manager or a RemoteException.
     */
    public static boolean joinChannel(int channelid, int callType, int callid){
        boolean bJoinChannel = false;
        ICallManager mgr = YYGlobals.callManager();
        if (mgr != null) {
            try {
                bJoinChannel = mgr.joinChannel(channelid, callType, callid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bJoinChannel;
    }

    /**
     * This wrapper gives the two failure cases different results. It returns false only when no
     * manager exists, returns true when the binder call throws, and otherwise returns the
     * manager's own answer.
     */
    public static boolean leaveChannel(int channelid, int callid){
        ICallManager mgr = YYGlobals.callManager();
        if (mgr == null)
            return false;
        try {
            return mgr.leaveChannel(channelid, callid);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Returning true here means a caller that sees false knows only that no manager was
            // available.
            return true;
        }
    }

    /**
     * Follows the leaveChannel convention: false without a manager, true after a RemoteException,
     * otherwise the manager's reply.
     */
    public static boolean regetMsList(int channelid, int callid){
        ICallManager mgr = YYGlobals.callManager();
        if (mgr == null)
            return false;
        try {
            return mgr.regetMsList(channelid, callid);
        } catch (RemoteException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Registers a new binder stub with the manager on each call. Every stub callback copies its
     * arguments into final locals captured by a Runnable and posts that Runnable to sUIHandler, so
     * the wrapped listener runs on the main thread. Returns true only if the registration call
     * itself did not throw.
     */
    public static boolean setCallListener(final ICallListener listener){
        boolean bSet = false;
        ICallManager mgr = YYGlobals.callManager();
        if (mgr != null) {
            try {
                mgr.setCallListener(new ICallListener.Stub() {
                    @Override
                    public void onCallIncoming(final CallStartUIInfo info) throws RemoteException {
                        // Checked per event rather than once at registration, so a null listener
                        // still leaves a registered stub that silently drops every event; the same
                        // check guards each callback below.
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener is called directly on the main thread. A
                                    // RemoteException it throws is printed and swallowed, so one
                                    // failing callback does not stop later posted events from
                                    // running.
                                    try {
                                        listener.onCallIncoming(info);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCallIdle(final int callid, final boolean bUIFinish) throws RemoteException {
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onCallIdle(callid, bUIFinish);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCallAccept(final CallAcceptInfo info) throws RemoteException {
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onCallAccept(info);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCallAlerting(final CallAlertingInfo info) throws RemoteException {
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onCallAlerting(info);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCallEnd(final CallEndInfo info) throws RemoteException {
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onCallEnd(info);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCallExchange(final CallExChangeInfo info) throws RemoteException {
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onCallExchange(info);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCallRegetRes(final int reqCallId, final PYYMediaServerInfo info) throws RemoteException {
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onCallRegetRes(reqCallId, info);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCallReject(final CallRejectInfo info) throws RemoteException {
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onCallReject(info);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCallStartAV(final CallStartAVInfo info, final PYYMediaServerInfo serverInfo) throws RemoteException {
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onCallStartAV(info, serverInfo);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCallPingRes(final int callid) throws RemoteException {
                        if (listener != null) {
                            sUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.onCallPingRes(callid);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
                // Reached only if setCallListener on the manager returned without throwing. The
                // stub is not kept in any field of this class.
                bSet = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bSet;
    }

    /**
     * info is passed to the manager as the first argument of the binder call. As with
     * leaveChannel, false means no manager was available, and true is returned when the call
     * throws.
     */
    public static boolean getIncomingCall(CallStartUIInfo info, int startType){
        ICallManager mgr = YYGlobals.callManager();
        if (mgr == null)
            return false;
        try {
            return mgr.getIncomingCall(info, startType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return true;
        }
    }
}
