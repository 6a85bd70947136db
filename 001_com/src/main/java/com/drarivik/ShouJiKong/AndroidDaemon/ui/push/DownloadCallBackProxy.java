package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of an IDownloadCallBack in another process: writes each call as the transaction
 * DownloadCallBackStub reads (1 status, 2 progress, 3 continue dialog).
 */
class DownloadCallBackProxy implements IDownloadCallBack {
	private static final String DESCRIPTOR = "com.drarivik.ShouJiKong.AndroidDaemon.ui.push.IDownloadCallBack";
	private final IBinder remote;

	DownloadCallBackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void onDownLoadStatusChange(String json) throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeString(json);
		call(1, data);
	}

	@Override
	public void onDownLoadProgressChange(int id, int total, int current) throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeInt(id);
		data.writeInt(total);
		data.writeInt(current);
		call(2, data);
	}

	@Override
	public void onShowContinueDownDialog(boolean isShow, int num, double downloadSize) throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeInt(isShow ? 1 : 0);
		data.writeInt(num);
		data.writeDouble(downloadSize);
		call(3, data);
	}

	private void call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
