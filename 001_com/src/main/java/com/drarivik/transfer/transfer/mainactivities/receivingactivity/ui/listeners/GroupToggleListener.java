/*
 * Each click toggles the adapter's current group in its expandable list: collapse if expanded,
 * otherwise expand. It does nothing when the adapter has no list.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.listeners;

import android.view.View;

class GroupToggleListener implements View.OnClickListener {

	ReceivingAdapter adapter;

	@Override
	public void onClick(View paramView) {
		if (adapter.expandableListView != null) {
			if (adapter.expandableListView.isGroupExpanded(adapter.groupPosition))
				adapter.expandableListView.collapseGroup(adapter.groupPosition);
			else
				adapter.expandableListView.expandGroup(adapter.groupPosition);
		}
	}

}
