package com.drarivik.ShouJiKong.AndroidDaemon;

/**
 * Array resource ids, backed by the generated R so that they stay constants.
 */
public final class ArrayRes {
    public static final int week_names = R.array.week_names;
}
