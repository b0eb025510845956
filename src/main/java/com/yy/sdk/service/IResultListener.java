/*
 * A Binder callback that signals only whether an operation succeeded, with an int reason on
 * failure, across processes. Stub receives: onTransact checks the token and calls onOpSuccess or
 * onOpFailed. Proxy sends each call as a one-way transact. asInterface returns the local object in
 * the same process and a Proxy otherwise.
 */
package com.yy.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultListener extends IInterface
{
    public void onOpSuccess() throws RemoteException;

    public void onOpFailed(int reason) throws RemoteException;

    public static abstract class Stub extends Binder implements IResultListener
    {
        /**
         * Interface token shared by Proxy writes and Stub checks.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.service.IResultListener";
        /**
         * Success is the first user transaction code and failure the second.
         */
        static final int TRANSACTION_onOpSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onOpFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub()
        {
            // Lets queryLocalInterface find this object for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IResultListener asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned; a remote binder is wrapped in a
            // Proxy.
            if (((iin != null) && (iin instanceof IResultListener)))
            {
                return ((IResultListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Gives the descriptor to peers that ask which interface this is.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onOpSuccess:
                {
                    // Success carries no arguments, so checking the token is the whole read.
                    data.enforceInterface(DESCRIPTOR);
                    this.onOpSuccess();
                    return true;
                }
                case TRANSACTION_onOpFailed:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The failure reason follows the token as one int.
                    _arg0 = data.readInt();
                    this.onOpFailed(_arg0);
                    return true;
                }
            }
            // Any other code is left to the Binder base class.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IResultListener
        {
            /**
             * Binder through which the callbacks reach the receiving process.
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
            public void onOpSuccess() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the one-way flag means the reply is null and nothing
                    // comes back.
                    mRemote.transact(Stub.TRANSACTION_onOpSuccess, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    // Recycling in finally returns the parcel to the pool even if transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onOpFailed(int reason) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reason is written after the token, matching the read in onTransact.
                    _data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onOpFailed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }
}
