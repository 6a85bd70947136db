package com.drarivik.transfer.kmq.server;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;

public interface RecvCallback extends IInterface
{
    void onStartTransfer(RequestStartTransferBean task) throws RemoteException;
    void onTransferFinished(String devName, String taskId,
            int mode, int imageReceived, int videoReceived,
            int musicReceived, long totalReceivedSize, long totalUsedTime,
            long averageSpeed, String errorInfo) throws RemoteException;
    void onCancel(String devName, String devIdentify) throws RemoteException;
    void onProgress(String task, int stageValue, String path, long completed, long total) throws RemoteException;
    void onFileRequest(String path, RequestTransferFileBean requestFile) throws RemoteException;
    void onFileSent(String host, String task, int mode, String path, String extra, long size) throws RemoteException;
}
