package com.drarivik.rootkeeper2;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of the binder interface. Every call writes the interface token first, then the
 * arguments in the order RootKeeperStub reads them. It makes a synchronous transact with flags 0
 * and calls readException before reading any result, so a remote exception is rethrown here rather
 * than read as data. Both parcels are recycled in finally and must not be used after return.
 */
class RootKeeperProxy implements RootKeeper {
    RootKeeperProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public int getState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            // Blocks until the remote side replies.
            mRemote.transact(RootKeeperStub.TRANSACTION_getState, _data,
                    _reply, 0);
            _reply.readException();
            int _result;
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isActive() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            mRemote.transact(RootKeeperStub.TRANSACTION_isActive, _data,
                    _reply, 0);
            _reply.readException();
            boolean _result;
            // Any nonzero int counts as true.
            _result = (0 != _reply.readInt());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void reset() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            mRemote.transact(RootKeeperStub.TRANSACTION_reset, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void addEntry(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            // A null name is written as a null string, which the stub reads back as null.
            _data.writeString(packageName);
            mRemote.transact(RootKeeperStub.TRANSACTION_addEntry, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean checkPackage(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            _data.writeString(packageName);
            mRemote.transact(RootKeeperStub.TRANSACTION_checkPackage, _data,
                    _reply, 0);
            _reply.readException();
            boolean _result;
            _result = (0 != _reply.readInt());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int queryList(String listTypeKey, List<String> resultList)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            _data.writeString(listTypeKey);
            mRemote.transact(RootKeeperStub.TRANSACTION_queryList, _data,
                    _reply, 0);
            _reply.readException();
            int _result;
            _result = _reply.readInt();
            // Reads the list after the int, matching the stub's write order; the received entries
            // go into the caller's list.
            _reply.readStringList(resultList);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getCode(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            _data.writeString(packageName);
            mRemote.transact(RootKeeperStub.TRANSACTION_getCode, _data,
                    _reply, 0);
            _reply.readException();
            int _result;
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isGranted(String pkg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            _data.writeString(pkg);
            mRemote.transact(RootKeeperStub.TRANSACTION_isGranted, _data,
                    _reply, 0);
            _reply.readException();
            boolean _result;
            _result = (0 != _reply.readInt());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isTrusted(String pkg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            _data.writeString(pkg);
            mRemote.transact(RootKeeperStub.TRANSACTION_isTrusted, _data,
                    _reply, 0);
            _reply.readException();
            boolean _result;
            _result = (0 != _reply.readInt());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isBlocked(String pkg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            _data.writeString(pkg);
            mRemote.transact(RootKeeperStub.TRANSACTION_isBlocked, _data,
                    _reply, 0);
            _reply.readException();
            boolean _result;
            _result = (0 != _reply.readInt());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setComponentEnabled(ComponentName componentName, boolean enabled, int callerToken)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            // Writes 1 and then the component, or 0 alone for null; the stub branches on this
            // flag.
            if ((componentName != null)) {
                _data.writeInt(1);
                componentName.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeInt(((enabled) ? (1) : (0)));
            // callerToken is passed through unchanged and is not interpreted here.
            _data.writeInt(callerToken);
            mRemote.transact(RootKeeperStub.TRANSACTION_setComponentEnabled,
                    _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    @Override
    public boolean setLongValue(String key, long value) throws RemoteException{
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            _data.writeString(key);
            // The stub reads this field with readLong; changing the type on one side shifts every
            // later field.
            _data.writeLong(value);
            mRemote.transact(RootKeeperStub.TRANSACTION_setLongValue, _data,
                    _reply, 0);
            _reply.readException();
            boolean _result;
            _result = (0 != _reply.readInt());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean setStringValue(String key, String value) throws RemoteException{
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drarivik.rt.common.IRootKeeper");
            _data.writeString(key);
            _data.writeString(value);
            mRemote.transact(RootKeeperStub.TRANSACTION_setStringValue, _data,
                    _reply, 0);
            _reply.readException();
            boolean _result;
            _result = (0 != _reply.readInt());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    private IBinder mRemote;
}
