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

    /** Rows batched without their head (ReportBuffer) get the reporter's head again. */
    public void sendBuffered(boolean immediately, KInfocReporter reporter, int bufferedCount, byte[] buffer) {
        byte[] head = reporter.getData("", "", reporter.dataPublic, reporter.productId, reporter.filePath);
        int headSize = reporter.getHeadAndPublicDataSize(reporter.dataPublic, reporter.productId, reporter.filePath);
        byte[] record = new byte[headSize + buffer.length];
        System.arraycopy(head, 0, record, 0, headSize);
        System.arraycopy(buffer, 0, record, headSize, buffer.length);
        store.append("batch", record);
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
