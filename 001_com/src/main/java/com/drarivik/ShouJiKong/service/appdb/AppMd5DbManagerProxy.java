/*
 * Client side of AppMd5DbManager, used when the binder is remote. Each method obtains a request
 * Parcel and a reply Parcel, then writes the interface token and its arguments in the order
 * AppMd5DbManagerStub.onTransact reads them. It transacts with the matching code and recycles both
 * parcels in a finally block. A remote exception surfaces through reply.readException before any
 * result is read.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;
import java.util.Map;

class AppMd5DbManagerProxy implements AppMd5DbManager {
    private IBinder remote;

    AppMd5DbManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void saveListApp(String md5, CListAppBean appBean, int pValue) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(AppMd5DbManagerStub.DESCRIPTOR);
            data.writeString(md5);
            // Flag 1 means a parcelled bean follows and 0 means null, matching the stub's readInt
            // check.
            if (appBean != null) {
                data.writeInt(1);
                appBean.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeInt(pValue);
            remote.transact(AppMd5DbManagerStub.TRANSACTION_saveListApp, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void saveListApps(String md5, List<CListAppBean> apps, int pValue) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(AppMd5DbManagerStub.DESCRIPTOR);
            data.writeString(md5);
            // writeTypedList writes the element count before the beans, and the stub rebuilds the
            // list with createTypedArrayList. A null list travels as null.
            data.writeTypedList(apps);
            data.writeInt(pValue);
            remote.transact(AppMd5DbManagerStub.TRANSACTION_saveListApps, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public CListAppBean queryListApp(String pKey, String md5, int pValue) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        CListAppBean _result;
        try {
            data.writeInterfaceToken(AppMd5DbManagerStub.DESCRIPTOR);
            data.writeString(pKey);
            data.writeString(md5);
            data.writeInt(pValue);
            remote.transact(AppMd5DbManagerStub.TRANSACTION_queryListApp, data, reply, 0);
            reply.readException();
            // The stub writes 1 before a non-null bean and 0 for null. This flag decides whether a
            // CListAppBean is rebuilt from the reply or null is returned.
            if (0 != reply.readInt()) {
                _result = CListAppBean.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Map getMd5Map() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(AppMd5DbManagerStub.DESCRIPTOR);
            remote.transact(AppMd5DbManagerStub.TRANSACTION_getMd5Map, data, reply, 0);
            reply.readException();

            // The map is read with this class's loader so that any parcelable values inside it can
            // be resolved.
            return reply.readHashMap(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
