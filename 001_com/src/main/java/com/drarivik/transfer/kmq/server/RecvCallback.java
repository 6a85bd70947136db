/*
 * Declares the binder callback interface a transfer receiver implements for a transfer's start,
 * progress events, file requests and sends, cancellation, and final summary counts. Every method
 * may throw RemoteException because calls can cross process boundaries.
 */
package com.drarivik.transfer.kmq.server;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;

public interface RecvCallback extends IInterface
{
    /**
     * Through the stub, task arrives empty, and whatever the implementation sets in it is sent
     * back to the caller.
     */
    void onStartTransfer(RequestStartTransferBean task) throws RemoteException;
    void onTransferFinished(String devName, String devIdentify,
            int numOfFile, int numOfDone, int numOfImage,
            int numOfVideo, long costTime, long totalSize,
            long transferedSize, String thumbFile) throws RemoteException;
    void onCancel(String devName, String devIdentify) throws RemoteException;
    void onProgress(String category, int event, String filePath, long completed, long total) throws RemoteException;
    /**
     * Through the stub, only path comes from the caller; requestFile is filled here and returned
     * in the reply.
     */
    void onFileRequest(String path, RequestTransferFileBean requestFile) throws RemoteException;
    void onFileSent(String devName, String devIdentify, int count, String filePath, String fileType, long fileSize) throws RemoteException;
}
