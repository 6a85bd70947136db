/*
 * Client-side half of a Binder link to an app run statistics store. Each method packs its
 * arguments into a Parcel headed by the interface token, sends it to the remote binder under a
 * fixed transaction code, and unpacks the reply. The codes and the order of written values must
 * match what AppRunDbStub.onTransact reads, so a change on one side needs the same change on the
 * other. Every call obtains two pooled parcels and recycles them in a finally block, even when
 * transact throws.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat;

import java.util.List;
import java.util.Map;

/**
 * App run information database inter-process proxy.
 * 
 */
class AppRunDbProxy implements AppRunStatDb {
	/**
	 * Binder of the remote stub; every call is routed through it, and asBinder hands it back.
	 */
	private IBinder remote;
	
	/**
	 * construct
	 */
	AppRunDbProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}
	
	@SuppressWarnings({ "rawtypes" })
	@Override
	public Map getAppStatMap() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
			// Code 2 maps to getAppStatMap in the stub; flags 0 makes the call block until the
			// reply arrives.
			remote.transact(2, data, reply, 0);
			// Must run before the result is read: it consumes the no-exception header the stub
			// writes first, and rethrows any exception the stub reported instead.
			reply.readException();
			// The class loader resolves any Parcelable classes inside the map's values.
			return reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List queryAppStatsByRunTimes(int runTimes) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
			data.writeInt(runTimes);
			remote.transact(
				1, data, 
				reply, 0);
			reply.readException();
			return reply.readArrayList(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List queryLimitedAppStats() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
			remote.transact(3, data, reply, 0);
			reply.readException();
			return reply.readArrayList(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void insertAppStat(CAppStat stat) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
			// A leading 1 or 0 tells the stub whether a CAppStat follows, so a null stat arrives
			// on the other side as null.
			if (null != stat) {
				data.writeInt(1);
				stat.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(4, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void deleteAllAppStats() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
			remote.transact(5, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
