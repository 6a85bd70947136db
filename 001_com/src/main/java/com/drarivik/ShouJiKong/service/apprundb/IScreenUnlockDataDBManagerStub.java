/*
 * Server side of the screen-unlock Binder interface: a subclass implements the two queries, and
 * this class decodes incoming transactions into calls on them. asInterface returns the object
 * itself to callers in the same process and wraps a remote binder in
 * IScreenUnlockDataDBManagerProxy, so both paths use one interface.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockQuery;

import java.util.Map;

public abstract class IScreenUnlockDataDBManagerStub extends Binder implements
		IScreenUnlockDataDBManager {
	public IScreenUnlockDataDBManagerStub() {
		// Registering under the descriptor is what lets queryLocalInterface in asInterface find
		// this object in-process.
		this.attachInterface(this, "com.drarivik.ShouJiKong.service.dbms.IScreenUnlockDataDBManager");
	}

	public static IScreenUnlockDataDBManager asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface("com.drarivik.ShouJiKong.service.dbms.IScreenUnlockDataDBManager");	
		if (((iin != null) && (iin instanceof IScreenUnlockDataDBManager))) {
			return ((IScreenUnlockDataDBManager) iin);
		}
		return new IScreenUnlockDataDBManagerProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public static final int INTERFACE_TRANSACTION = IBinder.INTERFACE_TRANSACTION;
	/**
	 * These codes must stay in step with the proxy, which sends the same constants.
	 */
	public static final int QUERY_UNLOCKDATA = IBinder.FIRST_CALL_TRANSACTION;
	public static final int QUERY_UNLOCKDETAIL = IBinder.FIRST_CALL_TRANSACTION + 1;

	@SuppressWarnings("rawtypes")
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case QUERY_UNLOCKDATA: {
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IScreenUnlockDataDBManager");
			ScreenUnlockQuery query;

			// Reads the presence flag the proxy wrote; 0 means the caller passed a null query.
			if (data.readInt() != 0) {
				query = ScreenUnlockQuery.CREATOR.createFromParcel(data);
			} else {
				query = null;
			}
			
			Map result = this.queryUnlockData(query);
			// The no-exception marker must come before the map, because the proxy calls
			// readException before readHashMap.
			reply.writeNoException();
			reply.writeMap(result);
			
			return true;
		}
		
		case QUERY_UNLOCKDETAIL: {
			data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IScreenUnlockDataDBManager");
			ScreenUnlockQuery query;
			
			if (data.readInt() != 0) {
				query = ScreenUnlockQuery.CREATOR.createFromParcel(data);
			} else {
				query = null;
			}
			
			Map result = this.queryUnlockDetail(query);
			reply.writeNoException();
			reply.writeMap(result);	
			
			return true;
		}

		case INTERFACE_TRANSACTION:
			reply.writeString("com.drarivik.ShouJiKong.service.dbms.IScreenUnlockDataDBManager");
			return true;
		}
		// Codes not handled above go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
