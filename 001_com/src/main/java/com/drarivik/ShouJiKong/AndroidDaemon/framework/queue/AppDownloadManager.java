package com.drarivik.ShouJiKong.AndroidDaemon.framework.queue;

/**
 * An item that a BaseQueueManager works off one by one (an app to uninstall, a download record).
 */
public interface AppDownloadManager {
}
