package com.drarivik.ShouJiKongService.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side binder for IKMQ. The descriptor here must equal the caller's, or enforceInterface
 * throws.
 */
public abstract class IKMQStub extends Binder implements IKMQ {

    private static final int TRANSACTION_handleMessage = 1;

    public IKMQStub()
    {
        attachInterface(this, "com.drarivik.ShouJiKongService.service.IKMQ");
    }
    
    public IBinder asBinder()
    {
        return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        boolean result = true;
        
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.drarivik.ShouJiKongService.service.IKMQ");
                break;
            // The reply holds only the no-exception marker.
            case TRANSACTION_handleMessage:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKMQ");
                handleMessage();
                reply.writeNoException();
                break;
            default:
                result = super.onTransact(code, data, reply, flags);
        }
        
        return result;
	}
    
}
