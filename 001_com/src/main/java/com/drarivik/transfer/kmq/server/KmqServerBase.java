package com.drarivik.transfer.kmq.server;

import android.os.RemoteException;

/**
 * The receiving server's binder: the IKmqServer transactions, in their order, answer the offer
 * (allow, deny), cancel it, add or remove a listener, reset the cancel state and tell whether a
 * transfer is running.
 */
public abstract class KmqServerBase extends KmqServerStub {

	public abstract boolean allowRequest();

	public abstract boolean denyRequest();

	public abstract boolean cancelTransfer();

	public abstract void addListener(RecvCallback listener);

	public abstract void removeListener(RecvCallback listener);

	public abstract void resetCancelState();

	public abstract boolean isTransferring();

	@Override
	public boolean isRunning() throws RemoteException {
		return allowRequest();
	}

	@Override
	public boolean isIdle() throws RemoteException {
		return denyRequest();
	}

	@Override
	public boolean isConnected() throws RemoteException {
		return cancelTransfer();
	}

	@Override
	public void registerListener(RecvCallback listener) throws RemoteException {
		addListener(listener);
	}

	@Override
	public void unregisterListener(RecvCallback listener) throws RemoteException {
		removeListener(listener);
	}

	@Override
	public void stop() throws RemoteException {
		resetCancelState();
	}

	@Override
	public boolean isReady() throws RemoteException {
		return isTransferring();
	}
}
