/*
 * Reports a dialog cancel as action code 3, using the page and item ids given at construction;
 * InstallDialogListener reports codes 1 and 2 through the same call.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.content.DialogInterface;

import com.drarivik.stat.report.StatReporter;

public class CancelReportListener implements DialogInterface.OnCancelListener {
    public CancelReportListener(MainTabActivity activity, int pageId, int methodId) {
        this.activity = activity;
        this.pageId = pageId;
        this.itemId = methodId;
    }

    final MainTabActivity activity;

    private int pageId = 0;

    private int itemId = 0;

    @Override
    public void onCancel(DialogInterface dialog) {
        StatReporter.reportDialogAction(pageId, itemId, 3);
    }
}
