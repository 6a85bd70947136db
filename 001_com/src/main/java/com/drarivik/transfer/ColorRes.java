package com.drarivik.transfer;

public final class ColorRes {
    /**
     * Color resource ids. They must stay in step with the packaged resources.
     */
    public static final int colorPrimary   = 0x7f050014;
    public static final int colorAccent    = 0x7f050015;
    public static final int colorText      = 0x7f050016;
    public static final int colorDivider   = 0x7f050019;

    public static final int highlight = com.drarivik.ShouJiKongService.R.color.highlight;
    public static final int tabText = com.drarivik.ShouJiKongService.R.color.tab_text_normal;
}
