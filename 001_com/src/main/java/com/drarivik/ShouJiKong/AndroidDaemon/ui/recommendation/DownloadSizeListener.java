package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

/**
 * Told how many must-have apps are still left to download.
 */
public interface DownloadSizeListener {
    void onCountChanged(int remainingCount);
}
