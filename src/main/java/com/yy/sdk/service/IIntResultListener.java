/*
 * A Binder callback carrying an int result or an int failure reason between processes. Stub is the
 * receiving end: onTransact matches the transaction code, checks the token, reads one int and
 * calls the matching method. Proxy is the sending end and issues a one-way transact per call.
 * asInterface gives the local object when the binder lives in this process and a Proxy otherwise.
 */
package com.yy.sdk.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IIntResultListener extends IInterface
{
    public void onGetIntSuccess(int info) throws RemoteException;

    public void onGetIntFailed(int reason) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.yy.sdk.service.IIntResultListener
    {
        /**
         * Token that Proxy writes and onTransact enforces; a mismatch makes enforceInterface
         * throw.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.service.IIntResultListener";
        /**
         * Success uses the first user transaction code and failure the next one; changing either
         * breaks peers that use the other numbering.
         */
        static final int TRANSACTION_onGetIntSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onGetIntFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub()
        {
            // Attaches this object to the descriptor, so queryLocalInterface can return it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.yy.sdk.service.IIntResultListener asInterface(android.os.IBinder obj)
        {
            // With a null binder there is nothing to wrap, so null is returned.
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            // The local implementation is used directly; any other binder is wrapped in a Proxy.
            if (((iin != null) && (iin instanceof com.yy.sdk.service.IIntResultListener)))
            {
                return ((com.yy.sdk.service.IIntResultListener) iin);
            }
            return new com.yy.sdk.service.IIntResultListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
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
                // Descriptor reply used by peers that check the interface type.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onGetIntSuccess:
            {
                // The token precedes the int in the parcel, so it must be consumed and checked
                // first.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                // No reply parcel is written, since the caller used FLAG_ONEWAY.
                this.onGetIntSuccess(_arg0);
                return true;
            }
            case TRANSACTION_onGetIntFailed:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                // Both codes carry one int, but the code decides whether it is a result or a
                // reason.
                _arg0 = data.readInt();
                this.onGetIntFailed(_arg0);
                return true;
            }
            }
            // Unrecognized codes are passed to the Binder base handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.yy.sdk.service.IIntResultListener
        {
            /**
             * Binder of the process that receives the callbacks.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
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
            public void onGetIntSuccess(int info) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(info);
                    // The call returns without waiting, and receiver exceptions are not sent back.
                    mRemote.transact(Stub.TRANSACTION_onGetIntSuccess, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    // The parcel is recycled on every path, including when transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onGetIntFailed(int reason) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as success: the token, then one int.
                    _data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onGetIntFailed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }
}
