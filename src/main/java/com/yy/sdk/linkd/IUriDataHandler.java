/*
 * Binder callback that delivers the data of one URI to a handler, possibly in another process.
 * Stub decodes the onData transaction on the receiving side, and Proxy encodes it on the sending
 * side. The call is one-way, so the sender never waits for the handler and gets no result.
 */
package com.yy.sdk.linkd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * uri的处理回调
 */
public interface IUriDataHandler extends IInterface {

    /**
     * hasHead travels as an int, 1 or 0. The array is sent whole, length-prefixed.
     */
    public abstract void onData(int uri, final byte[] data, boolean hasHead) throws RemoteException;

    public static abstract class Stub extends Binder implements IUriDataHandler {

        /**
         * Must match on Proxy and Stub, because enforceInterface rejects a parcel whose token
         * differs.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.linkd.IUriDataHandler";

        static final int TRANSACTION_onData = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process yields the handler itself; any
         * other binder yields a Proxy.
         */
        public static IUriDataHandler asInterface(IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IUriDataHandler))) {
                return ((IUriDataHandler)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads uri, data and hasHead in exactly the order Proxy writes them. No reply is
                // written because the call is one-way.
                case TRANSACTION_onData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    _arg1 = data.createByteArray();
                    boolean _arg2;
                    // Any non-zero value decodes as true.
                    _arg2 = (0!=data.readInt());
                    this.onData(_arg0, _arg1, _arg2);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUriDataHandler {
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

            @Override
            public void onData(int uri, final byte[] data, boolean hasHead) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uri);
                    _data.writeByteArray(data);
                    _data.writeInt(((hasHead)?(1):(0)));
                    // One-way with no reply parcel: this returns without waiting for the handler,
                    // and exceptions thrown by the handler do not reach the sender.
                    mRemote.transact(TRANSACTION_onData, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
    }
}
