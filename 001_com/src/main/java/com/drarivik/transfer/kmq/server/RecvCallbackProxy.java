package com.drarivik.transfer.kmq.server;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;

/**
 * RecvCallback of a listener in another process: each call goes over the binder in the form
 * RecvCallbackStub reads (the beans themselves do not travel).
 */
class RecvCallbackProxy implements RecvCallback {
    private static final String DESCRIPTOR = "com.drarivik.transfer.kmq.server.IRecvCallback";
    private final IBinder remote;

    RecvCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private interface Writer {
        void write(Parcel data);
    }

    private void call(int code, Writer writer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (writer != null) {
                writer.write(data);
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void onStartTransfer(RequestStartTransferBean task) throws RemoteException {
        call(RecvCallbackStub.TRANSACTION_onStartTransfer, null);
    }

    public void onTransferFinished(final String devName, final String taskId, final int mode, final int imageReceived,
            final int videoReceived, final int musicReceived, final long totalReceivedSize, final long totalUsedTime,
            final long averageSpeed, final String errorInfo) throws RemoteException {
        call(RecvCallbackStub.TRANSACTION_onTransferFinished, new Writer() {
            public void write(Parcel d) {
                d.writeString(devName);
                d.writeString(taskId);
                d.writeInt(mode);
                d.writeInt(imageReceived);
                d.writeInt(videoReceived);
                d.writeInt(musicReceived);
                d.writeLong(totalReceivedSize);
                d.writeLong(totalUsedTime);
                d.writeLong(averageSpeed);
                d.writeString(errorInfo);
            }
        });
    }

    public void onCancel(final String devName, final String devIdentify) throws RemoteException {
        call(RecvCallbackStub.TRANSACTION_onCancel, new Writer() {
            public void write(Parcel d) {
                d.writeString(devName);
                d.writeString(devIdentify);
            }
        });
    }

    public void onProgress(final String task, final int stageValue, final String path, final long completed,
            final long total) throws RemoteException {
        call(RecvCallbackStub.TRANSACTION_onProgress, new Writer() {
            public void write(Parcel d) {
                d.writeString(task);
                d.writeInt(stageValue);
                d.writeString(path);
                d.writeLong(completed);
                d.writeLong(total);
            }
        });
    }

    public void onFileRequest(final String path, RequestTransferFileBean requestFile) throws RemoteException {
        call(RecvCallbackStub.TRANSACTION_onFileRequest, new Writer() {
            public void write(Parcel d) {
                d.writeString(path);
            }
        });
    }

    public void onFileSent(final String host, final String task, final int mode, final String path,
            final String extra, final long size) throws RemoteException {
        call(RecvCallbackStub.TRANSACTION_onFileSent, new Writer() {
            public void write(Parcel d) {
                d.writeString(host);
                d.writeString(task);
                d.writeInt(mode);
                d.writeString(path);
                d.writeString(extra);
                d.writeLong(size);
            }
        });
    }
}
