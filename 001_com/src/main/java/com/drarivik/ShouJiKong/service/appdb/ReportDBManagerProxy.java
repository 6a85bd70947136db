/*
 * Sends IReportDBManager calls over a binder to a ReportDBManagerStub in another process. Each
 * method writes the interface token and its arguments in the order the stub reads them, then makes
 * a blocking transact with the matching code. It rethrows any remote exception, decodes the reply,
 * and recycles both parcels in finally.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;

class ReportDBManagerProxy implements IReportDBManager {
    /**
     * Remote end of the connection; asBinder returns it so that the proxy can be handed on as a
     * binder.
     */
    private IBinder remote;
    ReportDBManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void saveAppBean(String nameId, CListAppBean appBean, int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IReportDBManager");
            data.writeString(nameId);
            // The 1 or 0 flag lets a null appBean cross as null; the stub reads this flag before
            // the bean.
            if ((appBean != null)) {
                data.writeInt(1);
                appBean.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeInt(type);
            remote.transact(ReportDBManagerStub.TRANSACTION_saveAppBean, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public List<CListAppBean> queryAppBeans(String pkgName, List<CListAppBean> childBeans, int dbIndex) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<CListAppBean> _result;
        try {
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IReportDBManager");
            data.writeString(pkgName);
            // childBeans is sent as a typed list with its length first; a null list is sent as
            // null and arrives as null at the stub.
            data.writeTypedList(childBeans);
            data.writeInt(dbIndex);
            remote.transact(ReportDBManagerStub.TRANSACTION_queryAppBeans, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(CListAppBean.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public CListAppBean getAppBean(String pkgName, int version, int dbIndex) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        CListAppBean _result;
        try {
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IReportDBManager");
            data.writeString(pkgName);
            data.writeInt(version);
            data.writeInt(dbIndex);
            remote.transact(ReportDBManagerStub.TRANSACTION_getAppBean, data, reply, 0);
            reply.readException();
            // The stub writes 0 when getAppBean found nothing, so a missing bean comes back as
            // null here instead of being parsed from absent bytes.
            if ((0 != reply.readInt())) {
                _result = CListAppBean.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

}
