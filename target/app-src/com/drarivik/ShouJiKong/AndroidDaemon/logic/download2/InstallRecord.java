package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

/**
 * Defaults mark an unset record: appId -1, empty package name, zero count.
 */
public class InstallRecord {
    public int appId = -1;
    public String pkgName = "";
    public int state = 0;
    public int count = 0;
    public short flag = 0;
}
