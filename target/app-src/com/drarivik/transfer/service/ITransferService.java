package com.drarivik.transfer.service;

import android.os.IInterface;

/**
 * AIDL for TransferService
 */
public interface ITransferService extends IInterface {

    int getCount();

    int getProgress();

    int getSpeed();

    long getTotalSize();

    long getBytesReceived();

    long getBytesSent();

    long getElapsedTime();

    String getLocalName();

    String getRemoteName();

    String getStatus();

    boolean isConnected();

    boolean isRunning();

    boolean isFinished();

    void reset();

    void cancel();

    void pause();

    void resume();

    void clearTasks();

    /**
     * The result crosses the binder as 1 for true and 0 for false.
     */
    boolean connect(String ip, String identity, String lanName);

    /**
     * Reached remotely through BEGIN_TRANSACTION.
     */
    void start2();
}
