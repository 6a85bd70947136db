package com.drarivik.ShouJiKong.AndroidDaemon;

/**
 * Drawable resource ids, backed by the generated R so that they stay constants.
 */
public final class DrawableIds {
    public static final int guide_dot_normal = R.drawable.guide_dot_normal;
    public static final int guide_dot_selected = R.drawable.guide_dot_selected;
}
