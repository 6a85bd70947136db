/*
 * Receives calls for the transfer interface across a Binder boundary and routes each one to the
 * matching abstract method, which a subclass implements. For every known code it first checks the
 * interface token in the request, then runs the method, then writes a no-exception header followed
 * by the result, if any. Booleans go back as an int of 1 or 0, progress and counts as ints, time,
 * speed and byte totals as longs, and path, name and address as strings. Codes it does not know
 * are passed to the base Binder handling.
 */
package com.drarivik.ShouJiKongService.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IKTransferStub extends Binder implements IKTransfer {

    /**
     * The nineteen codes, one per method of the transfer interface, run from 1 to 19 without gaps;
     * the sending side must use the same number for each method, since onTransact picks the method
     * only by this value.
     */
    private static final int TRANSACTION_startTransfer = 1;
    private static final int TRANSACTION_retry = 2;
    private static final int TRANSACTION_pause = 3;
    private static final int TRANSACTION_resume = 4;
    private static final int TRANSACTION_cancel = 5;
    private static final int TRANSACTION_isCancelled = 6;
    private static final int TRANSACTION_isFinished = 7;
    private static final int TRANSACTION_saveHistory = 8;
    private static final int TRANSACTION_saveDoneHistory = 9;
    private static final int TRANSACTION_getCurrentPath = 10;
    private static final int TRANSACTION_getDeviceName = 11;
    private static final int TRANSACTION_getServerIp = 12;
    private static final int TRANSACTION_getSpeed = 13;
    private static final int TRANSACTION_getProgress = 14;
    private static final int TRANSACTION_getDoneCount = 15;
    private static final int TRANSACTION_getTotalCount = 16;
    private static final int TRANSACTION_getElapsedTime = 17;
    private static final int TRANSACTION_getTransferredBytes = 18;
    private static final int TRANSACTION_isTransferring = 19;

    /**
     * Registering the descriptor lets a caller in the same process get this object back directly
     * from queryLocalInterface instead of going through a parcel round trip.
     */
    public IKTransferStub()
    {
        attachInterface(this, "com.drarivik.ShouJiKongService.service.IKTransfer");
    }
    
    public IBinder asBinder()
    {
        return this;
    }
    
    /**
     * Returns true for every code handled here; for any other code the result is whatever the base
     * Binder class returns.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        boolean result = true;
        switch (code) {
            // Answers a descriptor query with the string registered in the constructor; this code
            // reads nothing from the request.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.drarivik.ShouJiKongService.service.IKTransfer");
                break;
            case TRANSACTION_startTransfer:
                // enforceInterface throws a SecurityException when the request does not start with
                // this descriptor, so a mismatched caller never reaches startTransfer.
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                // The three strings are read in parameter order, device name, server address, then
                // thumbnail file; the sender must write them in that same order or the values land
                // in the wrong parameters.
                boolean _result0 = startTransfer(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                // The no-exception header must come before the value, because the caller reads the
                // header first; a true result is sent as 1 and false as 0.
                reply.writeInt(_result0 ? 1 : 0);
                break;
            case TRANSACTION_retry:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                // Void methods such as retry send back only the no-exception header.
                retry();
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
            case TRANSACTION_isCancelled:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                boolean _result5 = isCancelled();
                reply.writeNoException();
                reply.writeInt(_result5 ? 1 : 0);
                break;
            case TRANSACTION_isFinished:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                boolean _result6 = isFinished();
                reply.writeNoException();
                reply.writeInt(_result6 ? 1 : 0);
                break;
            case TRANSACTION_saveHistory:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                saveHistory();
                reply.writeNoException();
                break;
            case TRANSACTION_saveDoneHistory:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                saveDoneHistory();
                reply.writeNoException();
                break;
            case TRANSACTION_getCurrentPath:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                String _result10 = getCurrentPath();
                reply.writeNoException();
                // A null path is still written; Parcel.writeString encodes null as a length of -1,
                // so the caller reads null back.
                reply.writeString(_result10);
                break;
            case TRANSACTION_getDeviceName:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                String _result11 = getDeviceName();
                reply.writeNoException();
                reply.writeString(_result11);
                break;
            case TRANSACTION_getServerIp:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                String _result12 = getServerIp();
                reply.writeNoException();
                reply.writeString(_result12);
                break;
            case TRANSACTION_getSpeed:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                // Speed, elapsed time and transferred bytes use writeLong, so values beyond the
                // int range pass intact; the caller must read them with readLong.
                long _result13 = getSpeed();
                reply.writeNoException();
                reply.writeLong(_result13);
                break;
            case TRANSACTION_getProgress:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                int _result14 = getProgress();
                reply.writeNoException();
                reply.writeInt(_result14);
                break;
            case TRANSACTION_getDoneCount:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                int _result15 = getDoneCount();
                reply.writeNoException();
                reply.writeInt(_result15);
                break;
            case TRANSACTION_getTotalCount:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                int _result16 = getTotalCount();
                reply.writeNoException();
                reply.writeInt(_result16);
                break;
            case TRANSACTION_getElapsedTime:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                long _result17 = getElapsedTime();
                reply.writeNoException();
                reply.writeLong(_result17);
                break;
            case TRANSACTION_getTransferredBytes:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                long _result18 = getTransferredBytes();
                reply.writeNoException();
                reply.writeLong(_result18);
                break;
            case TRANSACTION_isTransferring:
                data.enforceInterface("com.drarivik.ShouJiKongService.service.IKTransfer");
                boolean _result19 = isTransferring();
                reply.writeNoException();
                reply.writeInt(_result19 ? 1 : 0);
                break;
            default:
                // Any other code, such as one above 19, falls to the base Binder handling and its
                // return value is passed on.
                result = super.onTransact(code, data, reply, flags);
        }
        return result;
    }
    
}
