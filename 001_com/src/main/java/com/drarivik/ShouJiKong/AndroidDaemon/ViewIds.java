package com.drarivik.ShouJiKong.AndroidDaemon;

/**
 * View id and style resource ids, backed by the generated R so that they stay constants.
 */
public final class ViewIds {
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int popup_animation = R.style.popup_animation;
    public static final int viewIdB = R.style.viewIdB;
    public static final int viewIdC = R.style.viewIdC;
    public static final int web_page_container = R.id.web_page_container;
    public static final int web_page_title = R.id.web_page_title;
}
