/*
 * Server side of the AppActionDbManager binder interface, left abstract so that a subclass
 * supplies recordAppAction and getAppActionMap. The constructor attaches the instance under
 * DESCRIPTOR, so asInterface can hand the object itself to callers in the same process and wrap
 * any other binder in AppActionDbManagerProxy. onTransact checks the interface token, unpacks the
 * arguments in the order the proxy wrote them, calls the subclass method and writes the outcome
 * into the reply.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppAction;

import java.util.Map;

public abstract class AppActionDbManagerStub extends Binder implements AppActionDbManager {
    static final String DESCRIPTOR = "com.drarivik.ShouJiKong.service.dbms.IAppActionDBManager";
    /**
     * The codes are offsets from FIRST_CALL_TRANSACTION and the proxy uses these same constants,
     * so both ends must keep the same numbering.
     */
    static final int TRANSACTION_recordAppAction = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getAppActionMap = (IBinder.FIRST_CALL_TRANSACTION + 1);

    public AppActionDbManagerStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static AppActionDbManager asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof AppActionDbManager))) {
            return ((AppActionDbManager)iin);
        }
        return new AppActionDbManagerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_recordAppAction: {
                data.enforceInterface(DESCRIPTOR);
                String pKey = data.readString();
                AppAction _arg1;
                if (0 != data.readInt()) {
                    _arg1 = AppAction.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                int pValue = data.readInt();
                recordAppAction(pKey, _arg1, pValue);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getAppActionMap: {
                data.enforceInterface(DESCRIPTOR);
                Map result = getAppActionMap();
                reply.writeNoException();
                // writeNoException is written first so that the proxy's readException finds the
                // status before the map, which the proxy then reads with readHashMap.
                reply.writeMap(result);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

}
