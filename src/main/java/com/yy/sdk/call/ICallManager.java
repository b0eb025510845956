/*
 * Declares the Binder contract between a call-control client and a call service. Proxy runs in the
 * client: it writes an interface token and the arguments into a Parcel, sends a numbered
 * transaction, then reads back any exception and the result. Stub runs in the service: onTransact
 * matches the number, reads the arguments in the same order they were written, calls the concrete
 * implementation and writes the reply. Both sides must agree on the descriptor string, each
 * transaction number and the exact order and type of every field, or calls fail or read misaligned
 * data.
 */
package com.yy.sdk.call;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallStartUIInfo;

public interface ICallManager extends IInterface {

	boolean ackCallMsg(int msgtype) throws RemoteException;

	int answerCall(boolean ok, int uid, int calltype) throws RemoteException;

	boolean exChangeInfo(int keytype, String key, String val, int ssrcid)
			throws RemoteException;

	/**
	 * The caller supplies incomingCall; through the proxy it is filled in place from the reply,
	 * while the boolean comes back as the return value.
	 */
	boolean getIncomingCall(CallStartUIInfo incomingCall, int ssrcid)
			throws RemoteException;

	boolean joinChannel(int sid, int type, int ssrcid) throws RemoteException;

	boolean leaveChannel(int sid, int ssrcid) throws RemoteException;

	boolean onUIPing(int reason) throws RemoteException;

	boolean onUIStarted(int reason) throws RemoteException;

	boolean regetMsList(int sid, int ssrcid) throws RemoteException;

	/**
	 * The proxy sends this one-way, so it returns without waiting for the service and gets no
	 * remote exception back.
	 */
	void setCallListener(ICallListener l) throws RemoteException;

	int startCall(boolean videocall, String peer, int peeruid, int calltype)
			throws RemoteException;

	boolean stopCall(int reason, int ssrcid) throws RemoteException;

	/**
	 * The service extends this and implements the interface methods; clients get an instance
	 * through asInterface.
	 */
	public abstract static class Stub extends Binder implements ICallManager {

		/**
		 * Client-side marshaller used when the service lives in another process; every method
		 * blocks on mRemote except setCallListener.
		 */
		private static class Proxy implements ICallManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean ackCallMsg(int msgtype) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					// The token must come first; the stub's enforceInterface checks it before
					// reading any argument.
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt(msgtype);
					// Code 6 must match TRANSACTION_ackCallMsg and case 6 in onTransact; flag 0
					// makes the call wait for the reply.
					mRemote.transact(6, _data, _reply, 0);
					// Rethrows an exception the service reported; it has to be read before the
					// result, which follows it in the reply.
					_reply.readException();
					// Booleans travel as ints, where any non-zero value means true.
					_result = _reply.readInt() != 0;
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int answerCall(boolean ok, int reason, int ssrcid)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					// The boolean goes out as 1 or 0, and the three ints must keep this order to
					// match the reads in case 2.
					_data.writeInt(ok ? 1 : 0);
					_data.writeInt(reason);
					_data.writeInt(ssrcid);
					mRemote.transact(2, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean exChangeInfo(int keytype, String key, String val,
					int ssrcid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt(keytype);
					// Key and value are written in this order and read back in the same order by
					// case 7.
					_data.writeString(key);
					_data.writeString(val);
					_data.writeInt(ssrcid);
					mRemote.transact(7, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean getIncomingCall(CallStartUIInfo incomingCall,
					int ssrcid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				boolean _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt(ssrcid);

					this.mRemote.transact(12, _data, _reply, 0);

					_reply.readException();

					// The reply holds the result int, then a presence marker int, then the info
					// fields when the marker is non-zero.
					_result = _reply.readInt() != 0;
					if (_reply.readInt() != 0) {
						// Overwrites the fields of the caller's object; when the marker is 0 the
						// object is left as it was.
						incomingCall.readFromParcel(_reply);
					}

				} finally {

					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

            /**
             * Returns the same descriptor the stub registers and checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
			public boolean joinChannel(int sid, int type, int ssrcid)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt(sid);
					_data.writeInt(type);
					_data.writeInt(ssrcid);
					mRemote.transact(8, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean leaveChannel(int sid, int ssrcid)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt(sid);
					_data.writeInt(ssrcid);
					mRemote.transact(9, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean onUIPing(int reason) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt(reason);
					mRemote.transact(5, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean onUIStarted(int reason) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt(reason);
					mRemote.transact(4, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean regetMsList(int sid, int ssrcid)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt(sid);
					_data.writeInt(ssrcid);
					mRemote.transact(10, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setCallListener(ICallListener l) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					// A null listener goes out as a null binder, and the stub turns it back into
					// null through asInterface.
					_data.writeStrongBinder(l != null ? l.asBinder() : null);
					// Flag 1 is the one-way flag, so no reply parcel is passed and readException
					// is not called.
					mRemote.transact(11, _data, null, 1);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public int startCall(boolean videocall, String peer, int peeruid,
					int calltype) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt((int) (videocall ? 1 : 0));
					_data.writeString(peer);
					_data.writeInt(peeruid);
					_data.writeInt(calltype);
					mRemote.transact(1, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean stopCall(int reason, int ssrcid)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
					_data.writeInt(reason);
					_data.writeInt(ssrcid);
					this.mRemote.transact(3, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Must equal the token string each proxy method writes and each stub case enforces.
		 */
		private static final String DESCRIPTOR = "com.yy.sdk.call.ICallManager";
		/**
		 * onTransact and the proxy use numeric literals rather than these constants, so
		 * renumbering a transaction means changing all three places.
		 */
		static final int TRANSACTION_ackCallMsg = 6;
		static final int TRANSACTION_answerCall = 2;
		static final int TRANSACTION_exChangeInfo = 7;
		static final int TRANSACTION_getIncomingCall = 12;
		static final int TRANSACTION_joinChannel = 8;
		static final int TRANSACTION_leaveChannel = 9;
		static final int TRANSACTION_onUIPing = 5;

		static final int TRANSACTION_onUIStarted = 4;

		static final int TRANSACTION_regetMsList = 10;

		static final int TRANSACTION_setCallListener = 11;

		static final int TRANSACTION_startCall = 1;

		static final int TRANSACTION_stopCall = 3;

		/**
		 * Registering the descriptor lets queryLocalInterface find this object when the client is
		 * in the same process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null in gives null out; a same-process binder is returned as the service itself, so no
		 * Parcel is built, and a remote binder is wrapped in a new Proxy.
		 */
		public static ICallManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ICallManager) {
				return (ICallManager) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Returns true for every code it handles; each case checks the token, reads the arguments
		 * in proxy order, calls the implementation, then writes the no-exception marker and the
		 * result.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			boolean _result;
			switch (code) {
			case 12:
				data.enforceInterface("com.yy.sdk.call.ICallManager");
				// A fresh object is created for the implementation to fill, so the client never
				// sends its own copy.
				CallStartUIInfo incommingCallInfo = new CallStartUIInfo();
				int ssrcid = data.readInt();
				_result = this.getIncomingCall(incommingCallInfo, ssrcid);
				reply.writeNoException();
				reply.writeInt((_result ? 1 : 0));
				// Because the object was created above, this branch is the one taken, and the
				// reply always holds 1 followed by the fields the proxy reads.
				if (incommingCallInfo != null) {
					reply.writeInt(1);
					// The flag marks the object as a return value being written back to the
					// caller.
					incommingCallInfo.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			// The braces keep these locals out of the shared switch scope, where case 2 declares
			// the same names.
			case 1: {
				data.enforceInterface("com.yy.sdk.call.ICallManager");
				boolean _arg0;
				_arg0 = data.readInt() != 0;
				String _arg1 = data.readString();
				int _arg2 = data.readInt();
				int _arg3 = data.readInt();
				int _result1 = this.startCall(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result1);
				return true;
			}
				
			case 2:
				data.enforceInterface("com.yy.sdk.call.ICallManager");
				// The first int is decoded as a boolean, so any non-zero value counts as true.
				boolean _arg0 = data.readInt() != 0;
				int _arg1 = data.readInt();
				int _arg2 = data.readInt();
				int _result1 = this.answerCall(_arg0, _arg1, _arg2);

				reply.writeNoException();

				reply.writeInt(_result1);

				return true;

			case 3:
				data.enforceInterface("com.yy.sdk.call.ICallManager");
				int _arg0_1 = data.readInt();
				int _arg1_1 = data.readInt();
				_result = this.stopCall(_arg0_1, _arg1_1);
				reply.writeNoException();
				reply.writeInt((_result ? 1 : 0));
				return true;
			case 4:
				data.enforceInterface("com.yy.sdk.call.ICallManager");
				int _reason = data.readInt();
				_result = this.onUIStarted(_reason);
				reply.writeNoException();
				reply.writeInt((_result ? 1 : 0));
				return true;

			case 5:
				data.enforceInterface("com.yy.sdk.call.ICallManager");
				int _reason2 = data.readInt();
				_result = this.onUIPing(_reason2);
				reply.writeNoException();
				reply.writeInt((_result ? 1 : 0));
				return true;
			case 6:
				data.enforceInterface("com.yy.sdk.call.ICallManager");
				int _arg0_2 = data.readInt();
				_result = this.ackCallMsg(_arg0_2);
				reply.writeNoException();
				reply.writeInt((_result ? 1 : 0));
				return true;
			case 7:

				data.enforceInterface("com.yy.sdk.call.ICallManager");

				int _arg0_3 = data.readInt();

				String _arg1_2 = data.readString();

				String _arg2_2 = data.readString();

				int _arg3_2 = data.readInt();

				_result = this.exChangeInfo(_arg0_3, _arg1_2, _arg2_2, _arg3_2);

				reply.writeNoException();

				reply.writeInt((_result ? 1 : 0));

				return true;

			case 8:

				data.enforceInterface("com.yy.sdk.call.ICallManager");

				int _arg0_4 = data.readInt();

				int _arg1_3 = data.readInt();

				int _arg2_3 = data.readInt();

				_result = this.joinChannel(_arg0_4, _arg1_3, _arg2_3);

				reply.writeNoException();

				reply.writeInt((_result ? 1 : 0));

				return true;

			case 9:

				data.enforceInterface("com.yy.sdk.call.ICallManager");

				int _arg0_5 = data.readInt();

				int _arg1_4 = data.readInt();

				_result = this.leaveChannel(_arg0_5, _arg1_4);

				reply.writeNoException();

				reply.writeInt((_result ? 1 : 0));

				return true;

			case 10:

				data.enforceInterface("com.yy.sdk.call.ICallManager");

				int _arg0_6 = data.readInt();

				int _arg1_5 = data.readInt();

				_result = this.regetMsList(_arg0_6, _arg1_5);

				reply.writeNoException();

				reply.writeInt((_result ? 1 : 0));

				return true;

			case 11:

				data.enforceInterface("com.yy.sdk.call.ICallManager");

				// Turns the received binder into a listener, which is a local object or a proxy
				// depending on where the listener lives.
				ICallListener _arg0_7 = ICallListener.Stub.asInterface(data
						.readStrongBinder());

				// No reply is written because the one-way caller supplies none.
				this.setCallListener(_arg0_7);

				return true;

			// This is the value of IBinder.INTERFACE_TRANSACTION; it answers a descriptor query
			// with the descriptor and skips the token check.
			case 1598968902:

				reply.writeString("com.yy.sdk.call.ICallManager");

				return true;

			default:
				// Leaves any other code to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
