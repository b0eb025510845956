/*
 * A Binder callback that reports the result of a user query across processes. Success carries an
 * array of uids and an array of user-info strings; failure carries the app id with the uids and
 * app keys. Stub is the receiving side: onTransact unpacks each transaction code and calls the
 * matching method. Proxy is the sending side: it writes the interface token and the arguments into
 * a Parcel and sends a one-way transaction. asInterface chooses between the two.
 */
package com.yy.sdk.service;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAppUserQueryListener extends IInterface
{
    public void onQuerySucceed(int[] uids, String[] userinfos) throws RemoteException;
    public void onQueryFailed(int appId, int[] uids, String[] appkeys) throws RemoteException;

    public static abstract class Stub extends Binder implements IAppUserQueryListener
    {
        /**
         * Proxy writes this descriptor as the interface token and enforceInterface checks it, so
         * both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.service.IAppUserQueryListener";
        /**
         * The first two user transaction codes. Their numbering is part of the protocol, so both
         * sides must agree on it.
         */
        static final int TRANSACTION_onQuerySucceed = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onQueryFailed = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub()
        {
            // Registers this object under the descriptor, so queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static com.yy.sdk.service.IAppUserQueryListener asInterface(android.os.IBinder obj)
        {
            // A null binder gives a null listener instead of a Proxy.
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned and calls skip parceling; any
            // other binder is wrapped in a Proxy.
            if (((iin != null) && (iin instanceof com.yy.sdk.service.IAppUserQueryListener)))
            {
                return ((com.yy.sdk.service.IAppUserQueryListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
            // Replies with the descriptor, so a peer can check which interface it holds.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onQuerySucceed:
            {
                // The token is read and checked before any argument, because it comes first in the
                // parcel.
                data.enforceInterface(DESCRIPTOR);
                int[] _arg0;
                // Arguments are read in the order Proxy wrote them, the int array and then the
                // string array. A null array written by the sender comes back as null.
                _arg0 = data.createIntArray();
                String[] _arg1;
                _arg1 = data.createStringArray();
                // No reply is written, since the sender used a one-way call.
                this.onQuerySucceed(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_onQueryFailed:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                // Read order is int, int array, string array, matching Proxy.onQueryFailed.
                _arg0 = data.readInt();
                int[] _arg1;
                _arg1 = data.createIntArray();
                String[] _arg2;
                _arg2 = data.createStringArray();
                this.onQueryFailed(_arg0, _arg1, _arg2);
                return true;
            }
            }
            // Any other code falls through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.yy.sdk.service.IAppUserQueryListener
        {
            /**
             * The remote binder that every transaction goes through.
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
            public void onQuerySucceed(int[] uids, String[] userinfos) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(uids);
                    _data.writeStringArray(userinfos);
                    // FLAG_ONEWAY returns without waiting for the receiver, so the reply is null
                    // and an exception thrown in the receiver's method does not reach this caller.
                    mRemote.transact(Stub.TRANSACTION_onQuerySucceed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    _data.recycle();
                }
            }

            @Override
            public void onQueryFailed(int appId, int[] uids, String[] appkeys) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Write order must stay in step with the reads in onTransact.
                    _data.writeInt(appId);
                    _data.writeIntArray(uids);
                    _data.writeStringArray(appkeys);
                    mRemote.transact(Stub.TRANSACTION_onQueryFailed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }
}
