package com.drarivik.transfer.transfer.mainactivities.history.contract;

import android.content.Context;

/**
 * The receive history list (table recv_history_list), newest first.
 */
public class RecvHistoryTable extends HistoryPresenter {

    public RecvHistoryTable(Context context) {
        super(context);
    }

    @Override
    public void loadRecords() {
        new RecvHistoryQueryTask(this).execute();
    }
}
