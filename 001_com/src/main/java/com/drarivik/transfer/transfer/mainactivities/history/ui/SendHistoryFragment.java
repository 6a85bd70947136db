package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.content.Context;

import com.drarivik.transfer.transfer.mainactivities.history.contract.HistoryListTable;

/**
 * History tab of the transfers this phone sent, grouped by day; a record opens its files.
 */
public class SendHistoryFragment extends HistoryBaseFragment {

    @Override
    protected void initPresenter(Context context) {
        presenter = new HistoryListTable(context);
    }

    @Override
    protected int getPageType() {
        return com.drarivik.ShouJiKongService.R.string.history_send_title_format;
    }

    @Override
    protected Class getTargetClass() {
        return KSendHistoryFileActivity.class;
    }
}
