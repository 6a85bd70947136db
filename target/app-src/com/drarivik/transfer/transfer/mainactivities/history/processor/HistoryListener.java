package com.drarivik.transfer.transfer.mainactivities.history.processor;

import com.drarivik.transfer.transfer.mainactivities.history.model.TransferItem;

import java.util.List;

/** 
 * Description: 监听历史结果Listener
 * 
 */
public interface HistoryListener {
    /**
     * The query tasks call this on the UI thread with a non-null list that may be empty.
     */
    void onHistoryLoaded(List<TransferItem> items);
}
