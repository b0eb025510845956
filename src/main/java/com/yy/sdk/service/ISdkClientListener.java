/*
 * Carries callbacks from one process to a listener in another: onLinkdConnected and
 * onLinkdDisconnected, being kicked, failure codes, transmit results, received strings, user-query
 * results and message events. Every Proxy method sends a one-way transaction (flag 1) with no
 * reply parcel, so the sender neither waits for the listener nor receives its exceptions.
 * Stub.onTransact reads each argument in the order Proxy writes it and calls the subclass's
 * implementation. asInterface returns the local object within one process and a Proxy otherwise.
 */
package com.yy.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.module.msg.datatypes.YYMessage;

public interface ISdkClientListener extends IInterface {

    public static abstract class Stub extends Binder implements ISdkClientListener {
        /**
         * Written as the token of every request and verified by enforceInterface; it is also the
         * key that attachInterface and queryLocalInterface use.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.service.ISdkClientListener";
        /**
         * Proxy sends these codes as literals, so each value here must match the number used in
         * the corresponding Proxy method.
         */
        static final int TRANSACTION_on1v1MessageEvent = 8;
        static final int TRANSACTION_onClientFail = 4;
        static final int TRANSACTION_onClientKicked = 3;
        static final int TRANSACTION_onClientRecvTrasmitMessage = 6;
        static final int TRANSACTION_onClientTrasmitMessageRes = 5;
        static final int TRANSACTION_onLinkdConnected = 1;
        static final int TRANSACTION_onLinkdDisconnected = 2;
        static final int TRANSACTION_onUserQueryResult = 7;

        /**
         * Sending side of the callbacks; it holds only the remote binder.
         */
        private static class Proxy implements ISdkClientListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISdkClientListener.Stub.DESCRIPTOR;
            }

            /**
             * Flag 1 marks the transaction one-way and the reply is null, so only the request
             * parcel needs recycling. The call returns without waiting for the listener to finish.
             */
            public void onLinkdConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISdkClientListener.Stub.DESCRIPTOR);
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onLinkdDisconnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISdkClientListener.Stub.DESCRIPTOR);
                    this.mRemote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onClientKicked() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISdkClientListener.Stub.DESCRIPTOR);
                    this.mRemote.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The error int is passed through unchanged; this code attaches no meaning to
             * particular values.
             */
            public void onClientFail(int error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISdkClientListener.Stub.DESCRIPTOR);
                    data.writeInt(error);
                    this.mRemote.transact(4, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * messageId is written before resultCode. Because onTransact's two readInt calls run
             * left to right, they restore that order.
             */
            public void onClientTrasmitMessageRes(int messageId, int resultCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISdkClientListener.Stub.DESCRIPTOR);
                    data.writeInt(messageId);
                    data.writeInt(resultCode);
                    this.mRemote.transact(5, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * userId is written before message, matching the left-to-right readString calls in
             * onTransact.
             */
            public void onClientRecvTrasmitMessage(String userId, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISdkClientListener.Stub.DESCRIPTOR);
                    data.writeString(userId);
                    data.writeString(message);
                    this.mRemote.transact(6, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onUserQueryResult(String userName, int resultCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISdkClientListener.Stub.DESCRIPTOR);
                    data.writeString(userName);
                    data.writeInt(resultCode);
                    this.mRemote.transact(7, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * A null message is sent as a single 0. Otherwise the code writes 1 and then the
             * message's own fields through writeToParcel. reason goes last, so the reader must
             * consume the message before reading the long.
             */
            public void on1v1MessageEvent(YYMessage message, long reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISdkClientListener.Stub.DESCRIPTOR);
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(reason);
                    this.mRemote.transact(8, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR so in-process lookups get it back without a
         * Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the listener itself when the binder is a local
         * ISdkClientListener, and a new Proxy wrapping the binder otherwise.
         */
        public static ISdkClientListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof ISdkClientListener)) ? new Proxy(binder) : (ISdkClientListener) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Handled codes return true and unknown codes fall through to Binder.onTransact. No case
         * writes an exception header, consistent with the one-way calls that read no reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onLinkdConnected /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    onLinkdConnected();
                    return true;
                case TRANSACTION_onLinkdDisconnected /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    onLinkdDisconnected();
                    return true;
                case TRANSACTION_onClientKicked /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    onClientKicked();
                    return true;
                case TRANSACTION_onClientFail /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    onClientFail(data.readInt());
                    return true;
                case TRANSACTION_onClientTrasmitMessageRes /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    onClientTrasmitMessageRes(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_onClientRecvTrasmitMessage /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    onClientRecvTrasmitMessage(data.readString(), data.readString());
                    return true;
                case TRANSACTION_onUserQueryResult /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    onUserQueryResult(data.readString(), data.readInt());
                    return true;
                case TRANSACTION_on1v1MessageEvent /*8*/:
                    YYMessage message;
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int says whether a message follows. Only when it is nonzero does
                    // CREATOR read one, which keeps the read position aligned for the readLong
                    // that follows.
                    if (data.readInt() != 0) {
                        message = YYMessage.CREATOR.createFromParcel(data);
                    } else {
                        message = null;
                    }
                    // readLong runs only after the message has been consumed, matching Proxy's
                    // write order of presence flag, message, then reason.
                    on1v1MessageEvent(message, data.readLong());
                    if (message != null) {
                        reply.writeInt(1);
                        message.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Replies with the descriptor string only and reads nothing from data.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void on1v1MessageEvent(YYMessage message, long reason) throws RemoteException;

    void onClientFail(int error) throws RemoteException;

    void onClientKicked() throws RemoteException;

    void onClientRecvTrasmitMessage(String userId, String message) throws RemoteException;

    void onClientTrasmitMessageRes(int messageId, int resultCode) throws RemoteException;

    void onLinkdConnected() throws RemoteException;

    void onLinkdDisconnected() throws RemoteException;

    void onUserQueryResult(String userName, int resultCode) throws RemoteException;
}
