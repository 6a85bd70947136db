package com.drarivik.transfer;

/**
 * Style resource ids, backed by the generated R so that they stay constants.
 */
public final class StyleRes {
    public static final int dialogTheme = com.drarivik.ShouJiKongService.R.style.dialogTheme;
}
