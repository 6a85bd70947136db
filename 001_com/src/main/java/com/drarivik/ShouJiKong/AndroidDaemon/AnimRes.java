package com.drarivik.ShouJiKong.AndroidDaemon;

/**
 * Animation resource ids, backed by the generated R so that they stay constants.
 */
public final class AnimRes {
    public static final int anim_in = R.anim.anim_in;
    public static final int anim_out = R.anim.anim_out;
    public static final int bar_hide = R.anim.bar_hide;
    public static final int bar_show = R.anim.bar_show;
    public static final int list_animation = R.anim.list_animation;
    public static final int menu_hide = R.anim.menu_hide;
    public static final int menu_show = R.anim.menu_show;
    public static final int popupHide = R.anim.popup_hide;
    public static final int popupShow = R.anim.popup_show;
    public static final int popupwindow_hide_anim = R.anim.popupwindow_hide_anim;
    public static final int popupwindow_show_anim = R.anim.popupwindow_show_anim;
    public static final int progress_rotate = R.anim.progress_rotate;
    public static final int rcm_hide = R.anim.rcm_hide;
    public static final int rcm_show = R.anim.rcm_show;
    public static final int result_slide = R.anim.result_slide;
    public static final int scan_rotate = R.anim.scan_rotate;
    public static final int slideLeftInAnim = R.anim.slide_left_in_anim;
    public static final int slideRightOutAnim = R.anim.slide_right_out_anim;
    public static final int slide_left_in_50 = R.anim.slide_left_in_50;
    public static final int slide_left_out_50 = R.anim.slide_left_out_50;
    public static final int slide_right_in_50 = R.anim.slide_right_in_50;
    public static final int slide_right_out_50 = R.anim.slide_right_out_50;
    public static final int slide_top_in_50 = R.anim.slide_top_in_50;
    public static final int slide_top_out_50 = R.anim.slide_top_out_50;
    public static final int speedup_result_show = R.anim.speedup_result_show;
}
