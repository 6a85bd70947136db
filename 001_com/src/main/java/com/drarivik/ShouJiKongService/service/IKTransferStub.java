package com.drarivik.ShouJiKongService.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side binder for IKTransfer. Each case checks the descriptor, calls the method, then
 * writes the no-exception marker before any result.
 */
public abstract class IKTransferStub extends Binder implements IKTransfer {

    /**
     * Wire-protocol codes. Their order differs from the declaration order in IKTransfer, so match
     * them by name, not position.
     */
    private static final int TRANSACTION_startTransfer = 1;
    private static final int TRANSACTION_start4 = 2;
    private static final int TRANSACTION_pause = 3;
    private static final int TRANSACTION_resume = 4;
    private static final int TRANSACTION_cancel = 5;
    private static final int TRANSACTION_isRunning = 6;
    private static final int TRANSACTION_isPaused = 7;
    private static final int TRANSACTION_clearQueue = 8;
    private static final int TRANSACTION_release = 9;
    private static final int TRANSACTION_getCurrentPath = 10;
    private static final int TRANSACTION_getDeviceName = 11;
    private static final int TRANSACTION_getTaskId = 12;
    private static final int TRANSACTION_getTotalBytes = 13;
    private static final int TRANSACTION_getProgress = 14;
    private static final int TRANSACTION_getSpeed = 15;
    private static final int TRANSACTION_getState = 16;
    private static final int TRANSACTION_getTransferredBytes = 17;
    private static final int TRANSACTION_getRemainingBytes = 18;
    private static final int TRANSACTION_hasError = 19;

    public IKTransferStub()
    {
        attachInterface(this, "com.drarivik.ShouJiKongService.service.IKTransfer");
    }
    
    public IBinder asBinder()
    {
        return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        boolean result = true;
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.drarivik.ShouJiKongService.service.IKTransfer");
                break;
            case TRANSACTION_startTransfer:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                // Arguments are read in the order info, ip, url; the caller must write them in
                // that same order.
                boolean _result0 = startTransfer(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result0 ? 1 : 0);
                break;
            case TRANSACTION_start4:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                start4();
                reply.writeNoException();
                break;
            case TRANSACTION_pause:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                pause();
                reply.writeNoException();
                break;
            case TRANSACTION_resume:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                resume();
                reply.writeNoException();
                break;
            case TRANSACTION_cancel:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                cancel();
                reply.writeNoException();
                break;
            case TRANSACTION_isRunning:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                boolean _result5 = isRunning();
                reply.writeNoException();
                // Booleans travel as int 1 or 0, after the no-exception marker.
                reply.writeInt(_result5 ? 1 : 0);
                break;
            case TRANSACTION_isPaused:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                boolean _result6 = isPaused();
                reply.writeNoException();
                reply.writeInt(_result6 ? 1 : 0);
                break;
            case TRANSACTION_clearQueue:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                clearQueue();
                reply.writeNoException();
                break;
            case TRANSACTION_release:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                release();
                reply.writeNoException();
                break;
            case TRANSACTION_getCurrentPath:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                String _result10 = getCurrentPath();
                reply.writeNoException();
                // String results may be null; writeString carries null as its own value.
                reply.writeString(_result10);
                break;
            case TRANSACTION_getDeviceName:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                String _result11 = getDeviceName();
                reply.writeNoException();
                reply.writeString(_result11);
                break;
            case TRANSACTION_getTaskId:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                String _result12 = getTaskId();
                reply.writeNoException();
                reply.writeString(_result12);
                break;
            case TRANSACTION_getTotalBytes:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                long _result13 = getTotalBytes();
                reply.writeNoException();
                // Long results use writeLong. Callers must read them with readLong, or the rest of
                // the reply is read out of step.
                reply.writeLong(_result13);
                break;
            case TRANSACTION_getProgress:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                int _result14 = getProgress();
                reply.writeNoException();
                // Int results use writeInt. The int and long readers are not interchangeable.
                reply.writeInt(_result14);
                break;
            case TRANSACTION_getSpeed:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                int _result15 = getSpeed();
                reply.writeNoException();
                reply.writeInt(_result15);
                break;
            case TRANSACTION_getState:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                int _result16 = getState();
                reply.writeNoException();
                reply.writeInt(_result16);
                break;
            case TRANSACTION_getTransferredBytes:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                long _result17 = getTransferredBytes();
                reply.writeNoException();
                reply.writeLong(_result17);
                break;
            case TRANSACTION_getRemainingBytes:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                long _result18 = getRemainingBytes();
                reply.writeNoException();
                reply.writeLong(_result18);
                break;
            case TRANSACTION_hasError:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                boolean _result19 = hasError();
                reply.writeNoException();
                reply.writeInt(_result19 ? 1 : 0);
                break;
            // Unknown codes fall through to Binder's default handling.
            default:
                result = super.onTransact(code, data, reply, flags);
        }
        return result;
    }
    
}
