/*
 * Binder interface for the linkd connection service. Across a process boundary, callers query
 * connection state, connect or disconnect, send byte arrays, and register per-URI data handlers.
 * Stub is the service-side base that decodes each incoming transaction and calls the matching
 * method. Proxy is the client-side view that encodes each call into a Parcel for the remote
 * binder. The transaction codes, and the order in which values are written and read, must match
 * exactly on both sides. connect, disconnect and the four handler registration calls are one-way
 * and return before the service acts; the rest wait for a reply.
 */
package com.yy.sdk.linkd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.service.IResultListener;

public interface ILinkd extends IInterface {

    /**
     * Every method may throw RemoteException when the binder call fails or the service reports an
     * exception.
     */
    public abstract int connectState() throws RemoteException;

    /**
     * The listener is sent as a binder so the service can call back into the caller's process.
     */
    public abstract void connect(final IResultListener listener) throws RemoteException;

    public abstract void disconnect() throws RemoteException;

    public abstract boolean isInSleepMode() throws RemoteException;

    public abstract boolean isConnected() throws RemoteException;

    /**
     * The boolean result comes back encoded as an int: 1 for true, 0 for false.
     */
    public abstract boolean send(final byte[] data) throws RemoteException;

    /**
     * uriForStat travels as an int written after the byte array.
     */
    public abstract boolean ensureSend(final byte[] data, int uriForStat) throws RemoteException;

    /**
     * Handlers are sent as binders. A service in another process receives a Proxy, and each
     * delivery to the handler is a transaction back to the registering process.
     */
    public abstract void regUriHandler(final int uri, final IUriDataHandler handler) throws RemoteException;

    public abstract void unregUriHandler(final int uri, final IUriDataHandler handler) throws RemoteException;

    public abstract void regWrapUriHandler(final int uri, final IWrapUriDataHandler handler) throws RemoteException;

    public abstract void unregWrapUriHandler(final int uri, final IWrapUriDataHandler handler) throws RemoteException;

    /**
     * Service-side base: subclasses implement the ILinkd methods, and this class routes incoming
     * transactions to them.
     */
    public static abstract class Stub extends Binder implements ILinkd {

        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.linkd.ILinkd";

        /**
         * Codes run 1 through 11 in declaration order. Stub and Proxy share these constants, so a
         * client and a service must agree on every value.
         */
        static final int TRANSACTION_connectState = 1;
        static final int TRANSACTION_connect = 2;
        static final int TRANSACTION_disconnect = 3;
        static final int TRANSACTION_isInSleepMode = 4;
        static final int TRANSACTION_isConnected = 5;
        static final int TRANSACTION_send = 6;
        static final int TRANSACTION_ensureSend = 7;
        static final int TRANSACTION_regUriHandler = 8;
        static final int TRANSACTION_unregUriHandler = 9;
        static final int TRANSACTION_regWrapUriHandler = 10;
        static final int TRANSACTION_unregWrapUriHandler = 11;

        /**
         * attachInterface lets queryLocalInterface on this binder return the object itself to
         * callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when it lives in this process,
         * and otherwise a Proxy that marshals calls to the remote binder.
         */
        public static ILinkd asInterface(IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ILinkd))) {
                return ((ILinkd)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, reads the arguments in the order Proxy wrote them,
         * and calls the method. For two-way calls it then writes no-exception followed by the
         * result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Standard descriptor query, answered without an interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_connectState:
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.connectState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                // One-way from Proxy, so no reply is written.
                case TRANSACTION_connect:
                    data.enforceInterface(DESCRIPTOR);
                    IResultListener _arg0;
                    // A null binder becomes a null listener through asInterface.
                    _arg0 = IResultListener.Stub.asInterface(data.readStrongBinder());
                    this.connect(_arg0);
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect();
                    return true;
                case TRANSACTION_isInSleepMode:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = this.isInSleepMode();
                    reply.writeNoException();
                    // The boolean is encoded as 1 or 0. Proxy decodes any non-zero value as true.
                    reply.writeInt(((_result2)?(1):(0)));
                    return true;
                case TRANSACTION_isConnected:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(((_result3)?(1):(0)));
                    return true;
                case TRANSACTION_send: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg01;
                    // createByteArray reads the length-prefixed array written by writeByteArray. A
                    // null array on the proxy side arrives as null.
                    _arg01 = data.createByteArray();
                    boolean _result4 = this.send(_arg01);
                    reply.writeNoException();
                    reply.writeInt(((_result4)?(1):(0)));
                    return true;
                }
                case TRANSACTION_ensureSend: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg02;
                    _arg02 = data.createByteArray();
                    int _arg1;
                    // Read after the array because Proxy writes it after the array.
                    _arg1 = data.readInt();
                    boolean _result5 = this.ensureSend(_arg02, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result5)?(1):(0)));
                    return true;
                }
                case TRANSACTION_regUriHandler: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg01;
                    _arg01 = data.readInt();
                    IUriDataHandler _arg12;
                    // A remote handler arrives as a Proxy wrapping its binder. A handler in this
                    // process comes back as the same object.
                    _arg12 = IUriDataHandler.Stub.asInterface(data.readStrongBinder());
                    this.regUriHandler(_arg01, _arg12);
                    return true;
                }
                case TRANSACTION_unregUriHandler: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg03;
                    _arg03 = data.readInt();
                    IUriDataHandler _arg13;
                    _arg13 = IUriDataHandler.Stub.asInterface(data.readStrongBinder());
                    this.unregUriHandler(_arg03, _arg13);
                    return true;
                }
                case TRANSACTION_regWrapUriHandler: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg04;
                    _arg04 = data.readInt();
                    IWrapUriDataHandler _arg14;
                    _arg14 = IWrapUriDataHandler.Stub.asInterface(data.readStrongBinder());
                    this.regWrapUriHandler(_arg04, _arg14);
                    return true;
                }
                case TRANSACTION_unregWrapUriHandler: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg05;
                    _arg05 = data.readInt();
                    IWrapUriDataHandler _arg15;
                    _arg15 = IWrapUriDataHandler.Stub.asInterface(data.readStrongBinder());
                    this.unregWrapUriHandler(_arg05, _arg15);
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side view. Each method obtains Parcels, writes the token and arguments, and
         * transacts.
         */
        private static class Proxy implements ILinkd {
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
            public int connectState() throws RemoteException {
                // Two-way pattern: the caller blocks in transact until the service replies.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_connectState, _data, _reply, 0);
                    // readException rethrows an exception the service reported, before the result
                    // is read.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    // Recycled in finally, so the Parcels return to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void connect(final IResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener!=null)?(listener.asBinder()):(null)));
                    // FLAG_ONEWAY with a null reply: transact returns without waiting for the
                    // service, and errors in the service method are not reported back.
                    mRemote.transact(TRANSACTION_connect, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_disconnect, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public boolean isInSleepMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isInSleepMode, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int decodes as true.
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isConnected, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean send(final byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The array is written length-prefixed, and Stub reads it back with
                    // createByteArray.
                    _data.writeByteArray(data);
                    mRemote.transact(TRANSACTION_send, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean ensureSend(final byte[] data, int uriForStat) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    // Written after the array, matching Stub's read order.
                    _data.writeInt(uriForStat);
                    mRemote.transact(TRANSACTION_ensureSend, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void regUriHandler(final int uri, final IUriDataHandler handler)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uri);
                    // A null handler is sent as a null binder rather than causing an exception
                    // here.
                    _data.writeStrongBinder(((handler!=null)?(handler.asBinder()):(null)));
                    // Registration is one-way, so the service may not have registered the handler
                    // yet when this returns.
                    mRemote.transact(TRANSACTION_regUriHandler, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregUriHandler(final int uri, final IUriDataHandler handler)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uri);
                    _data.writeStrongBinder(((handler!=null)?(handler.asBinder()):(null)));
                    mRemote.transact(TRANSACTION_unregUriHandler, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void regWrapUriHandler(final int uri, final IWrapUriDataHandler handler)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uri);
                    _data.writeStrongBinder(((handler!=null)?(handler.asBinder()):(null)));
                    mRemote.transact(TRANSACTION_regWrapUriHandler, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregWrapUriHandler(final int uri, final IWrapUriDataHandler handler)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uri);
                    _data.writeStrongBinder(((handler!=null)?(handler.asBinder()):(null)));
                    mRemote.transact(TRANSACTION_unregWrapUriHandler, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
    }

}
