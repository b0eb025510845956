/*
 * Defines a one-way Binder interface that hands a uri number and a byte array to a handler, which
 * may live in another process. asInterface returns the local Stub when the binder lives in this
 * process and otherwise wraps it in a Proxy. The Proxy writes the interface token, the int and the
 * byte array into a parcel and sends transaction 1. The Stub's onTransact checks the token, reads
 * the two values in the same order and calls onWrappedData.
 */
package com.yy.sdk.linkd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWrapUriDataHandler extends IInterface {
    void onWrappedData(int uri, byte[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements IWrapUriDataHandler {
        private static final String DESCRIPTOR = "com.yy.sdk.linkd.IWrapUriDataHandler";
        /**
         * Transaction code for onWrappedData. The Proxy and onTransact use the literal 1 instead,
         * so all three must keep the same value.
         */
        static final int TRANSACTION_onWrappedData = 1;

        private static class Proxy implements IWrapUriDataHandler {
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

            public void onWrappedData(int uri, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(uri);
                    _data.writeByteArray(data);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so the caller returns without waiting for the
                    // handler and no reply parcel is passed.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWrapUriDataHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Within the same process the Stub itself is found and called directly, with no
            // parcel.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IWrapUriDataHandler)) {
                return new Proxy(obj);
            }
            return (IWrapUriDataHandler) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // The token is checked before any read, and the values are read in the order
                    // the Proxy writes them: the int, then the byte array.
                    data.enforceInterface(DESCRIPTOR);
                    onWrappedData(data.readInt(), data.createByteArray());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
