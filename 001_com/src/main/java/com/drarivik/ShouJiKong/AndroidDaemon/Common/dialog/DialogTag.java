package com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog;

import android.widget.Button;

/**
 * What a download confirm dialog hands back with its click: the network type it was asked for
 * and the button that started it.
 */
public class DialogTag {
    public int networkType;
    public Button button;
}
