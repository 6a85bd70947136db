/*
 * Server-side half of RtApi. A subclass implements the six methods, and onTransact unpacks each
 * incoming Parcel by code, checks the interface token, calls the method and writes the reply.
 * asInterface is the entry point for callers that hold an IBinder: it returns the local object
 * when one is registered under the descriptor and an RtApiProxy otherwise.
 */
package com.cmcm.rtstub;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class RtApiStub extends Binder implements RtApi {

    /**
     * Returns null for a null binder. A local RtApi found under the descriptor is used directly,
     * and anything else is wrapped in a new proxy.
     */
    public static RtApi asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.cmcm.rtstub.ICMRTApi");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof RtApi)) {
            return new RtApiProxy(iBinder);
        }
        return (RtApi) queryLocalInterface;
    }

    @Override
    public boolean onTransact(int code, Parcel data,
                              Parcel reply, int flags) throws RemoteException {
        boolean bool;
        switch (code) {
            case 1: {
                // enforceInterface throws SecurityException when the caller's token differs, so
                // calls with the wrong descriptor never reach the implementation.
                data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
                int version = getVersion();
                // writeNoException comes before the result because the proxy's readException reads
                // that marker first.
                reply.writeNoException();
                reply.writeInt(version);
                break;
            }
            case 2: {
                data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
                bool = isPackageProtected(data.readString());
                reply.writeNoException();
                reply.writeInt((bool) ? 1 : 0);
                break;
            }
            case 3: {
                data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
                setLevel(data.readInt());
                reply.writeNoException();
                break;
            }
            case 4: {
                data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
                // Mirrors the proxy's layout: a presence int, the optional ComponentName, then the
                // enabled flag as 0 or 1.
                ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                bool = data.readInt() != 0;
                setAppEnabled(componentName, bool);
                reply.writeNoException();
                break;
            }
            case 5: {
                data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
                bool = isEnabled();
                reply.writeNoException();
                reply.writeInt((bool) ? 1 : 0);
                break;
            }
            case 6: {
                data.enforceInterface("com.cmcm.rtstub.ICMRTApi");
                List<RTRunningAppProcessInfo> list = getRunningProcesses();
                reply.writeNoException();
                // writeTypedList accepts a null list, and the proxy reads it back as null.
                reply.writeTypedList(list);
                break;
            }
            // INTERFACE_TRANSACTION: reply with the interface descriptor
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString("com.cmcm.rtstub.ICMRTApi");
                break;
            }
            default:
                // Codes not listed here fall back to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
        return true;
    }
}
