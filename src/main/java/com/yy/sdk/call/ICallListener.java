/*
 * Declares a set of one-way call-event callbacks that can be delivered across processes through
 * Binder. Stub is the receiving side: onTransact checks the interface token, rebuilds the
 * arguments from the Parcel and dispatches to the matching method of the implementing subclass.
 * Proxy is the sending side: each method writes the token, then every argument in a fixed order,
 * and fires a one-way transaction carrying that method's code. asInterface picks between the local
 * object and a Proxy, so callers use one type either way. The write order in Proxy and the read
 * order in onTransact must stay identical, method by method, or arguments are decoded from the
 * wrong bytes.
 */
package com.yy.sdk.call;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

/**
 * Each callback returns void and is sent without waiting for the receiver, so none of them can
 * hand a result or an exception back to the sender.
 */
public interface ICallListener extends IInterface {

    /**
     * Subclass this and implement the callbacks to receive events, then pass the instance (as an
     * IBinder) to the process that will raise them.
     */
    public static abstract class Stub extends Binder implements ICallListener {
        /**
         * Written by every Proxy call and checked by every onTransact case, so sender and receiver
         * must use the same string or the check rejects the call.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.call.ICallListener";
        /**
         * Codes 1 through 10 each name one callback, and Proxy and onTransact must use the same
         * number for the same method; renumbering one side alone sends events to the wrong
         * handler.
         */
        static final int TRANSACTION_onCallAccept = 3;
        static final int TRANSACTION_onCallAlerting = 1;
        static final int TRANSACTION_onCallEnd = 4;
        static final int TRANSACTION_onCallExchange = 8;
        static final int TRANSACTION_onCallIdle = 6;
        static final int TRANSACTION_onCallIncoming = 7;
        static final int TRANSACTION_onCallPingRes = 10;
        static final int TRANSACTION_onCallRegetRes = 9;
        static final int TRANSACTION_onCallReject = 2;
        static final int TRANSACTION_onCallStartAV = 5;

        /**
         * Sending side used when the listener lives in another process; it only serializes
         * arguments and never calls the listener directly.
         */
        private static class Proxy implements ICallListener {
            private IBinder mRemote;

            /**
             * Keeps the remote binder for the proxy's lifetime; every callback is sent through it.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder, not this proxy, so passing the proxy on forwards the
             * original endpoint.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * A Parcelable argument goes out as an int presence flag followed by its fields: 1
             * then the object, or just 0 when it is null, which the receiver turns back into null.
             */
            public void onCallAlerting(CallAlertingInfo callAlertingInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callAlertingInfo != null) {
                        _data.writeInt(1);
                        callAlertingInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply parcel means transact returns without waiting
                    // for the listener to run, so slow or failing handlers do not block the
                    // caller.
                    this.mRemote.transact(Stub.TRANSACTION_onCallAlerting, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally hands the Parcel back to the pool even when writing or
                    // transact throws.
                    _data.recycle();
                }
            }

            public void onCallReject(CallRejectInfo rejectInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (rejectInfo != null) {
                        _data.writeInt(1);
                        rejectInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onCallReject, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCallAccept(CallAcceptInfo acceptInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (acceptInfo != null) {
                        _data.writeInt(1);
                        acceptInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onCallAccept, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCallEnd(CallEndInfo callEndInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callEndInfo != null) {
                        _data.writeInt(1);
                        callEndInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onCallEnd, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two Parcelables, each with its own presence flag, in the order start info then media
             * server info; e.g. a null start info and a non-null server info write 0, 1, then the
             * server info's fields.
             */
            public void onCallStartAV(CallStartAVInfo startAVInfo, PYYMediaServerInfo mediaServerInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (startAVInfo != null) {
                        _data.writeInt(1);
                        startAVInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (mediaServerInfo != null) {
                        _data.writeInt(1);
                        mediaServerInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onCallStartAV, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The boolean is sent as an int because only 0 and 1 are written here: timeout true
             * writes 1, false leaves i at 0.
             */
            public void onCallIdle(int callSSRCId, boolean timeout) throws RemoteException {
                int i = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(callSSRCId);
                    if (timeout) {
                        i = 1;
                    }
                    _data.writeInt(i);
                    this.mRemote.transact(Stub.TRANSACTION_onCallIdle, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCallIncoming(CallStartUIInfo startUIInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (startUIInfo != null) {
                        _data.writeInt(1);
                        startUIInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onCallIncoming, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onCallExchange(CallExChangeInfo exChangeInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (exChangeInfo != null) {
                        _data.writeInt(1);
                        exChangeInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onCallExchange, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The plain int sid comes before the media server flag, matching the read order in the
             * code 9 case.
             */
            public void onCallRegetRes(int sid, PYYMediaServerInfo mediaServerInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(sid);
                    if (mediaServerInfo != null) {
                        _data.writeInt(1);
                        mediaServerInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_onCallRegetRes, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Only a single int is sent, so there is no presence flag to match on the receiving
             * side.
             */
            public void onCallPingRes(int ssrcId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(ssrcId);
                    this.mRemote.transact(Stub.TRANSACTION_onCallPingRes, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it when the
         * caller shares its process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; returns the object itself when the binder is local, so
         * calls run directly with no parceling; otherwise wraps the binder in a Proxy that sends
         * transactions.
         */
        public static ICallListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface registered under this descriptor that does not implement
            // ICallListener is also treated as remote and wrapped.
            if (iin == null || !(iin instanceof ICallListener)) {
                return new Proxy(obj);
            }
            return (ICallListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on the receiving side for each incoming transaction; every known case checks the
         * token first, reads arguments in the order Proxy wrote them, calls the callback and
         * returns true to mark the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onCallAlerting /*1*/: {
                    CallAlertingInfo _arg0;
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero flag means an object follows and is rebuilt through its CREATOR;
                    // zero means the sender passed null and nothing else was written for this
                    // argument.
                    if (data.readInt() != 0) {
                        _arg0 = CallAlertingInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCallAlerting(_arg0);
                    return true;
                }
                case TRANSACTION_onCallReject /*2*/: {
                    CallRejectInfo _arg0;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallRejectInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCallReject(_arg0);
                    return true;
                }
                case TRANSACTION_onCallAccept /*3*/: {
                    CallAcceptInfo _arg0;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallAcceptInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCallAccept(_arg0);
                    return true;
                }
                case TRANSACTION_onCallEnd /*4*/: {
                    CallEndInfo _arg0;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallEndInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCallEnd(_arg0);
                    return true;
                }
                case TRANSACTION_onCallStartAV /*5*/: {
                    CallStartAVInfo _arg0;
                    PYYMediaServerInfo _arg1;
                    data.enforceInterface(DESCRIPTOR);
                    // The first flag and object belong to the start info; the second flag is read
                    // only after it, since the media server info follows it in the data.
                    if (data.readInt() != 0) {
                        _arg0 = CallStartAVInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    if (data.readInt() != 0) {
                        _arg1 = PYYMediaServerInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onCallStartAV(_arg0, _arg1);
                    return true;
                }
                // The int id is read before the flag; any nonzero flag becomes true, so a sender
                // writing 1 yields timeout true and 0 yields false.
                case TRANSACTION_onCallIdle /*6*/: {
                    boolean _arg1;
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    if (data.readInt() != 0) {
                        _arg1 = true;
                    } else {
                        _arg1 = false;
                    }
                    onCallIdle(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onCallIncoming /*7*/: {
                    CallStartUIInfo _arg0;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallStartUIInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCallIncoming(_arg0);
                    return true;
                }
                case TRANSACTION_onCallExchange /*8*/: {
                    CallExChangeInfo _arg0;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallExChangeInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onCallExchange(_arg0);
                    return true;
                }
                // sid is a plain int read first, then the media server info's presence flag and
                // fields.
                case TRANSACTION_onCallRegetRes /*9*/: {
                    PYYMediaServerInfo _arg1;
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    if (data.readInt() != 0) {
                        _arg1 = PYYMediaServerInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onCallRegetRes(_arg0, _arg1);
                    return true;
                }
                // The only argument is read inline as the int id; no presence flag is expected.
                case TRANSACTION_onCallPingRes /*10*/:
                    data.enforceInterface(DESCRIPTOR);
                    onCallPingRes(data.readInt());
                    return true;
                // This code reads no arguments and does no token check; it answers by writing
                // DESCRIPTOR into the reply parcel.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Codes not listed here go to Binder's own handling rather than being reported as
                // handled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Sent as code 3 with a nullable accept info.
     */
    void onCallAccept(CallAcceptInfo callAcceptInfo) throws RemoteException;

    /**
     * Sent as code 1 with a nullable alerting info.
     */
    void onCallAlerting(CallAlertingInfo callAlertingInfo) throws RemoteException;

    /**
     * Sent as code 4 with a nullable end info.
     */
    void onCallEnd(CallEndInfo callEndInfo) throws RemoteException;

    /**
     * Sent as code 8 with a nullable exchange info.
     */
    void onCallExchange(CallExChangeInfo callExChangeInfo) throws RemoteException;

    /**
     * Sent as code 6; the flag travels as the int 1 for true and 0 for false, and the receiver
     * maps any nonzero value to true.
     */
    void onCallIdle(int ssrcId, boolean uiTimeout) throws RemoteException;

    /**
     * Sent as code 7 and carries a nullable start-UI info.
     */
    void onCallIncoming(CallStartUIInfo callStartUIInfo) throws RemoteException;

    /**
     * Sent as code 10 with just the int id, the smallest payload of all the callbacks.
     */
    void onCallPingRes(int ssrcId) throws RemoteException;

    /**
     * Sent as code 9 with the int first, then the nullable media server info.
     */
    void onCallRegetRes(int sid, PYYMediaServerInfo mediaServerInfo) throws RemoteException;

    /**
     * Sent as code 2 with a nullable reject info.
     */
    void onCallReject(CallRejectInfo callRejectInfo) throws RemoteException;

    /**
     * Sent as code 5; either argument may be null independently, since each has its own presence
     * flag.
     */
    void onCallStartAV(CallStartAVInfo callStartAVInfo, PYYMediaServerInfo mediaServerInfo) throws RemoteException;
}
