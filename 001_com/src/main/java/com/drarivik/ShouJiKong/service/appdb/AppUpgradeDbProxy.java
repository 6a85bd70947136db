/*
 * Client-side proxy for the app upgrade record store across processes. Each method writes the
 * interface token and its arguments into a pooled Parcel, then calls transact on the remote binder
 * with a fixed code from 1 to 7. It then checks the reply for a remote exception and reads the
 * result. The write order for each code is the exact read order in AppUpgradeDbStub.onTransact, so
 * arguments can't be reordered on one side alone. Both parcels are recycled in finally, whether
 * the call succeeds or throws.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;
import java.util.Map;

/**
 * 应用升级交互数据结构接口的BinderProxy实现
 * 
 * 
 */
class AppUpgradeDbProxy implements AppUpgradeDbManager {
	/**
	 * Remote binder used for every call, also returned by asBinder.
	 */
	private IBinder remote;
	
	AppUpgradeDbProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Map getUpgradeMap() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			// Code 7 is the map query; the stub replies with writeMap.
			remote.transact(7, data, reply, 0);
			reply.readException();
			// The proxy's class loader is passed so Parcelable values in the map can be rebuilt.
			return reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void saveUpgrade(String packageName, CListAppBean appInfo,
			int appStatus) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			data.writeString(packageName);
			// Writes flag 1 followed by the bean, or flag 0 alone. The stub reads the flag before
			// deciding whether to unparcel, so a null appInfo arrives as null.
			if (null != appInfo) {
				data.writeInt(1);
				appInfo.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Written after the bean, matching the stub reading appStatus last.
			data.writeInt(appStatus);
			remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void updateStatus(String packageName, int appStatus, int versionCode)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			data.writeString(packageName);
			data.writeInt(appStatus);
			data.writeInt(versionCode);
			remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void saveUpgrades(String packageName,
			List<CListAppBean> appAppStatus, int versionCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			data.writeString(packageName);
			// A typed list carries no per-element class names. The stub rebuilds it with
			// CListAppBean.CREATOR, and a null list arrives as null.
			data.writeTypedList(appAppStatus);
			data.writeInt(versionCode);
			remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public List<CListAppBean> listUpgrades(String packageName, int versionCode)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			data.writeString(packageName);
			data.writeInt(versionCode);
			remote.transact(4, data, reply, 0);
			reply.readException();
			// Reads the typed list the stub writes with writeTypedList; a null list from the stub
			// comes back as null.
			return reply.createTypedArrayList(CListAppBean.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int countUpgrades(String packageName, String moduleId, int versionCode)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			data.writeString(packageName);
			data.writeString(moduleId);
			data.writeInt(versionCode);
			remote.transact(5, 
				data, reply, 0);
			reply.readException();
			// The count is the only value after the exception header.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public CListAppBean findUpgrade(String packageName, String moduleId,
			int versionCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			data.writeString(packageName);
			data.writeString(moduleId);
			data.writeInt(versionCode);
			remote.transact(6, data, reply, 0);
			reply.readException();
			// The stub writes 1 before a found bean and 0 when findUpgrade returned null, so a
			// zero here yields null without reading a body.
			return (reply.readInt() != 0) ? CListAppBean.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
