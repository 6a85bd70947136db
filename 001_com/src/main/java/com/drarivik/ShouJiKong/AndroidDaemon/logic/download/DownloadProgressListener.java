package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

/**
 * 下载状态的监听器
 *
 */
public interface DownloadProgressListener {
    /**
     * Called with the number of download tasks whenever it changes.
     */
    void notifyDownloading(int count);
}
