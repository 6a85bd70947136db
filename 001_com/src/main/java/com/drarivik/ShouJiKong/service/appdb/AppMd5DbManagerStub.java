/*
 * Server side of AppMd5DbManager, left abstract so that a subclass provides the four operations.
 * The constructor registers the instance under DESCRIPTOR. asInterface returns that local object
 * when the binder belongs to this process and otherwise wraps the binder in AppMd5DbManagerProxy.
 * onTransact dispatches on the transaction code, enforces the interface token, reads the arguments
 * in the proxy's write order, invokes the subclass and writes the status plus any result.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;
import java.util.Map;

public abstract class AppMd5DbManagerStub extends Binder implements AppMd5DbManager {
    static final String DESCRIPTOR = "com.drarivik.ShouJiKong.service.dbms.IAppMD5DBManager";
    /**
     * The four codes follow FIRST_CALL_TRANSACTION in declaration order. They must stay the same
     * in the proxy, which reads these same constants.
     */
    static final int TRANSACTION_saveListApp = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_saveListApps = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_queryListApp = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getMd5Map = (IBinder.FIRST_CALL_TRANSACTION + 3);

    public AppMd5DbManagerStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. A binder from the same process yields the stub itself, so
     * calls skip parceling.
     */
    public static AppMd5DbManager asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof AppMd5DbManager))) {
            return ((AppMd5DbManager)iin);
        }
        return new AppMd5DbManagerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers the standard descriptor query so the framework can learn which interface
            // this binder implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_saveListApp: {
                data.enforceInterface(DESCRIPTOR);
                String md5 = data.readString();
                CListAppBean _arg1;
                if (0 != data.readInt()) {
                    _arg1 = CListAppBean.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                int pValue = data.readInt();
                saveListApp(md5, _arg1, pValue);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_saveListApps: {
                data.enforceInterface(DESCRIPTOR);
                String md5 = data.readString();
                // A null list sent by the proxy arrives here as null rather than as an empty list.
                List<CListAppBean> _arg1 = data.createTypedArrayList(CListAppBean.CREATOR);
                int pValue = data.readInt();
                saveListApps(md5, _arg1, pValue);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryListApp: {
                data.enforceInterface(DESCRIPTOR);
                String pKey = data.readString();
                String md5 = data.readString();
                int pValue = data.readInt();
                CListAppBean _result = queryListApp(pKey, md5, pValue);
                reply.writeNoException();
                // Writes a presence flag before the bean so the proxy knows whether to rebuild
                // one. PARCELABLE_WRITE_RETURN_VALUE marks the bean as a return value.
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply,
                                                  Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getMd5Map: {
                data.enforceInterface(DESCRIPTOR);
                Map result = getMd5Map();
                reply.writeNoException();
                reply.writeMap(result);
                return true;
            }
        }
        // Any code not handled above falls through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
