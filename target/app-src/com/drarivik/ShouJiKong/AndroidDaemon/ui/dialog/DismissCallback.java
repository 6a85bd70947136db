package com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog;

import android.content.DialogInterface;

/**
 * The holder calls this after dismissal with the recorded reason code.
 */
public interface DismissCallback {
    public void onDismiss(DialogInterface dialog, int which);
}
