package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.content.Context;

import com.drarivik.transfer.transfer.mainactivities.history.contract.RecvHistoryTable;

/**
 * History tab of the transfers this phone received, grouped by day; a record opens its files.
 */
public class RecvHistoryFragment extends HistoryBaseFragment {

    @Override
    protected void initPresenter(Context context) {
        presenter = new RecvHistoryTable(context);
    }

    @Override
    protected int getPageType() {
        return com.drarivik.ShouJiKongService.R.string.history_recv_title_format;
    }

    @Override
    protected Class getTargetClass() {
        return KRecvHistoryFileActivity.class;
    }
}
