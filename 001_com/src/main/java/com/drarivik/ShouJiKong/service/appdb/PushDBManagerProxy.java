/*
 * Forwards each PushRecordDbManager call across a binder to a PushDBManagerStub in another
 * process. Every method follows one pattern: obtain request and reply parcels, write the interface
 * token and then the arguments in a fixed order, and transact with the stub's matching code. It
 * then rethrows any remote exception through readException, decodes the reply, and recycles both
 * parcels in finally. The order in which arguments are written must mirror the order in which
 * PushDBManagerStub.onTransact reads them, or the stub decodes the wrong fields.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.push.CPushRecordBean;

import java.util.List;

class PushDBManagerProxy implements PushRecordDbManager {
    /**
     * Binder passed to asInterface when the stub lives in another process; every call on this
     * proxy goes through it.
     */
    private IBinder remote;

    PushDBManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public List<CPushRecordBean> listRecordsFor(String filterId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<CPushRecordBean> _result;
        try {
            // The token must equal the descriptor the stub checks with enforceInterface, or the
            // receiving side rejects the call.
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
            data.writeString(filterId);
            // Flags of 0 make this a blocking two-way call, so the method waits until the stub has
            // written the reply.
            remote.transact(PushDBManagerStub.TRANSACTION_listRecordsFor, data, reply, 0);
            // Rethrows an exception that the remote side recorded in the reply. This must come
            // before reading the result, because it consumes the reply header.
            reply.readException();
            // Rebuilds the list from the reply; if the stub wrote a null list, the result is null
            // rather than empty.
            _result = reply.createTypedArrayList(CPushRecordBean.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<CPushRecordBean> listRecords() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<CPushRecordBean> _result;
        try {
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
            remote.transact(PushDBManagerStub.TRANSACTION_listRecords, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(CPushRecordBean.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<CPushRecordBean> listRecordsByType(int type, String filterId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<CPushRecordBean> _result;
        try {
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
            data.writeInt(type);
            data.writeString(filterId);
            remote.transact(PushDBManagerStub.TRANSACTION_listRecordsByType, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(CPushRecordBean.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void addRecord(CPushRecordBean record) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
            // A leading 1 or 0 flag tells the stub whether a record follows, so a null record
            // arrives as null instead of failing in writeToParcel.
            if ((record != null)) {
                data.writeInt(1);
                record.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(PushDBManagerStub.TRANSACTION_addRecord, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void saveRecord(String nameId, CPushRecordBean record, int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
            data.writeString(nameId);
            if ((record != null)) {
                data.writeInt(1);
                record.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Written after the record so that it lands where the stub reads its third argument.
            data.writeInt(type);
            remote.transact(PushDBManagerStub.TRANSACTION_saveRecord, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void clearRecords() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
            remote.transact(PushDBManagerStub.TRANSACTION_clearRecords, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeRecords(int type, String nameId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
            data.writeInt(type);
            data.writeString(nameId);
            remote.transact(PushDBManagerStub.TRANSACTION_removeRecords, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
