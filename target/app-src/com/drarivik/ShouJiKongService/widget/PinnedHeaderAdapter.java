package com.drarivik.ShouJiKongService.widget;

import android.view.View;

/**
 * Supplies the pinned header and refreshes it on every scroll and adapter change, given the
 * previous and current group.
 */
public interface PinnedHeaderAdapter {
    View getPinnedHeader();

    void updatePinnedHeader(PinnedHeaderExpandableListView listView, View header, int lastGroupPosition, int groupPosition, boolean headerClicked);
}
