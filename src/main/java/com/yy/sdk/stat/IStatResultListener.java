/*
 * A Binder interface that reports a result, either success or failure with an int reason, possibly
 * across processes. Stub is the receiving side: it unpacks incoming transactions by code and calls
 * the implementation's methods. Proxy is the sending side: it packs the interface token and
 * arguments and sends one-way transactions, so callers do not wait for the receiver. asInterface
 * returns the local object within the same process and a Proxy otherwise.
 */
package com.yy.sdk.stat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStatResultListener extends IInterface {

    public void onSuccess() throws RemoteException;

    public void onFailed(int reason) throws RemoteException;

    public static abstract class Stub extends Binder implements IStatResultListener {

        private static final String DESCRIPTOR = "com.yy.sdk.stat.IStatResultListener";

        /**
         * Transaction codes shared by Stub and Proxy; both sides must use the same numbers.
         */
        static final int TRANSACTION_onSuccess = 1;

        static final int TRANSACTION_onFailed = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. queryLocalInterface finds the object only when
         * attachInterface ran in this process, which skips marshalling.
         */
        public static IStatResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IStatResultListener) {
                return (IStatResultListener)iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    // enforceInterface checks the token written by writeInterfaceToken and throws
                    // on a mismatch before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess();
                    return true;
                case TRANSACTION_onFailed:
                    data.enforceInterface(DESCRIPTOR);
                    int reason = data.readInt();
                    this.onFailed(reason);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IStatResultListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so no
                    // reply parcel is passed and exceptions thrown by the remote onSuccess do not
                    // come back.
                    mRemote.transact(Stub.TRANSACTION_onSuccess, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFailed(int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onFailed, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
