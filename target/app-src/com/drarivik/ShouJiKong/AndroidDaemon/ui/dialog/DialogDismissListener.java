package com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog;

import android.content.DialogInterface;

/**
 * Receives why a dialog closed, as the holder's reason code.
 */
public interface DialogDismissListener {
    public void onDialogDismiss(DialogInterface dialog, int which);
}
