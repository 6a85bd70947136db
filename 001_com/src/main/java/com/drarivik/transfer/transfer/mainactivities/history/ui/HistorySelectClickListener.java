/*
 * Toggles selection of a tapped media item and stores it in the bean's transfer flag, where DONE
 * means selected and UNDO means not. It keeps the adapter's selected count between 0 and the total
 * count. After each toggle, the adapter's listener, if one is set, receives the total and selected
 * counts.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.view.View;

import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.OperationStatus;

class HistorySelectClickListener implements View.OnClickListener {
    final HistoryExpandableAdapter adapter;

    HistorySelectClickListener (HistoryExpandableAdapter expandableadapter) {
        adapter = expandableadapter;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof MediaBean)
        {
            MediaBean bean = (MediaBean)view.getTag();
            if (bean.getTransferFlag() == OperationStatus.DONE)
            {
                bean.setTransferFlag(OperationStatus.UNDO);
                if (adapter.selectedCount > 0)
                {
                    adapter.selectedCount = adapter.selectedCount - 1;
                }
            } else
            {
                bean.setTransferFlag(OperationStatus.DONE);
                // This bound keeps the count from passing totalCount. With a total of 3 and 3
                // already selected, one more selection leaves the count at 3.
                if (adapter.selectedCount < adapter.totalCount)
                {
                    adapter.selectedCount = adapter.selectedCount + 1;
                }
            }
            if (adapter.listener != null)
            {
                adapter.listener.onSelectionChanged(adapter.totalCount, adapter.selectedCount);
            }
        }
    }
}
