package com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Listener of the "install downloaded apps" dialog: when the dialog closes on its install button
 * (button 2) it is handed the listed apps.
 */
public abstract class OnInstallAppListener implements DialogDismissListener {
    private ArrayList<?> apps;

    final void setApps(ArrayList<?> apps) {
        this.apps = apps;
    }

    public abstract void onInstall(Object selectedList);

    @Override
    public void onDialogDismiss(DialogInterface dialog, int which) {
        if (which == 2) {
            onInstall(apps);
        }
    }
}
