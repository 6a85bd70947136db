/*
 * Binder interface of the transfer service: progress counters, timing and speed, server and
 * receive-directory details, and state flags, plus controls to start, pause, resume, cancel, retry
 * and save history. TransferStub maps transaction codes to these methods, so a changed method
 * needs a matching case and code there.
 */
package com.drarivik.transfer.service;

import android.os.IInterface;

/**
 * AIDL for TransferService
 */
public interface ITransferService extends IInterface {

    int getCurrentIndex();

    int getFileDone();

    int getNumOfDone();

    long getTransferredBytes();

    long getSpeed();

    long getMinTime();

    long getStartTime();

    String getServerIp();

    String getServerName();

    String getReceiveDir();

    boolean isConnected();

    boolean isReady();

    boolean isFinished();

    void saveDoneHistory();

    void cancel();

    void pause();

    void resume();

    void saveHistory();

    boolean startTransfer(String serverName, String serverIp, String receiveDir);

    /**
     * Reached remotely through RETRY_TRANSACTION.
     */
    void retry();
}
