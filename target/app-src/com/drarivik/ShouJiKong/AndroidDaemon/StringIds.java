package com.drarivik.ShouJiKong.AndroidDaemon;

/**
 * String resource ids, backed by the generated R so that they stay constants.
 */
public final class StringIds {
    public static final int guide_cnt_down_text = R.string.guide_cnt_down_text;
}
