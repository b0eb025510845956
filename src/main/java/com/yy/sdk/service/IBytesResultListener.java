/*
 * A Binder callback that delivers a byte-array result or an int failure reason across processes.
 * Stub receives: onTransact checks the interface token, reads the argument and calls
 * onGetBytesSuccess or onGetBytesFailed. Proxy sends: it packs the token and the argument into a
 * Parcel and makes a one-way transact. asInterface returns the local object in the same process
 * and a Proxy otherwise.
 */
package com.yy.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBytesResultListener extends IInterface
{
    public void onGetBytesSuccess(byte[] rsp) throws RemoteException;

    public void onGetBytesFailed(int reason) throws RemoteException;

    public static abstract class Stub extends Binder implements IBytesResultListener
    {
        /**
         * Interface token written by Proxy and checked in onTransact; both sides must match.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.service.IBytesResultListener";
        /**
         * Codes for success and failure, taken in that order from the first user transaction code.
         */
        static final int TRANSACTION_onGetBytesSuccess = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onGetBytesFailed = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub()
        {
            // Makes this object discoverable through queryLocalInterface for callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBytesResultListener asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            // A same-process hit is returned directly, with no parceling; a remote binder gets a
            // Proxy.
            if (((iin != null) && (iin instanceof IBytesResultListener)))
            {
                return ((IBytesResultListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
            case INTERFACE_TRANSACTION:
            {
                // Answers the descriptor query that peers use to identify the interface.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onGetBytesSuccess:
            {
                // Checks the token before reading the payload that follows it.
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg0;
                // A null array written by the sender is read back as null, so receivers must
                // handle a null rsp.
                _arg0 = data.createByteArray();
                this.onGetBytesSuccess(_arg0);
                return true;
            }
            case TRANSACTION_onGetBytesFailed:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                // The failure reason is a single int read after the token.
                _arg0 = data.readInt();
                this.onGetBytesFailed(_arg0);
                return true;
            }
            }
            // Codes not handled here go to the Binder base class.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBytesResultListener
        {
            /**
             * Binder of the receiving process.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onGetBytesSuccess(byte[] rsp) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(rsp);
                    // One-way call: the reply is null and the method returns before the receiver
                    // runs.
                    mRemote.transact(Stub.TRANSACTION_onGetBytesSuccess, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    // Recycled in finally, so the parcel goes back to the pool even when transact
                    // fails.
                    _data.recycle();
                }
            }

            @Override
            public void onGetBytesFailed(int reason) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the reason int follows the token, as onTransact expects.
                    _data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onGetBytesFailed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }
}
