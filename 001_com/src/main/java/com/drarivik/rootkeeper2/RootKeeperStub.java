/*
 * Server side of the binder interface. A concrete subclass supplies the RootKeeper methods, and
 * the binder framework hands each incoming call to onTransact, which decodes the arguments, runs
 * the matching method and encodes its result. asInterface turns a binder received from elsewhere
 * into a RootKeeper: the local object when one is attached in this process, otherwise a
 * RootKeeperProxy. The transaction codes at the bottom are shared with RootKeeperProxy and must
 * agree on both ends.
 */
package com.drarivik.rootkeeper2;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public abstract class RootKeeperStub extends Binder implements RootKeeper {
    public static com.drarivik.rootkeeper2.RootKeeper asInterface(IBinder obj) {
        // A null binder gives null rather than a proxy wrapping nothing.
        if (obj == null) {
            return null;
        }
        // Non-null only when a local object was attached to this binder under the same descriptor;
        // calls on it then skip parceling entirely.
        IInterface iin = obj.queryLocalInterface("com.drarivik.rt.common.IRootKeeper");
        if (((iin != null)) && (iin instanceof RootKeeper)) {
            return ((com.drarivik.rootkeeper2.RootKeeper) iin);
        }
        // Otherwise calls are marshalled through a proxy over the raw binder.
        return new RootKeeperProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers the framework's descriptor query with the same token the proxy writes.
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString("com.drarivik.rt.common.IRootKeeper");
                return true;
            }

            case TRANSACTION_getState: {
                // enforceInterface throws SecurityException when the caller's token differs, so a
                // mismatched client fails before any argument is read.
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                int result = this.getState();
                // The no-exception marker has to precede the result because the proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_isActive: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                boolean result = this.isActive();
                reply.writeNoException();
                // Booleans are sent as 1 or 0, and the proxy reads any nonzero int as true.
                reply.writeInt(((result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_reset: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                this.reset();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addEntry: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                String _arg0;
                _arg0 = data.readString();
                this.addEntry(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_checkPackage: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                String _arg0;
                _arg0 = data.readString();
                boolean result = this.checkPackage(_arg0);
                reply.writeNoException();
                reply.writeInt(((result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_queryList: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                String _arg0;
                _arg0 = data.readString();
                List<String> _arg1;
                // The implementation fills this fresh empty list. After the int result it is
                // written back, and the proxy copies it into the caller's list.
                _arg1 = new ArrayList<String>();
                int result = this.queryList(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(result);
                reply.writeStringList(_arg1);
                return true;
            }
            case TRANSACTION_getCode: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                String _arg0;
                _arg0 = data.readString();
                int result = this.getCode(_arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_setLongValue: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                String _arg0;
                _arg0 = data.readString();
                long _arg1;
                _arg1 = data.readLong();
                boolean result = this.setLongValue(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_isGranted: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                String _arg0;
                _arg0 = data.readString();
                boolean result = this.isGranted(_arg0);
                reply.writeNoException();
                reply.writeInt(((result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_isBlocked: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                String _arg0;
                _arg0 = data.readString();
                boolean result = this.isBlocked(_arg0);
                reply.writeNoException();
                reply.writeInt(((result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_isTrusted: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                String _arg0;
                _arg0 = data.readString();
                boolean result = this.isTrusted(_arg0);
                reply.writeNoException();
                reply.writeInt(((result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_setComponentEnabled: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                ComponentName _arg0;
                // A zero flag means the proxy sent a null ComponentName, so nothing is parsed and
                // null is passed on.
                if ((0 != data.readInt())) {
                    _arg0 = ComponentName.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                boolean _arg1;
                _arg1 = (0 != data.readInt());
                int _arg2;
                _arg2 = data.readInt();
                this.setComponentEnabled(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_setStringValue: {
                data.enforceInterface("com.drarivik.rt.common.IRootKeeper");
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                boolean result = this.setStringValue(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((result) ? (1) : (0)));
                return true;
            }

        }
        // Codes not matched above go to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Codes count up from FIRST_CALL_TRANSACTION. The proxy sends the number and this switch
     * dispatches on it, so renumbering breaks any proxy and stub that disagree.
     */
    static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_isActive = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_reset = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_addEntry = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_checkPackage = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_queryList = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getCode = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_setLongValue = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_isGranted = (IBinder.FIRST_CALL_TRANSACTION + 8);
    /**
     * isBlocked is 9 and isTrusted is 10, unlike their order in RootKeeper, so the codes do not
     * follow declaration order.
     */
    static final int TRANSACTION_isBlocked = (IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_isTrusted = (IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_setComponentEnabled = (IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_setStringValue = (IBinder.FIRST_CALL_TRANSACTION + 12);
}
