/*
 * Dispatches IReportDBManager binder transactions to the abstract save, query and get methods that
 * a subclass supplies. asInterface returns the local stub when the caller shares its process and a
 * ReportDBManagerProxy otherwise. Each onTransact case checks the token, reads the arguments in
 * the proxy's write order, and calls the method. It then writes a no-exception marker before any
 * result.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;

public abstract class ReportDBManagerStub extends Binder implements IReportDBManager {

    public ReportDBManagerStub() {
        // Registering under this descriptor is what lets queryLocalInterface find the stub for
        // callers in the same process.
        this.attachInterface(this, "com.drarivik.ShouJiKong.service.dbms.IReportDBManager");
    }

    /**
     * Cast an IBinder object into an com.drarivik.ShouJiKong.service.dbms.IReportDBManager interface,
     * generating a proxy if needed.
     */
    public static IReportDBManager asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.drarivik.ShouJiKong.service.dbms.IReportDBManager");
        // A local match is used as is, so in-process calls run directly without parceling.
        if (((iin != null)&&(iin instanceof IReportDBManager))) {
            return ((IReportDBManager)iin);
        }
        return new ReportDBManagerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.drarivik.ShouJiKong.service.dbms.IReportDBManager");
                return true;
            }
            case TRANSACTION_saveAppBean: {
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IReportDBManager");
                java.lang.String _arg0 = data.readString();
                // Skips reading a bean when the flag is 0, matching a null passed to the proxy.
                CListAppBean _arg1 = null;
                if ((0 != data.readInt())) {
                    _arg1 = CListAppBean.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                int _arg2 = data.readInt();
                this.saveAppBean(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryAppBeans: {
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IReportDBManager");
                java.lang.String _arg0 = data.readString();
                // Rebuilds the caller's childBeans as new objects from the parcel, so changes made
                // to them here are not seen by the caller.
                List<CListAppBean> _arg1 = data.createTypedArrayList(CListAppBean.CREATOR);
                int _arg2 = data.readInt();
                List<CListAppBean> _result = this.queryAppBeans(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_getAppBean: {
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IReportDBManager");
                java.lang.String _arg0 = data.readString();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                CListAppBean _result = this.getAppBean(_arg0, _arg1, _arg2);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which tells the bean's
                    // writeToParcel that it is being written as a return value.
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }

        }
        // Other codes fall back to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * This numbering must match the proxy's, which reads these same constants; saveAppBean takes
     * the first call code.
     */
    static final int TRANSACTION_saveAppBean = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_queryAppBeans = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getAppBean = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
