package com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog;

/**
 * What DialogUtil.showCustomDialog shows: title, message, sub-message, the texts of the positive
 * and negative buttons (none when null), and the data and index handed back with the click.
 */
public class DialogConfig {
    public String title;
    public String message;
    public String subMessage;
    public String positiveText;
    public String negativeText;
    public Object data;
    public int index;
}
