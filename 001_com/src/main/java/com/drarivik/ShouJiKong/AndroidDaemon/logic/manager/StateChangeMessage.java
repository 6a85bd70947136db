/*
 * Plain holder for one progress report, filled by AppRequestManager.onStateChange and read by
 * RequestMessageHandler under what 1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

class StateChangeMessage
{
    final AppRequestManager owner;
    public ResultCallback callback;
    public int state;
    public int viewId;
    public int actionId;
    /**
     * Byte counts copied from the download progress callback; both start at zero.
     */
    public long downloadedBytes;
    public long totalBytes;

    StateChangeMessage(AppRequestManager owner)
    {
        this.owner = owner;
        
        callback = null;
        state = 0;
        viewId = 0;
        actionId = 0;
        downloadedBytes = 0;
        totalBytes = 0;
    }
}
