package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.view.View;

/**
 * Binds a row view for a given position and item type, and reports the view type at each position.
 */
public interface DownloadItemCallback {
    void bindItem(View view, int position, int itemType);

    int getPinnedHeaderState(int position);
}
