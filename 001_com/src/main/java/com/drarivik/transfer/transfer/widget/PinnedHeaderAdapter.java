package com.drarivik.transfer.transfer.widget;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

/**
 * An adapter of a transfer list that draws the group header pinned at the top of the list: told
 * which group leads and whether the header must be redrawn.
 */
public interface PinnedHeaderAdapter {
	void configurePinnedHeader(PinnedHeaderExpandableListView listView, View header, int headerGroup,
			int groupPosition, boolean dirty);
}
