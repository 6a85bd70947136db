/*
 * Base screen for a history tab: it inflates a pinned-header expandable list and lets a subclass
 * create the presenter. It then asks the presenter to load records and receives them through
 * HistoryRecordListener. Loaded records are split into day groups, passed to HistoryRecordAdapter
 * and fully expanded. An empty view appears when no groups exist.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.transfer.mainactivities.history.contract.HistoryPresenter;
import com.drarivik.transfer.transfer.mainactivities.history.contract.HistoryRecordListener;
import com.drarivik.transfer.transfer.mainactivities.history.group.HistoryRecord;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class HistoryBaseFragment extends Fragment implements HistoryRecordListener {
    private PinnedHeaderExpandableListView listView;
    protected HistoryPresenter presenter;
    private HistoryRecordAdapter adapter = null;
    private View emptyView = null;

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.history_fragment, container, false);
    }

    @Override // android.support.v4.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.listView = (PinnedHeaderExpandableListView) view.findViewById(IdRes.history_list);
        this.emptyView = view.findViewById(IdRes.empty_view);
        this.adapter = new HistoryRecordAdapter(this, view.getContext());
        this.listView.setAdapter(this.adapter);
        // initPresenter must assign presenter, because the next two calls use it. The adapter and
        // list are set up first because the loaded callback updates both.
        initPresenter(view.getContext());
        this.presenter.setListener(this);
        this.presenter.loadRecords();
    }

    @Override // com.drarivik.transfer.transfer.mainactivities.history.contract.HistoryRecordListener
    public void onRecordsLoaded(List<HistoryRecord> records) {
        // A record joins only the day group created just before it, so records must arrive ordered
        // by day: days A, A, B, A give three groups, not two.
        List<DateGroup> groups = new ArrayList<>();
        DateGroup latestGroup = null;
        if (records != null) {
            Calendar calendar = Calendar.getInstance();
            for (HistoryRecord record : records) {
                calendar.setTimeInMillis(record.getStartTime());
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, read in the
                // device's default time zone.
                int year = calendar.get(1);
                int month = calendar.get(2);
                int date = calendar.get(5);
                if (latestGroup != null && year == latestGroup.getYear() && month == latestGroup.getMonth() && date == latestGroup.getDay()) {
                    latestGroup.addItem(record);
                } else {
                    latestGroup = new DateGroup(this, year, month, date);
                    latestGroup.addItem(record);
                    groups.add(latestGroup);
                }
            }
        }
        // A null records list still reaches this point with no groups, which shows the empty view.
        this.adapter.setGroups(groups);
        this.adapter.notifyDataSetChanged();
        // Every day group is expanded after each load, so no day starts collapsed.
        for (int i = 0; i < this.adapter.getGroupCount(); i++) {
            this.listView.expandGroup(i);
        }
        updateEmptyView(this.adapter.getGroupCount());
    }

    private void updateEmptyView(int groupCount) {
        // 0 is View.VISIBLE and 8 is View.GONE, so the empty view shows only when no groups
        // remain.
        this.emptyView.setVisibility(groupCount == 0 ? 0 : 8);
    }

    public void onItemRemoved(int position) {
        // The list and empty view refresh only when the adapter reports that it deleted something.
        if (this.adapter.deleteById(position)) {
            this.adapter.notifyDataSetChanged();
            updateEmptyView(this.adapter.getGroupCount());
        }
    }

    protected abstract void initPresenter(Context context);

    protected abstract int getPageType();

    protected abstract Class getTargetClass();
}
