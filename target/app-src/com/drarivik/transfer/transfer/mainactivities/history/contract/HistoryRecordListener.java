package com.drarivik.transfer.transfer.mainactivities.history.contract;

import com.drarivik.transfer.transfer.mainactivities.history.group.HistoryRecord;

import java.util.List;

/**
 * Called on the main thread with a list that is never null.
 */
public interface HistoryRecordListener {

    public void onRecordsLoaded(List<HistoryRecord> records);
}
