/*
 * Defines a Binder interface with two calls: a one-way selectLbs that passes an index, and a
 * blocking isConnecting that returns a boolean. Stub is the receiving side, and asInterface
 * returns either the local Stub or a Proxy wrapping a remote binder. Proxy writes each call into a
 * Parcel and sends it with transact. Stub.onTransact reads the Parcel by transaction code and
 * calls the implementation, so both sides must write and read the same fields in the same order,
 * starting with the interface token.
 */
package com.yy.sdk.lbs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILbs extends IInterface {

    public static abstract class Stub extends Binder implements ILbs {
        /**
         * Token written first in every request and checked by enforceInterface on receipt, so both
         * sides must use this exact string.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.lbs.ILbs";
        static final int TRANSACTION_isConnecting = 2;
        static final int TRANSACTION_selectLbs = 1;

        private static class Proxy implements ILbs {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void selectLbs(int idx) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(idx);
                    // Flag 1 is one-way: no reply Parcel is passed, transact returns without
                    // waiting, and the caller gets back no remote exception.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public boolean isConnecting() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 make this call block until the reply arrives; readException rethrows
                    // any failure the remote side wrote before the boolean is read.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // The boolean travels as an int where non-zero means true, matching
                    // writeInt(_result ? 1 : 0) in onTransact.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    _reply.recycle();
                    _data.recycle();
                    return _result;
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
            }
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so callers in
            // the same process skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILbs asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ILbs)) {
                return new Proxy(obj);
            }
            return (ILbs) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // The reply is left untouched because the Proxy sends this code one-way.
                    selectLbs(data.readInt());
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    _result = isConnecting();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                // Answers a request for the interface descriptor by writing DESCRIPTOR into the
                // reply.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    boolean isConnecting() throws RemoteException;

    void selectLbs(int idx) throws RemoteException;
}
