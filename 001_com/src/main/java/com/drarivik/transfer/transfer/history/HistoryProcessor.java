package com.drarivik.transfer.transfer.history;

import android.content.Context;

/**
 * Loads the files of one send-history record (table send_history_file) off the main thread.
 */
public class HistoryProcessor extends RecvHistoryFileStore {

    public HistoryProcessor(Context context) {
        super(context);
        table = "send_history_file";
    }

    public void setQueryCallback(QueryCallback callback) {
        setListener(callback);
    }

    public void queryHistory(int pid) {
        loadFiles(pid);
    }
}
