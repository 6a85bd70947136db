package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Size of one storage partition in bytes: all of it and the part still free.
 */
public class StorageSizeBean {
    public long total;
    public long available;
}
