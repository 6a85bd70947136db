/*
 * Toggles the adapter's current group between expanded and collapsed. The adapter field must be
 * set before any click, and nothing happens while the list view is null.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.adapter;

import android.view.View;

class ExpandToggleListener implements View.OnClickListener {
	TransferListAdapter adapter;

	@Override
	public void onClick(View paramView) {
		if (this.adapter.listView != null)
			if (adapter.listView.isGroupExpanded(this.adapter.groupPosition))
				this.adapter.listView.collapseGroup(this.adapter.groupPosition);
			else
				this.adapter.listView.expandGroup(this.adapter.groupPosition);
	}
}
