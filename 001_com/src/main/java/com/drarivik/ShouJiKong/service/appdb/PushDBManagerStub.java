/*
 * Receives binder transactions for PushRecordDbManager and dispatches them to the abstract methods
 * that a subclass implements. asInterface returns the stub itself when the binder is local and a
 * PushDBManagerProxy when it is remote, so callers use one interface either way. onTransact checks
 * the interface token, reads the arguments in the order the proxy wrote them, and calls the
 * method. It then writes a no-exception marker and any result. The transaction codes below are
 * shared with the proxy and tie each call to its case.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.push.CPushRecordBean;

import java.util.List;

public abstract class PushDBManagerStub extends Binder implements PushRecordDbManager {
    public PushDBManagerStub() {
        // Registers this object under the descriptor so that queryLocalInterface in asInterface
        // finds it for callers in the same process.
        this.attachInterface(this, "com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
    }

    /**
     * Cast an IBinder object into an com.drarivik.ShouJiKong.service.dbms.IPushDBManager interface,
     * generating a proxy if needed.
     */
    public static PushRecordDbManager asInterface(IBinder obj) {
        // A null binder yields null rather than a proxy.
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
        // Callers in the same process get the stub object directly and skip parceling.
        if (((iin != null) && (iin instanceof PushRecordDbManager))) {
            return ((PushRecordDbManager) iin);
        }
        // Otherwise calls travel through a proxy that writes parcels to obj.
        return new PushDBManagerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the framework's descriptor query without a token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
                return true;
            }
            case TRANSACTION_listRecordsFor: {
                // Rejects the call when the token the proxy wrote differs from this descriptor.
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.util.List<CPushRecordBean> _result = this.listRecordsFor(_arg0);
                // The no-exception marker must precede the result, since the proxy's readException
                // consumes it before decoding the list.
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_listRecords: {
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
                java.util.List<CPushRecordBean> _result = this.listRecords();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_listRecordsByType: {
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
                int _arg0;
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                java.util.List<CPushRecordBean> _result = this.listRecordsByType(_arg0, _arg1);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_addRecord: {
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
                CPushRecordBean _arg0;
                // Mirrors the proxy's flag: 0 means the caller passed null, so no record bytes
                // follow.
                if ((0 != data.readInt())) {
                    _arg0 = CPushRecordBean.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                this.addRecord(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_saveRecord: {
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
                java.lang.String _arg0;
                _arg0 = data.readString();
                CPushRecordBean _arg1;
                if ((0 != data.readInt())) {
                    _arg1 = CPushRecordBean.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                int _arg2;
                _arg2 = data.readInt();
                this.saveRecord(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_clearRecords: {
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
                this.clearRecords();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeRecords: {
                data.enforceInterface("com.drarivik.ShouJiKong.service.dbms.IPushDBManager");
                int _arg0;
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.removeRecords(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled here go to Binder, which handles its own system transactions and
        // otherwise returns false.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Codes start at FIRST_CALL_TRANSACTION and are matched by number. Both proxy and stub read
     * these constants, so renumbering one changes the meaning of calls on both sides together.
     */
    static final int TRANSACTION_listRecordsFor = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_listRecords = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_listRecordsByType = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_addRecord = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_saveRecord = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_clearRecords = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_removeRecords = (IBinder.FIRST_CALL_TRANSACTION + 6);
}
