package com.drarivik.ShouJiKong.AndroidDaemon;

/**
 * View id resource ids, backed by the generated R so that they stay constants.
 */
public final class ResourceIds {
    public static final int btn_enjoy_cnt_down = R.id.btn_enjoy_cnt_down;
    public static final int btn_guide_cnt_down = R.id.btn_guide_cnt_down;
    public static final int btn_guide_enjoy = R.id.btn_guide_enjoy;
    public static final int btn_guide_skip = R.id.btn_guide_skip;
    public static final int btn_skip = R.id.btn_skip;
    public static final int guide_viewGroup = R.id.guide_viewGroup;
    public static final int guide_viewPager = R.id.guide_viewPager;
}
