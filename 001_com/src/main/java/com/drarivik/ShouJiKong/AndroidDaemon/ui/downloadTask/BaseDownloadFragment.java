package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

/**
 * Base of the management pages ManageBaseActivity hosts (upgrade, uninstall, download tasks,
 * APK scan, speed-up, power save): a pager page that keeps the id of the view it was opened from.
 */
public abstract class BaseDownloadFragment extends PageFragment {

    protected int viewId = -1;

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
