/*
 * Client side of the screen-unlock Binder interface. Each call packs the query into a Parcel and
 * sends it through the remote IBinder with the stub's matching transaction code, then reads back a
 * HashMap. The interface token and the 1/0 presence flag before the query must be written in the
 * order the stub's onTransact reads them.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockQuery;

import java.util.Map;

class IScreenUnlockDataDBManagerProxy implements IScreenUnlockDataDBManager {
	private IBinder binder;

	IScreenUnlockDataDBManagerProxy(IBinder obj) {
		binder = obj;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}
		
	@SuppressWarnings("rawtypes")
	@Override
	public Map queryUnlockData(ScreenUnlockQuery query) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result = null;

		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IScreenUnlockDataDBManager");
			
			if (query != null) {
				data.writeInt(1);
				query.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			
			binder.transact(IScreenUnlockDataDBManagerStub.QUERY_UNLOCKDATA, data,
					reply, 0);
			// Rethrows any exception the remote side wrote, so a failure surfaces here before the
			// map is read.
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());

		} finally {
			// Both parcels are recycled even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
		return result;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Map queryUnlockDetail(ScreenUnlockQuery query) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Map result = null;

		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IScreenUnlockDataDBManager");
			
			if (query != null) {
				data.writeInt(1);
				query.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			
			binder.transact(IScreenUnlockDataDBManagerStub.QUERY_UNLOCKDETAIL, data,
					reply, 0);
			reply.readException();
			result = reply.readHashMap(getClass().getClassLoader());
			
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
}
