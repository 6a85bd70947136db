package com.drarivik.transfer;

/**
 * Dimension resource ids, backed by the generated R so that they stay constants.
 */
public final class DimenRes {
    public static final int dimenGroupIcon = com.drarivik.ShouJiKongService.R.dimen.dimenGroupIcon;
    public static final int dimenPinnedHeaderHeight = com.drarivik.ShouJiKongService.R.dimen.dimenPinnedHeaderHeight;
    public static final int dimenPinnedHeaderPadding = com.drarivik.ShouJiKongService.R.dimen.dimenPinnedHeaderPadding;
    public static final int itemSpacing = com.drarivik.ShouJiKongService.R.dimen.itemSpacing;
    public static final int textSize = com.drarivik.ShouJiKongService.R.dimen.textSize;
    public static final int underlineHeight = com.drarivik.ShouJiKongService.R.dimen.underlineHeight;
}
