package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.view.View;

/**
 * Supplies and updates the header pinned at the top of a PinnedHeaderExpandableListView.
 */
public interface PinnedHeaderAdapter {

	View getPinnedHeader();

	void configurePinnedHeader(PinnedHeaderExpandableListView listView, View header, int groupLeader, int followingLeader, boolean isExpanded);
	
}
