package com.drarivik.rootkeeper2;

import android.content.ComponentName;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface shared by RootKeeperStub and RootKeeperProxy. Transaction codes are defined in
 * RootKeeperStub, so method order here carries no meaning.
 */
public interface RootKeeper extends IInterface {
    int getCode(String key) throws RemoteException;

    int getState() throws RemoteException;

    boolean isActive() throws RemoteException;

    boolean checkPackage(String packageName) throws RemoteException;

    void reset() throws RemoteException;

    void addEntry(String packageName) throws RemoteException;

    boolean setLongValue(String key, long value) throws RemoteException;

    boolean setStringValue(String key, String value) throws RemoteException;

    boolean isGranted(String pkg) throws RemoteException;

    boolean isTrusted(String pkg) throws RemoteException;

    boolean isBlocked(String pkg) throws RemoteException;

    void setComponentEnabled(ComponentName componentName, boolean enabled,
            int callerToken) throws RemoteException;

    /**
     * Fills resultList with the returned entries and also returns a separate int.
     */
    int queryList(String listTypeKey, List<String> resultList)
            throws RemoteException;
}
