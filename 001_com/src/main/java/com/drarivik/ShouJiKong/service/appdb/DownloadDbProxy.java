/*
 * Client-side proxy for the download task store. Each method writes the interface token and its
 * arguments into a Parcel and sends them to the remote binder under a fixed code from 1 to 6. It
 * then reads any remote exception and the result from the reply. The code and write order of each
 * method must match the case DownloadDbStub.onTransact reads. Parcels are recycled in finally,
 * even when transact fails.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CDownloadInfo;

import java.util.List;

/**
 *下载交互数据结构接口的BinderProxy实现
 * 
 * 
 */
class DownloadDbProxy implements DownloadDbManager {
	/**
	 * Stub-side binder that all calls go to; asBinder returns it.
	 */
	private IBinder remote;
	
	/**
	 * DownloadDbProxy constructor
	 */
	DownloadDbProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public List<CDownloadInfo> listTasks() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			// No arguments beyond the token; the reply holds a typed list of CDownloadInfo, or
			// null if the stub returned null.
			remote.transact(1, data, reply, 0);
			reply.readException();
			return reply.createTypedArrayList(CDownloadInfo.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void saveTask(String filePath, CDownloadInfo info, int versionCode)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			data.writeString(filePath);
			// The 1 or 0 flag tells the stub whether a CDownloadInfo follows; versionCode comes
			// after it either way.
			if (info != null) {
				data.writeInt(1);
				info.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeInt(versionCode);
			remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void updateState(String filePath, int state, int versionCode)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			data.writeString(filePath);
			data.writeInt(state);
			data.writeInt(versionCode);
			remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setTaskPath(String filePathOriginal, String filePathNew,
			int versionCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			// Original path first, then the new one, the order in which the stub reads them into
			// setTaskPath.
			data.writeString(filePathOriginal);
			data.writeString(filePathNew);
			data.writeInt(versionCode);
			remote.transact(4, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public CDownloadInfo findTaskByIndex(String packageName, int appId,
			int versionCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			data.writeString(packageName);
			// appId travels as an int between the package name and versionCode, and the stub reads
			// it back from this position.
			data.writeInt(appId);
			data.writeInt(versionCode);
			remote.transact(5, data, reply, 0);
			reply.readException();
			// A leading 0 means the stub found no task, and null is returned without reading
			// further.
			return (reply.readInt() != 0) ? CDownloadInfo.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public CDownloadInfo findTask(String packageName, String filePath,
			int versionCode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			data.writeString(packageName);
			// The second string fills the interface's index argument; the stub passes it as the
			// second argument of findTask.
			data.writeString(filePath);
			data.writeInt(versionCode);
			remote.transact(6, data, reply, 0);
			reply.readException();
			return (reply.readInt() != 0) ? CDownloadInfo.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
