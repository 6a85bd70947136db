package com.drarivik.transfer.transfer.mainactivities.history.contract;

import android.content.Context;

/**
 * Loads the records of one history list (sent or received) off the main thread and hands them
 * to the listener.
 */
public abstract class HistoryPresenter {
    final Context context;
    HistoryRecordListener listener = null;

    protected HistoryPresenter(Context context) {
        this.context = context;
    }

    public void setListener(HistoryRecordListener listener) {
        this.listener = listener;
    }

    public abstract void loadRecords();
}
