/*
 * Client-side binder proxy for IKmqServer. Each call writes the interface token into a Parcel and
 * sends it to the remote binder under the matching KmqServerStub transaction code. It then unpacks
 * the reply. The token string has to equal the stub's DESCRIPTOR, because the stub's
 * enforceInterface checks it. Every call is synchronous (flags 0), and both Parcels are recycled
 * in a finally block whether or not the call throws.
 */
package com.drarivik.transfer.kmq.server;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class KmqServerProxy implements IKmqServer {
	/**
	 * Binder of the remote service; every method transacts through it, and asBinder returns it
	 * unchanged.
	 */
	private IBinder remote;

	KmqServerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public boolean isRunning() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("com.drarivik.transfer.kmq.server.IKmqServer");
			remote.transact(KmqServerStub.TRANSACTION_isRunning, _data, _reply,
					0);
			// readException rethrows any exception the stub recorded, so a remote failure surfaces
			// here before the result is read.
			_reply.readException();
			// The stub writes booleans as 1 or 0; any non-zero int reads as true.
			_result = 0 != _reply.readInt();
		} finally {
			// Recycling in finally returns both Parcels to the pool even when transact or
			// readException throws.
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public boolean isIdle() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("com.drarivik.transfer.kmq.server.IKmqServer");
			remote.transact(KmqServerStub.TRANSACTION_isIdle, _data, _reply, 0);
			_reply.readException();
			_result = 0 != _reply.readInt();
		} finally {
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
			_data.writeInterfaceToken("com.drarivik.transfer.kmq.server.IKmqServer");
			remote.transact(KmqServerStub.TRANSACTION_isConnected, _data,
					_reply, 0);
			_reply.readException();
			_result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public void registerListener(RecvCallback listener) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.drarivik.transfer.kmq.server.IKmqServer");
			// A null listener is written as a null binder instead of being dereferenced.
			_data.writeStrongBinder((listener != null ? listener.asBinder()
					: null));
			remote.transact(KmqServerStub.TRANSACTION_registerListener, _data,
					_reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void unregisterListener(RecvCallback listener)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.drarivik.transfer.kmq.server.IKmqServer");
			// Uses the same binder encoding as registerListener, so the stub receives the listener
			// in the same form.
			_data.writeStrongBinder((listener != null ? listener.asBinder()
					: null));
			remote.transact(KmqServerStub.TRANSACTION_unregisterListener, _data,
					_reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void stop() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.drarivik.transfer.kmq.server.IKmqServer");
			remote.transact(KmqServerStub.TRANSACTION_stop, _data, _reply, 0);
			// A void call reads no result, but readException is still needed to surface remote
			// failures.
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean isReady() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("com.drarivik.transfer.kmq.server.IKmqServer");
			remote.transact(KmqServerStub.TRANSACTION_isReady, _data, _reply, 0);
			_reply.readException();
			_result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

}
