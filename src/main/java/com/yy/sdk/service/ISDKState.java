/*
 * Exposes, over Binder, two busy flags, a call-state integer and proxy settings, so another
 * process can read and set them. Stub is the receiving side: asInterface returns the local object
 * when the binder lives in the same process, and otherwise wraps it in Proxy. Proxy packs each
 * call into a Parcel, sends it under a transaction code and reads the reply. Stub.onTransact
 * unpacks the same fields in the same order and calls the concrete subclass's methods. Both sides
 * must agree on the codes and on field order, or the parcel is misread.
 */
package com.yy.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISDKState extends IInterface {

    public static abstract class Stub extends Binder implements ISDKState {
        /**
         * Written first into every request and checked by enforceInterface on receipt, so a parcel
         * carrying another interface's token is rejected. It is also the key used by
         * attachInterface and queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.service.ISDKState";
        /**
         * Proxy sends these codes as bare literals rather than through these constants, so each
         * value here must match the literal in the corresponding Proxy method.
         */
        static final int TRANSACTION_getSdkCallState = 6;
        static final int TRANSACTION_isOutsideBusy = 3;
        static final int TRANSACTION_isSdkBusy = 2;
        static final int TRANSACTION_setOutsideBusy = 4;
        static final int TRANSACTION_setProxy = 1;
        static final int TRANSACTION_setSdkCallState = 5;

        private static class Proxy implements ISDKState {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISDKState.Stub.DESCRIPTOR;
            }

            /**
             * Flags 0 make the call synchronous, so transact blocks until the remote side replies.
             * Any nonzero int in the reply reads as true. Here the parcels are recycled on the
             * normal path and again in a catch that rethrows, which has the same effect as the
             * finally blocks the other methods use.
             */
            public boolean isOutsideBusy() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISDKState.Stub.DESCRIPTOR);
                    this.mRemote.transact(3, data, reply, 0);
                    // readException rethrows any exception the remote side wrote before a result
                    // is read. The reply therefore must start with writeNoException on success.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable th) {
                    reply.recycle();
                    data.recycle();
                    throw th;
                }
            }

            public boolean isSdkBusy() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISDKState.Stub.DESCRIPTOR);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable th) {
                    reply.recycle();
                    data.recycle();
                    throw th;
                }
            }

            /**
             * Booleans travel as ints. For example, setOutsideBusy(true) writes 1, and onTransact
             * turns any nonzero value back into true.
             */
            public void setOutsideBusy(boolean busy) throws RemoteException {
                int value = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISDKState.Stub.DESCRIPTOR);
                    if (busy) {
                        value = 1;
                    }
                    data.writeInt(value);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Fields are written in the order ip, port, auth flag, user name, password, and
             * onTransact reads them back in exactly that order.
             */
            public void setProxy(String ip, int port, boolean useAuth, String userName, String password) throws RemoteException {
                // Starts at 1 and is cleared when useAuth is false, so the written flag is always
                // 1 or 0.
                int authFlag = 1;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISDKState.Stub.DESCRIPTOR);
                    data.writeString(ip);
                    data.writeInt(port);
                    if (!useAuth) {
                        authFlag = 0;
                    }
                    data.writeInt(authFlag);
                    data.writeString(userName);
                    data.writeString(password);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The int returned is whatever the remote implementation wrote, passed through without
             * any range check on either side.
             */
            public int getSdkCallState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISDKState.Stub.DESCRIPTOR);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    int readInt = reply.readInt();
                    return readInt;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setSdkCallState(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISDKState.Stub.DESCRIPTOR);
                    data.writeInt(state);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface returns it directly
         * to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder is a local ISDKState, it returns that
         * object itself, so in-process calls skip parcelling; otherwise it returns a new Proxy.
         */
        public static ISDKState asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof ISDKState)) ? new Proxy(binder) : (ISDKState) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for the codes it handles and passes unknown codes to Binder.onTransact.
         * Each handled case checks the token, reads arguments in Proxy's order, calls the
         * implementation, then writes writeNoException ahead of any result so Proxy's
         * readException finds a clean header.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by all cases and false at the start of each call, so only a nonzero int or a
            // true result sets it.
            boolean value = false;
            String ip;
            int sdkCallState;
            switch (code) {
                case TRANSACTION_setProxy /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    ip = data.readString();
                    int port = data.readInt();
                    if (data.readInt() != 0) {
                        value = true;
                    }
                    // Java evaluates arguments left to right, so the two readString calls take the
                    // user name and then the password, as Proxy wrote them.
                    setProxy(ip, port, value, data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isSdkBusy /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isSdkBusy = isSdkBusy();
                    reply.writeNoException();
                    if (isSdkBusy) {
                        value = true;
                    }
                    reply.writeInt(value ? 1 : 0);
                    return true;
                case TRANSACTION_isOutsideBusy /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isOutsideBusy = isOutsideBusy();
                    reply.writeNoException();
                    if (isOutsideBusy) {
                        value = true;
                    }
                    reply.writeInt(value ? 1 : 0);
                    return true;
                case TRANSACTION_setOutsideBusy /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        value = true;
                    }
                    setOutsideBusy(value);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setSdkCallState /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    sdkCallState = data.readInt();
                    setSdkCallState(sdkCallState);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSdkCallState /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    sdkCallState = getSdkCallState();
                    reply.writeNoException();
                    reply.writeInt(sdkCallState);
                    return true;
                // Answers with the descriptor string alone and reads nothing from data.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    int getSdkCallState() throws RemoteException;

    boolean isOutsideBusy() throws RemoteException;

    boolean isSdkBusy() throws RemoteException;

    void setOutsideBusy(boolean busy) throws RemoteException;

    void setProxy(String ip, int port, boolean useAuth, String userName, String password) throws RemoteException;

    void setSdkCallState(int state) throws RemoteException;
}
