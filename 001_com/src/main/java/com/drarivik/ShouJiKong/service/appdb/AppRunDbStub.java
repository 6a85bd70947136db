/*
 * Server-side half of the app run statistics Binder link. A concrete subclass supplies the data
 * methods, and onTransact unpacks each incoming call by code, invokes the matching method and
 * writes its result. The constructor registers this object under the interface descriptor. That
 * lets asInterface hand same-process callers the object itself and wrap remote binders in
 * AppRunDbProxy.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat;

import java.util.List;
import java.util.Map;

/**
 * Binder stub for the app run db manager service.
 * 
 */
public abstract class AppRunDbStub extends Binder implements AppRunStatDb {
	/**
	 * construct
	 */
	public AppRunDbStub() {
		// bind the interface string.
		this.attachInterface(this, "com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
	}
	
	/**
	 * match the stub locally or as a proxy?
	 */
	public static AppRunStatDb asInterface(IBinder obj)
	{
		// A null binder yields null rather than a proxy, so callers must check the result.
		if (obj == null)
			return null;
		IInterface in = obj.queryLocalInterface("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
		// queryLocalInterface finds the object only when it was attached in this process; calls
		// then go straight to it without parceling.
		if (in != null && in instanceof AppRunStatDb)
			return (AppRunStatDb)in;
		return new AppRunDbProxy(obj);
	}
	
	@Override
	public IBinder asBinder() {
		// context of a binder object
		return this;
	}
	
	/**
	 * binder transact: handle each transact by matching specific transact code.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
	    switch (code) {
	    	// Answers the framework's descriptor query with the same string the proxy writes as
	    	// its token.
	    	case INTERFACE_TRANSACTION:
	    		reply.writeString("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
	    		return true;
	    	case 2:
	    	{
	    		// Throws SecurityException if the caller's token differs, before any argument is
	    		// read.
	    		data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
	    		Map result = this.getAppStatMap();
	    		// Written before the result because the proxy's readException reads this header
	    		// first.
	    		reply.writeNoException();
	    		reply.writeMap(result);
	    		return true;
	    	}
			case 1:
			{
				data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
				int runTimes = data.readInt();
				List result = this.queryAppStatsByRunTimes(runTimes);
				reply.writeNoException();
				reply.writeList(result);
				return true;
			}
			case 3:
			{
				data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
				List result = this.queryLimitedAppStats();
				reply.writeNoException();
				reply.writeList(result);
				return true;
		    }
			case 4: {
				data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
				// Mirrors the proxy's null flag: 0 means no stat was sent, and null is passed on
				// to insertAppStat.
				CAppStat stat = (0 != data.readInt()) ? CAppStat.CREATOR.createFromParcel(data) : null;
				this.insertAppStat(stat);
				reply.writeNoException();
				return true;
			}
			case 5: {
				data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager");
				this.deleteAllAppStats();
				reply.writeNoException();
				return true;
		    }
	    }
		// Codes not matched above go to the base Binder, which handles its own system codes.
		return super.onTransact(code, data, reply, flags);
	}
}
