/*
 * Runs one APK scan. The constructor loads rules through RuleLoader, startScan clears earlier
 * results and starts a ScanThread, and stopScan asks that thread to stop. The thread writes
 * dirPaths, results and the current path back into this object, and ProgressTask reads the path;
 * only the path accessors are synchronized.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.apkscan;

import android.content.pm.PackageManager;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan.ScanProgressListener;

import java.util.ArrayList;

public class ApkScanner {

    /**
     * Static, so every ApkScanner shares the one list that RuleLoader returns.
     */
    static ArrayList<RuleItem> rules;
    private ScanThread scanThread = null;
    private String currentPath;
    ArrayList<String> dirPaths = new ArrayList<String>();
    ArrayList<DetailBean2> results = new ArrayList<DetailBean2>();

    /**
     * ScanThread uses this to read APK archives.
     */
    PackageManager packageManager = DaemonApplication.mContext.getPackageManager();

    public ApkScanner(){
        RuleLoader.getInstance();
        rules = RuleLoader.getRules();
    }

    public void startScan(ScanProgressListener listener){
        results.clear();
        scanThread = new ScanThread(this, listener);
        scanThread.start();
    }

    public void stopScan(){
        if(scanThread != null && scanThread.isAlive()){
            // Only asks the thread to stop; it returns at the next file or directory it visits,
            // and run still calls onSizeUpdate.
            scanThread.setRunning(false);
        }
    }

    synchronized void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    final synchronized String getCurrentPath() {
        return currentPath;
    }
}
