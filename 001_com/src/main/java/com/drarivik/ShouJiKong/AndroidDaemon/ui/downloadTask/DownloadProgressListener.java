package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

/**
 * Told of one download's progress: its id, a state or progress value and the progress data, in
 * the order each listener group hands them on.
 */
public interface DownloadProgressListener {
    void onProgress(int id, int state, int progress);
}
