package com.drarivik.ShouJiKong.AndroidDaemon;

/**
 * Styleable resource ids, backed by the generated R so that they stay constants.
 */
public final class StyleableRes {
    public static final int[] KsToggleButton = R.styleable.KsToggleButton;
    public static final int[] ProgressButton = R.styleable.ProgressButton;
    public static final int ProgressButton_fillColor = R.styleable.ProgressButton_fillColor;
    public static final int ProgressButton_maxProgress = R.styleable.ProgressButton_maxProgress;
    public static final int ProgressButton_progress = R.styleable.ProgressButton_progress;
    public static final int ProgressButton_strokeColor = R.styleable.ProgressButton_strokeColor;
    public static final int ProgressButton_text = R.styleable.ProgressButton_text;
    public static final int ProgressButton_textColor = R.styleable.ProgressButton_textColor;
    public static final int ProgressButton_textSize = R.styleable.ProgressButton_textSize;
}
