package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

/**
 * Progress callbacks for batch uninstall. remain is the number of items handled before the current
 * one.
 */
public interface UninstallListener {

    void onPreUninstall(int totalCount, int remain);
    
    void onResult(int totalCount, int remain, boolean success);
  
}
