/*
 * Declares the remote contract for the server: state queries, listener registration and stop. Each
 * call can throw RemoteException across the process boundary, and KmqServerStub and KmqServerProxy
 * implement it on the two sides.
 */
package com.drarivik.transfer.kmq.server;

import android.os.IInterface;
import android.os.RemoteException;

public interface IKmqServer extends IInterface {
    public boolean isRunning() throws RemoteException;

    public boolean isIdle() throws RemoteException;

    public boolean isConnected() throws RemoteException;

    public void registerListener(RecvCallback listener) throws RemoteException;

    public void unregisterListener(RecvCallback listener)
            throws RemoteException;

    public void stop() throws RemoteException;

    public boolean isReady() throws RemoteException;
}
