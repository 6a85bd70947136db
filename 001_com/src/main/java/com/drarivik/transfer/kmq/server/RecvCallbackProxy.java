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

    public void onTransferFinished(final String devName, final String devIdentify, final int numOfFile, final int numOfDone,
            final int numOfImage, final int numOfVideo, final long costTime, final long totalSize,
            final long transferedSize, final String thumbFile) throws RemoteException {
        call(RecvCallbackStub.TRANSACTION_onTransferFinished, new Writer() {
            public void write(Parcel d) {
                d.writeString(devName);
                d.writeString(devIdentify);
                d.writeInt(numOfFile);
                d.writeInt(numOfDone);
                d.writeInt(numOfImage);
                d.writeInt(numOfVideo);
                d.writeLong(costTime);
                d.writeLong(totalSize);
                d.writeLong(transferedSize);
                d.writeString(thumbFile);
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

    public void onProgress(final String category, final int event, final String filePath, final long completed,
            final long total) throws RemoteException {
        call(RecvCallbackStub.TRANSACTION_onProgress, new Writer() {
            public void write(Parcel d) {
                d.writeString(category);
                d.writeInt(event);
                d.writeString(filePath);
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

    public void onFileSent(final String devName, final String devIdentify, final int count, final String filePath,
            final String fileType, final long fileSize) throws RemoteException {
        call(RecvCallbackStub.TRANSACTION_onFileSent, new Writer() {
            public void write(Parcel d) {
                d.writeString(devName);
                d.writeString(devIdentify);
                d.writeInt(count);
                d.writeString(filePath);
                d.writeString(fileType);
                d.writeLong(fileSize);
            }
        });
    }
}
