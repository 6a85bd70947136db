package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.basic;

import android.content.Context;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.widget.PinnedHeaderExpandableListView;

/**
 * Base adapter for picker lists that are grouped and can be expanded. The constructor registers
 * the adapter with its PinnedHeaderExpandableListView as header, child-click and group-click
 * listener. It then sends the list's pinned-header and child-click callbacks to abstract methods,
 * so subclasses only build and update the header and react to child taps.
 */
public abstract class BasePickerExpandableListAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {
    protected Context mContext;
    protected PinnedHeaderExpandableListView expandableListView;

    public BasePickerExpandableListAdapter(PinnedHeaderExpandableListView list, Context context) {
        super();
        mContext = context;
        expandableListView = list;
        // Listeners are attached before the first notifyDataSetChanged, so the list already
        // reports to this adapter when it first refreshes.
        refreshListener();
        notifyDataSetChanged();
    }

    public void refreshListener() {
        expandableListView.setOnHeaderUpdateListener(this);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
    }

    @Override
    public boolean hasStableIds() {
        // Reporting stable ids commits subclasses to ids that stay the same for the same item
        // across data changes.
        return true;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    protected abstract View getPinnedCustomHeader();

    @Override
    public View getPinnedHeader() {
        return getPinnedCustomHeader();
    }

    protected abstract void updatePinnedCustomHeader(View headerView, int groupPosition);

    @Override
    public void updatePinnedHeader(View headerView, int groupPosition) {
        updatePinnedCustomHeader(headerView, groupPosition);
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        onChildClick(v, groupPosition, childPosition);
        // Returning false leaves the click unconsumed after the subclass has handled it.
        return false;
    }

    protected abstract void onChildClick(View v, int groupPosition, int childPosition);

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        // Returning false lets ExpandableListView do its default expand or collapse on a group
        // tap.
        return false;
    }

}
