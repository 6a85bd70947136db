package com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog;

/**
 * Defaults show both buttons and hide the title logo; iconResId 0 hides the background logo.
 */
public class DialogParams {
    public CharSequence title = null;
    public CharSequence message = null;
    public String button1Text = null;
    public String button2Text = null;
    public boolean showButton1 = true;
    public boolean showButton2 = true;
    public int iconResId = 0;
    public boolean showIcon = false;
}
