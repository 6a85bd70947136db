package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

/**
 * ScanStartListener implements this to switch the screen to the results.
 */
public interface ScanFinishListener {

    /**
     * when the scanning finished
     */
    public void onFinished();

}
