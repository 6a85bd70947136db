/*
 * Receives binder calls for the transfer service and routes each known transaction code to one
 * ITransferService method, which a concrete subclass implements. Each method case in onTransact
 * follows the same order: check the interface token in the incoming parcel, call the method with
 * any arguments read from that parcel, write the no-exception header, then write the result. A
 * calling proxy must mirror that order exactly: it writes the token and then the arguments, and it
 * reads the header before the value. The constants at the bottom of the class tie each case to its
 * method.
 */
package com.drarivik.transfer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub TRANSFER SERVICE
 */
public abstract class TransferStub extends Binder implements ITransferService {

    /**
     * Construct the stub at attach it to the interface.
     */
    public TransferStub() {
        // The descriptor registered here must be the same string that every case checks with
        // enforceInterface and that INTERFACE_TRANSACTION returns, and a proxy must write it as
        // its token. Attaching also lets queryLocalInterface hand this object straight to callers
        // in the same process.
        attachInterface(this, "com.drarivik.transfer.service.IKTransfer");
    }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so the object handed to clients is this instance.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each handled case returns true to signal that the call was served; codes not matched
        // here fall through to the default handling after the switch.
        switch (code) {
            // Answers a descriptor query without enforceInterface, because the caller is asking
            // which interface this is rather than calling a method.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.drarivik.transfer.service.IKTransfer");
                return true;

            case GET_CURRENT_INDEX_TRANSACTION:
                // enforceInterface throws SecurityException when the caller's token does not
                // match, so the getter is never reached for a parcel meant for another interface.
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                int currentIndex = getCurrentIndex();
                // The header goes before the value so that the proxy's readException succeeds
                // before it reads the int; if getCurrentIndex throws, neither the header nor the
                // value is written.
                reply.writeNoException();
                reply.writeInt(currentIndex);
                return true;
            case GET_FILE_DONE_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                int fileDone = getFileDone();
                reply.writeNoException();
                reply.writeInt(fileDone);
                return true;
            case GET_NUM_OF_DONE_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                int numOfDone = getNumOfDone();
                reply.writeNoException();
                reply.writeInt(numOfDone);
                return true;
            // Serves getTransferredBytes; it goes out as a 64-bit long, as do the min time, speed
            // and start time below.
            case GET_TRANSFERRED_BYTES_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                long transferredBytes = getTransferredBytes();
                reply.writeNoException();
                reply.writeLong(transferredBytes);
                return true;

            case GET_MIN_TIME_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                long minTime = getMinTime();
                reply.writeNoException();
                reply.writeLong(minTime);
                return true;
            case GET_SPEED_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                long speed = getSpeed();
                reply.writeNoException();
                reply.writeLong(speed);
                return true;
            case GET_START_TIME_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                long startTime = getStartTime();
                reply.writeNoException();
                reply.writeLong(startTime);
                return true;
            // A null IP is written as a null string and comes back from the proxy's readString as
            // null, so callers of these three string getters must handle null.
            case GET_SERVER_IP_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                String ip = getServerIp();
                reply.writeNoException();
                reply.writeString(ip);
                return true;
            case GET_SERVER_NAME_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                String name = getServerName();
                reply.writeNoException();
                reply.writeString(name);
                return true;
            case GET_RECEIVE_DIR_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                String dir = getReceiveDir();
                reply.writeNoException();
                reply.writeString(dir);
                return true;
            case IS_CONNECTED_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                boolean connected = isConnected();
                reply.writeNoException();
                // Booleans travel as an int, 1 for true and 0 for false; for example, connected
                // true writes 1. The proxy must read an int and compare it with 0.
                reply.writeInt(connected ? 1 : 0);
                return true;
            case IS_READY_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                boolean ready = isReady();
                reply.writeNoException();
                reply.writeInt(ready ? 1 : 0);
                return true;
            case IS_FINISHED_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                boolean finished = isFinished();
                reply.writeNoException();
                reply.writeInt(finished ? 1 : 0);
                return true;
            // Commands with no result write only the header, so the proxy reads the exception
            // header and nothing more.
            case SAVE_DONE_HISTORY_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                saveDoneHistory();
                reply.writeNoException();
                return true;
            case CANCEL_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                cancel();
                reply.writeNoException();
                return true;                
            case PAUSE_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                pause();
                reply.writeNoException();
                return true;
            case RESUME_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                resume();
                reply.writeNoException();
                return true;
            case SAVE_HISTORY_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                saveHistory();
                reply.writeNoException();
                return true;
            // Braces scope this case's locals. Arguments are read as serverName, serverIp, receiveDir,
            // which must match the order the caller wrote them.
            case START_TRANSFER_TRANSACTION: {
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                // If the caller wrote null for any argument, readString returns null and that null
                // is passed to startTransfer as is.
                String serverName = data.readString();
                String serverIp = data.readString();
                String receiveDir = data.readString();
                boolean started = startTransfer(serverName, serverIp, receiveDir);
                reply.writeNoException();
                // Follows the same 1/0 convention as the flags, so 1 tells the caller that
                // startTransfer returned true.
                reply.writeInt(started ? 1 : 0);
                return true;
            }
            // RETRY_TRANSACTION dispatches to retry.
            case RETRY_TRANSACTION: {
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                // retry takes no arguments and returns nothing, so only the token is checked and
                // only the header is written.
                retry();
                reply.writeNoException();
                return true;
            }
        }
        // Codes this switch does not handle go to Binder.onTransact, which serves the system codes
        // it knows and returns false for any other code.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Declared out of numeric order, but each offset 0 through 19 is used exactly once, e.g.
     * START_TRANSFER is +0 and GET_START_TIME is +19. The values are the wire contract, so changing any
     * breaks callers built against them.
     */
    static final int SAVE_HISTORY_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int START_TRANSFER_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
    static final int IS_CONNECTED_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int GET_SERVER_IP_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int GET_SERVER_NAME_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int IS_READY_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int IS_FINISHED_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int GET_FILE_DONE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int GET_NUM_OF_DONE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int GET_TRANSFERRED_BYTES_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int GET_MIN_TIME_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int GET_SPEED_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int GET_RECEIVE_DIR_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int GET_START_TIME_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int SAVE_DONE_HISTORY_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int CANCEL_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 3;    
    static final int RETRY_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int PAUSE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int RESUME_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 8;
    /**
     * The offsets do not follow the interface's declaration order: getCurrentIndex is declared
     * first but is +15. Proxies must use these constants, not the position of a method.
     */
    static final int GET_CURRENT_INDEX_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 15;
}
