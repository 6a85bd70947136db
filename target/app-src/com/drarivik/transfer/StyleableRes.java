package com.drarivik.transfer;

public final class StyleableRes {
    /**
     * Index 0 selects the single entry in styleableAttrs.
     */
    public static final int defaultIndex = 0;

    public static final int[] styleableAttrs = { 0x7f010009 };
}
