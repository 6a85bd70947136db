package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

/**
 * One entry in InstallDialog.pendingInstalls. Defaults hold until the dialog fills them: appId -1,
 * an empty pkgName and zero counters.
 */
public class InstallRecord {
    public int appId = -1;
    public String pkgName = "";
    public int state = 0;
    public int count = 0;
    public short retries = 0;
}
