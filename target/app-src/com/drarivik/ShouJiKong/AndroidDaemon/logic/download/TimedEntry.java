package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

public class TimedEntry {
    public int appId;
    public String pkgName;
    public boolean pending = false;
    private long createdAt = 0;
    public long fileSize;

    public TimedEntry(int appId, String pkgName, long fileSize) {
        this.appId = appId;
        this.pkgName = pkgName;
        this.fileSize = fileSize;
        createdAt = System.currentTimeMillis();
    }

    /**
     * Stale three minutes (180000 ms) after creation. The absolute difference also ages an entry
     * if the clock moves backwards.
     */
    public boolean isStale() {
        long diff = Math.abs(System.currentTimeMillis() - createdAt);
        return diff >= 180000L;
    }
}
