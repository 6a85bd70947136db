package com.drarivik.transfer;

/**
 * Styleable attribute ids of the transfer views, backed by the generated R.
 */
public final class StyleableIds {
    public static final int[] transferImageView = com.drarivik.ShouJiKongService.R.styleable.KTransferImageView;
    public static final int transferImageViewDirection = com.drarivik.ShouJiKongService.R.styleable.KTransferImageView_drawDirection;
}
