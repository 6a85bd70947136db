/*
 * Server-side Binder for the download task store. A subclass implements DownloadDbManager, and
 * onTransact maps codes 1 to 6 to its methods. It reads arguments in the order DownloadDbProxy
 * writes them and writes the exception header before any result. The constructor attaches this
 * object under the descriptor, so asInterface can return it directly inside the same process and
 * wrap other binders in a DownloadDbProxy.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CDownloadInfo;

import java.util.List;

/**
 *下载交互数据结构接口的BinderStub实现
 * 
 */
public abstract class DownloadDbStub extends Binder implements DownloadDbManager {
	/**
	 * constructor
	 */
	public DownloadDbStub() {
		// Registers the descriptor that queryLocalInterface looks up in asInterface.
		this.attachInterface(this, "com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
	}
	
	/**
	 * Convert IBinder to DownloadDbManager object. Search the IBinder for a local DownloadDbManager; if
	 * found, return it, otherwise return a proxy for it.
	 */
	public static DownloadDbManager asInterface(IBinder obj)
	{
		if (obj == null)
			return null;
		IInterface in = obj.queryLocalInterface("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
		// A local match skips parceling entirely; otherwise each call crosses the binder through
		// the proxy.
		if (in != null && in instanceof DownloadDbManager)
			return (DownloadDbManager)in;
		return new DownloadDbProxy(obj);
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case 1:
		{
			// Fails with SecurityException if the caller wrote a different token.
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			List<CDownloadInfo> tasks = this.listTasks();
			reply.writeNoException();
			// Typed list without class names, rebuilt by the proxy with CDownloadInfo.CREATOR.
			reply.writeTypedList(tasks);
			return true;
		}
		case 2:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			String filePath = data.readString();
			// Flag 0 means the proxy sent no info, and saveTask receives null.
			CDownloadInfo info = (data.readInt() != 0) ? CDownloadInfo.CREATOR.createFromParcel(data) : null;
			int versionCode = data.readInt();
			this.saveTask(filePath, info, versionCode);
			reply.writeNoException();
			return true;
		}
		case 3:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			String filePath = data.readString();
			int state = data.readInt();
			int versionCode = data.readInt();
			this.updateState(filePath, state, versionCode);
			reply.writeNoException();
			return true;
		}
		case 4:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			String filePathOriginal = data.readString();
			String filePathNew = data.readString();
			int versionCode = data.readInt();
			this.setTaskPath(filePathOriginal, filePathNew, versionCode);
			reply.writeNoException();
			return true;
		}
		case 5:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			// Reads a string, then an int, then versionCode, the order in which the proxy's
			// findTaskByIndex writes package name, appId and versionCode. Whatever the local
			// names, they are passed to findTaskByIndex in that same order.
			String index = data.readString();
			int state = data.readInt();
			int versionCode = data.readInt();
			CDownloadInfo result = this.findTaskByIndex(index, state, versionCode);
			reply.writeNoException();
			// Writes 1 and then the task, or 0 alone, so the proxy can return null without reading
			// a body.
			if (null != result) {
				reply.writeInt(1);
				// Flag 1 marks the parcel as a return value.
				result.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case 6:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
			String packageName = data.readString();
			String index = data.readString();
			int versionCode = data.readInt();
			CDownloadInfo result = this.findTask(packageName, index, versionCode);
			reply.writeNoException();
			if (null != result) {
				reply.writeInt(1);
				result.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		// Descriptor query from the framework, answered with the same string the proxy writes as
		// its token.
		case INTERFACE_TRANSACTION:
		{
			reply.writeString("com.drarivik.ShouJiKong.service.dbms.IDownloadDBManager");
	    	return true;
	    }
	    }
		// Codes not handled above fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
