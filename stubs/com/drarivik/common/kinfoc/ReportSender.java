package com.drarivik.common.kinfoc;

import android.content.Context;

/**
 * Stand-in for the native KInfoc sender. The upload endpoint lives in the outside library, so
 * this one hands every record, single or batched, to the record store; start/stop/flush only
 * track whether sending is running.
 */
public class ReportSender {
    private final ReportFileStore store;
    private volatile boolean running;

    public ReportSender(Context context, ReportFileStore store) {
        this.store = store;
    }

    public void save(byte[] rawData, String tableName, boolean immediately) {
        store.append(tableName, rawData);
    }

    public void send(byte[] rawData, String tableName, boolean immediately) {
        store.append(tableName, rawData);
    }

    /** Rows batched without their head (ReportBuffer) are kept as one batch record. */
    public void sendBuffered(boolean immediately, KInfocClientNative reporter, int bufferedCount, byte[] buffer) {
        store.append("batch", buffer);
    }

    public void start(long delaySeconds) {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void flush() {
    }
}
