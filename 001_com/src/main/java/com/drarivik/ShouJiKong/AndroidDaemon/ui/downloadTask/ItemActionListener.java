package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

/**
 * Told that a download row's control was used: the row's position and the action (1, 2, 3 as
 * DownloadItemView sends them).
 */
public interface ItemActionListener {
    void onItemAction(int position, int action);
}
