/*
 * Server-side binder base for IKmqServer. Subclasses implement the interface methods. onTransact
 * decodes each incoming transaction code, checks the interface token, calls the matching method
 * and writes the reply. asInterface chooses between the local object and a KmqServerProxy, so
 * callers in the same process skip Parcel marshalling.
 */
package com.drarivik.transfer.kmq.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class KmqServerStub extends Binder implements IKmqServer {
	/**
	 * Must match the token that KmqServerProxy writes, or enforceInterface rejects the call.
	 */
	private static final String DESCRIPTOR = "com.drarivik.transfer.kmq.server.IKmqServer";

	/**
	 * Codes run consecutively from FIRST_CALL_TRANSACTION and the proxy sends these same
	 * constants, so renumbering one changes the protocol for both sides.
	 */
	static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_isIdle = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_isConnected = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 6);

	public KmqServerStub() {
		// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface find it
		// when caller and service share a process.
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IKmqServer asInterface(IBinder obj) {
		// A null binder yields null instead of a proxy that wraps nothing.
		if ((obj == null)) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IKmqServer))) {
			return ((IKmqServer) iin);
		}
		return new KmqServerProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// INTERFACE_TRANSACTION is the framework's descriptor query and is answered without a
		// token check.
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_isRunning: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = this.isRunning();
			// writeNoException goes before the result so the proxy's readException reads its
			// header first; the boolean then goes out as 1 or 0.
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_isIdle: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = this.isIdle();
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_isConnected: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = this.isConnected();
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_registerListener: {
			data.enforceInterface(DESCRIPTOR);
			RecvCallback _arg0;
			// The listener binder is turned back into a RecvCallback before it is handed to
			// registerListener.
			_arg0 = RecvCallbackStub.asInterface(data.readStrongBinder());
			this.registerListener(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_unregisterListener: {
			data.enforceInterface(DESCRIPTOR);
			RecvCallback _arg0;
			_arg0 = RecvCallbackStub.asInterface(data.readStrongBinder());
			this.unregisterListener(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_stop: {
			data.enforceInterface(DESCRIPTOR);
			this.stop();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isReady: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = this.isReady();
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		}
		// Codes not listed here fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
