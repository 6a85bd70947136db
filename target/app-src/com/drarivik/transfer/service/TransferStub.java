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
        // Every enforceInterface below checks this descriptor; callers must write the same token.
        attachInterface(this, "com.drarivik.transfer.service.IKTransfer");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Descriptor queries are answered without enforceInterface, as the binder protocol
            // expects.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.drarivik.transfer.service.IKTransfer");
                return true;

            case GET_COUNT_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                int count = getCount();
                reply.writeNoException();
                reply.writeInt(count);
                return true;
            case GET_PROGRESS_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                int progress = getProgress();
                reply.writeNoException();
                reply.writeInt(progress);
                return true;
            case GET_SPEED_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                int speed = getSpeed();
                reply.writeNoException();
                reply.writeInt(speed);
                return true;
            // Serves getTotalSize; it goes out as a 64-bit long, as do the byte counts and elapsed
            // time below.
            case GET_TOTAL_LENGTH_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                long total = getTotalSize();
                reply.writeNoException();
                reply.writeLong(total);
                return true;

            case GET_BYTES_SENT_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                long bytesSent = getBytesSent();
                reply.writeNoException();
                reply.writeLong(bytesSent);
                return true;
            case GET_BYTES_RECEIVED_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                long bytesReceived = getBytesReceived();
                reply.writeNoException();
                reply.writeLong(bytesReceived);
                return true;
            case GET_ELAPSED_TIME_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                long elapsedTime = getElapsedTime();
                reply.writeNoException();
                reply.writeLong(elapsedTime);
                return true;
            case GET_LOCAL_NAME_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                String localName = getLocalName();
                reply.writeNoException();
                reply.writeString(localName);
                return true;
            case GET_REMOTE_NAME_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                String remoteName = getRemoteName();
                reply.writeNoException();
                reply.writeString(remoteName);
                return true;
            case GET_STATUS_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                String status = getStatus();
                reply.writeNoException();
                reply.writeString(status);
                return true;
            // Booleans are sent as 1 for true and 0 for false.
            case IS_CONNECTED_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                boolean connected = isConnected();
                reply.writeNoException();
                reply.writeInt(connected ? 1 : 0);
                return true;
            case IS_RUNNING_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                boolean running = isRunning();
                reply.writeNoException();
                reply.writeInt(running ? 1 : 0);
                return true;
            case IS_FINISHED_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                boolean finished = isFinished();
                reply.writeNoException();
                reply.writeInt(finished ? 1 : 0);
                return true;
            case RESET_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                reset();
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
            case CLEAR_TRANSACTION:
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                clearTasks();
                reply.writeNoException();
                return true;
            // Braces scope this case's locals. Arguments are read as ip, identity, lanName, which
            // must match the order the caller wrote them.
            case CONNECT_TRANSACTION: {
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                String ip = data.readString();
                String identity = data.readString();
                String lanName = data.readString();
                boolean happy = connect(ip, identity, lanName);
                reply.writeNoException();
                reply.writeInt(happy ? 1 : 0);
                return true;
            }
            // BEGIN_TRANSACTION dispatches to start2.
            case BEGIN_TRANSACTION: {
                data.enforceInterface("com.drarivik.transfer.service.IKTransfer");
                start2();
                reply.writeNoException();
                return true;
            }
        }
        // Codes not listed above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Declared out of numeric order, but each offset 0 through 19 is used exactly once, e.g.
     * CONNECT is +0 and GET_ELAPSED_TIME is +19. The values are the wire contract, so changing any
     * breaks callers built against them.
     */
    static final int CLEAR_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int CONNECT_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
    static final int IS_CONNECTED_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int GET_LOCAL_NAME_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int GET_REMOTE_NAME_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int IS_RUNNING_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int IS_FINISHED_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int GET_PROGRESS_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int GET_SPEED_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int GET_TOTAL_LENGTH_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int GET_BYTES_SENT_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int GET_BYTES_RECEIVED_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int GET_STATUS_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int GET_ELAPSED_TIME_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int RESET_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int CANCEL_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 3;    
    static final int BEGIN_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int PAUSE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int RESUME_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int GET_COUNT_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 15;
}
