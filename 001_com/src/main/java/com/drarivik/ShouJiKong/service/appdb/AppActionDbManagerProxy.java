/*
 * Client side of the AppActionDbManager binder interface. Each call packs its arguments into a
 * Parcel in exactly the order AppActionDbManagerStub.onTransact reads them, sends them with the
 * matching transaction code, and then unpacks the reply. Callers get instances from
 * AppActionDbManagerStub.asInterface when the binder belongs to another process.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppAction;

import java.util.Map;

class AppActionDbManagerProxy implements AppActionDbManager {
    private IBinder remote;

    AppActionDbManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void recordAppAction(String pKey, AppAction aAppAction, int pValue)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(AppActionDbManagerStub.DESCRIPTOR);
            data.writeString(pKey);
            // A leading int flag of 1 or 0 says whether a parcelled AppAction follows. This lets a
            // null action cross the binder and arrive on the other side as null.
            if (aAppAction != null) {
                data.writeInt(1);
                aAppAction.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeInt(pValue);
            remote.transact(AppActionDbManagerStub.TRANSACTION_recordAppAction, data,
                            reply, 0);
            // Rethrows any exception the remote side wrote into the reply. It must be read before
            // any result value.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Map getAppActionMap() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(AppActionDbManagerStub.DESCRIPTOR);
            remote.transact(AppActionDbManagerStub.TRANSACTION_getAppActionMap,
                            data, reply, 0);
            reply.readException();

            return reply.readHashMap(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
