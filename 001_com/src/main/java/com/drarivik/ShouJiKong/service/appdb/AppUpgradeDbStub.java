/*
 * Server-side Binder for the app upgrade record store. A subclass implements AppUpgradeDbManager,
 * and onTransact turns codes 1 to 7 into calls on it. It reads arguments in the order
 * AppUpgradeDbProxy writes them, then writes back the exception header and the result. Registering
 * the descriptor in the constructor lets asInterface return the object itself to callers in the
 * same process, and an AppUpgradeDbProxy for a binder from elsewhere.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;
import java.util.Map;

/**
 * 应用升级交互数据结构接口的BinderStub实现
 * 
 * 
 */
public abstract class AppUpgradeDbStub extends Binder implements AppUpgradeDbManager {
	public AppUpgradeDbStub() {
		// Without this registration, queryLocalInterface would find nothing and even local callers
		// would go through the proxy.
		this.attachInterface(this, "com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
	}
	
	/**
	 * Convert IBinder to AppUpgradeDbManager object. Search the IBinder for a local AppUpgradeDbManager; if
	 * found, return it, otherwise return a proxy for it.
	 */
	public static AppUpgradeDbManager asInterface(IBinder obj)
	{
		// No binder means no manager; null is returned rather than a proxy.
		if (obj == null)
			return null;
		IInterface in = obj.queryLocalInterface("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
		if (in != null && in instanceof AppUpgradeDbManager)
			return (AppUpgradeDbManager)in;
		return new AppUpgradeDbProxy(obj);
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case 1:
		{
			// Rejects the call with SecurityException if the token written by the proxy is not
			// this descriptor.
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			String packageName = data.readString();
			// A nonzero flag means the proxy wrote a bean after it; zero gives null.
			CListAppBean appInfo = (data.readInt() != 0) ? CListAppBean.CREATOR.createFromParcel(data) : null;
			int appStatus = data.readInt();
			this.saveUpgrade(packageName, appInfo, appStatus);
			// The header goes out before any result, since the proxy's readException consumes it
			// first.
			reply.writeNoException();
			return true;
		}
		case 2:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			String packageName = data.readString();
			int appStatus = data.readInt();
			int versionCode = data.readInt();
			this.updateStatus(packageName, appStatus, versionCode);
			reply.writeNoException();
			return true;
            }
	case 3:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			String packageName = data.readString();
			// Must stay between the package name read and the versionCode read, because the proxy
			// writes them in that order.
			List<CListAppBean> appAppStatus = data.createTypedArrayList(CListAppBean.CREATOR);
			int versionCode = data.readInt();
			this.saveUpgrades(packageName, appAppStatus, versionCode);
			reply.writeNoException();
			return true;
		}
	case 4:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			String packageName = data.readString();
			int versionCode = data.readInt();
			List<CListAppBean> result = this.listUpgrades(packageName, versionCode);
			reply.writeNoException();
			reply.writeTypedList(result);
			return true;
		}
	case 5:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			String packageName = data.readString();
			String moduleId = data.readString();
			int versionCode = data.readInt();
			int count = this.countUpgrades(packageName, moduleId, versionCode);
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
	case 6:
		{
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
			String packageName = data.readString();
			String moduleId = data.readString();
			int versionCode = data.readInt();
			CListAppBean result = this.findUpgrade(packageName, moduleId, versionCode);
			reply.writeNoException();
			// Writes 1 and the bean, or 0 alone, which the proxy's findUpgrade turns back into a
			// bean or null.
			if (result != null) {
				reply.writeInt(1);
				// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the bean as a return
				// value.
				result.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
	// Replies with the descriptor string so the framework can ask which interface this binder
	// serves.
	case INTERFACE_TRANSACTION:
		reply.writeString("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
    	return true;
	case 7:
		{
    		data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppUpgradeDBManager");
    		Map result = this.getUpgradeMap();
    		reply.writeNoException();
    		reply.writeMap(result);
    		return true;
    	}
	}
		// Unmatched codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
