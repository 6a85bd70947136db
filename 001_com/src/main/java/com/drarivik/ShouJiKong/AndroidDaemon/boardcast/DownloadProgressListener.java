package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

/**
 * Observer of the daemon's download progress broadcasts: progress, package name, app id and
 * download state of one app.
 */
public interface DownloadProgressListener {
    void progressListener(int progress, String pkName, int id, int state);
}
