package com.drarivik.ShouJiKong.AndroidDaemon;

/**
 * Style resource ids, backed by the generated R so that they stay constants.
 */
public final class StyleRes {
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int popupAnimation = R.style.popupAnimation;
}
