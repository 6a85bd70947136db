package com.drarivik.transfer.transfer.mainactivities.history.contract;

import android.content.Context;

/**
 * The send history list (table send_history_list), newest first.
 */
public class HistoryListTable extends HistoryPresenter {

    public HistoryListTable(Context context) {
        super(context);
    }

    @Override
    public void loadRecords() {
        new SendHistoryQueryTask(this).execute();
    }
}
