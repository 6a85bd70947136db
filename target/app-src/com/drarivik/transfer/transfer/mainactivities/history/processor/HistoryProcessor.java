package com.drarivik.transfer.transfer.mainactivities.history.processor;

import android.content.Context;

/**
 * Description: 抽象历史记录操作
 * 
 */
public abstract class HistoryProcessor {

    protected Context context;
    protected HistoryListener listener;

    public HistoryProcessor(Context context) {
        this.context = context;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Starts loading history. Results reach whatever listener is set at the time they are
     * delivered.
     */
    public abstract void process();
}
