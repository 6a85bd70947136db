package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.view.View;
import android.widget.TextView;

/**
 * 日期界面
 * 
 */
public class DateHeaderHolder {
    /**
     * Hidden, not removed, for the header at position 0.
     */
    public View headerLine;

    public View divider;

    public TextView dateText;
}
