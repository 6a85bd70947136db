package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

/**
 * Mutable holder for one long value, starting at 0.
 */
public class TimeHolder {
    public long timestamp = 0;
}
