package com.drarivik.transfer.transfer.transdata.sendrequest;

/**
 * 发送文件请求回调时的几种状态
 */
public interface TransferCallback {

    /**
     * Called on the main thread by TransferRequestController.
     */
    public void onDenied();

    public void onFailed(String message);

    public void onBusy();

    /**
     * name is the thumbnail path on the server, or "" if its upload failed.
     */
    public void onAllowed(String name);

    public void onWaiting();

    public void onSdcardUnmounted();

    public void onStorageNotEnough();

    public void onBusyReceiving();

    public void onBusySending();
}
