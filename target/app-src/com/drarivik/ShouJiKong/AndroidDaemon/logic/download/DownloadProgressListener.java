package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

/**
 * 下载状态的监听器
 *
 */
public interface DownloadProgressListener {
    /**
     * Called with the download size reached so far.
     */
    void notifyDownloading(int downloadSize);
}
