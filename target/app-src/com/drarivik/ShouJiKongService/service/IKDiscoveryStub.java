package com.drarivik.ShouJiKongService.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;

import java.util.List;

/**
 * Server-side binder; subclasses implement IKDiscovery. The descriptor string and codes must match
 * the caller exactly.
 */
public abstract class IKDiscoveryStub extends Binder implements IKDiscovery {

    /**
     * These codes form the wire protocol; renumbering breaks existing callers.
     */
    private static final int TRANSACTION_startDiscovery = 1;
    private static final int TRANSACTION_stopDiscovery = 2;
    private static final int TRANSACTION_getDeviceList = 3;
    private static final int TRANSACTION_getDevice = 4;

    public IKDiscoveryStub()
    {
        attachInterface(this, "com.drarivik.ShouJiKongService.service.IKDiscovery");
    }
    public IBinder asBinder()
    {
        return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        boolean result = true;
        LanDeviceInfo _arg0;
        
        switch (code) {
            // Answers with the descriptor so callers can confirm which interface they reached.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.drarivik.ShouJiKongService.service.IKDiscovery");
                break;
            case TRANSACTION_startDiscovery:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKDiscovery");
                startDiscovery();
                reply.writeNoException();
                break;
            case TRANSACTION_stopDiscovery:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKDiscovery");
                stopDiscovery();
                reply.writeNoException();
                break;
            case TRANSACTION_getDeviceList:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKDiscovery");
                List<LanDeviceInfo> _result1 = getDeviceList();
                reply.writeNoException();
                reply.writeTypedList(_result1);
                break;
            case TRANSACTION_getDevice:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKDiscovery");
                _arg0 = getDevice(data.readString());
                reply.writeNoException();
                // A missing device is sent as 0. A found device is sent as 1 followed by its
                // parcel, so the reader must check the flag first.
                if (_arg0 != null) {
                    reply.writeInt(1);
                    _arg0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                break;
            default:
                // Unknown codes fall through to Binder's default handling.
                result = super.onTransact(code, data, reply, flags);
        }
        
        return result;
    }
    
}
