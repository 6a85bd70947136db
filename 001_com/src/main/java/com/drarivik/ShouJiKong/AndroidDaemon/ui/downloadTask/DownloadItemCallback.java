package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.view.View;

/**
 * Binds the pinned header view for a given position and alpha, and reports the pinned header
 * state at each position.
 */
public interface DownloadItemCallback {
    void bindItem(View view, int position, int alpha);

    int getPinnedHeaderState(int position);
}
