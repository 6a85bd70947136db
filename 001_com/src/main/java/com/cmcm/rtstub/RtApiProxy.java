/*
 * Client-side marshalling for RtApi. Each method writes the interface token and its arguments into
 * a pooled Parcel, sends a synchronous transaction over the binder, rethrows any remote exception
 * through readException, and then reads the result. Transaction codes 1 to 6 and the argument
 * order must match RtApiStub.onTransact exactly, or the far side reads the wrong fields. Both
 * parcels are recycled in finally blocks, so they return to the pool even when a call throws.
 */
package com.cmcm.rtstub;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class RtApiProxy implements RtApi {
    /**
     * Remote object that every transaction is sent to; asBinder also returns it.
     */
    private IBinder binder;

    RtApiProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public int getVersion() throws RemoteException {
        int i = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
            // Flags 0 make this a blocking two-way call, so the reply is filled in when transact
            // returns.
            binder.transact(1, data, reply, 0);
            // readException must run before any result is read, because the stub writes the
            // no-exception marker ahead of the value.
            reply.readException();
            i = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return i;
    }

    @Override
    public boolean isPackageProtected(String packageName) throws RemoteException {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
            data.writeString(packageName);
            binder.transact(2, data, reply, 0);
            reply.readException();
            // Booleans travel as ints, and any non-zero value counts as true.
            int i = reply.readInt();
            bool = i != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return bool;
    }

    @Override
    public void setLevel(int level) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
            data.writeInt(level);
            binder.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setAppEnabled(ComponentName componentName, boolean bool) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
            // A leading int says whether a ComponentName follows: 1 then the parcelled name, or 0
            // for null; the stub reads the same flag.
            if (componentName != null) {
                data.writeInt(1);
                componentName.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // The enabled flag is written after the component, so the stub reads it second.
            data.writeInt((bool) ? 1 : 0);
            binder.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isEnabled() throws RemoteException {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
            binder.transact(5, data, reply, 0);
            reply.readException();
            int i = reply.readInt();
            bool = i != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return bool;
    }

    @Override
    public List<RTRunningAppProcessInfo> getRunningProcesses() throws RemoteException {
        List<RTRunningAppProcessInfo> processes = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cmcm.rtstub.ICMRTApi");
            binder.transact(6, data, reply, 0);
            reply.readException();
            // Builds a new list from the typed entries in the reply; a null list written by the
            // stub comes back as null.
            processes = reply.createTypedArrayList(RTRunningAppProcessInfo.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return processes;
    }
}
