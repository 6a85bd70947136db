/*
 * Receives Binder transactions under the descriptor com.drarivik.transfer.service.IKDiscovery and
 * dispatches codes 1 to 6 to the abstract IDiscoveryService methods that subclasses such as
 * DiscoveryBinder implement. Each handled code checks the caller's interface token, runs the
 * method, writes a no-exception marker and then any result. Unknown codes fall back to Binder's
 * own handling.
 */
package com.drarivik.transfer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.transfer.core.bean.LanDeviceInfo;

import java.util.List;

public abstract class DiscoveryStub extends Binder implements IDiscoveryService
{
    public DiscoveryStub() {
        // Registers this object as the local implementation for the descriptor, so a same-process
        // queryLocalInterface with that name can return it directly.
        this.attachInterface(this, "com.drarivik.transfer.service.IKDiscovery");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result = true;

        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.drarivik.transfer.service.IKDiscovery");
                break;

            // Code 1 runs the foreground start (startFgDiscovery) and code 2 the background one
            // (startDiscovery).
            case 1: // startDiscovery
                data.enforceInterface("com.drarivik.transfer.service.IKDiscovery");
                startFgDiscovery();
                reply.writeNoException();
                break;

            case 2: // startBackgroundDiscovery
                data.enforceInterface("com.drarivik.transfer.service.IKDiscovery");
                startDiscovery();
                reply.writeNoException();
                break;

            case 3: // stopDiscovery
                data.enforceInterface("com.drarivik.transfer.service.IKDiscovery");
                stopDiscovery();
                reply.writeNoException();
                break;

            case 4: { // isBroadcasting
                data.enforceInterface("com.drarivik.transfer.service.IKDiscovery");
                boolean broadcasting = this.isBroadcasting();
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false.
                reply.writeInt(broadcasting ? 1 : 0);
            } break;

            case 5: { // getDeviceList
                data.enforceInterface("com.drarivik.transfer.service.IKDiscovery");
                List<LanDeviceInfo> _result = this.getDeviceList();
                reply.writeNoException();
                reply.writeTypedList(_result);
            } break;

            case 6: { // getDeviceByIdentity
                data.enforceInterface("com.drarivik.transfer.service.IKDiscovery");
                LanDeviceInfo _result = this.getDevice(data.readString());
                reply.writeNoException();
                // A leading int marks presence: 1 followed by the parcelled device, or 0 alone
                // when no listed device has that identity; writeToParcel gets flag 1, Parcelable's
                // return-value flag.
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
            } break;

            default:
                result = super.onTransact(code, data, reply, flags);
                break;
        }

        return result;
    }
}
