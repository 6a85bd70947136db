package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

/**
 * ScanListenerHandler forwards these calls to the fragment handler as what 3 and 5.
 */
public interface ScanListener {
    public void onComplete();

    public void onMessage(String message);
}
