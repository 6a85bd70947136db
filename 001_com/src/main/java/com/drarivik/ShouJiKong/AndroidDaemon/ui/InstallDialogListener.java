/*
 * Handles the two buttons of a dialog whose data is a list of packages. The right button installs
 * them through MainTabActivity, and both buttons report the choice with the source type and the
 * list size.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;

class InstallDialogListener implements DialogClickListener {
    public InstallDialogListener(MainTabActivity activity, int sourceType) {
        this.activity = activity;
        this.sourceType = sourceType;
    }

    final MainTabActivity activity;

    private int sourceType = 0;

    @Override
    public void onClick(ClickButton db, Object data, int seq) {
        if (data != null && data instanceof ArrayList<?>) {
            ArrayList<?> pkgs = (ArrayList<?>) data;
            switch (db) {
                case left:
                    // cancel install
                    StatReporter.reportDialogAction(sourceType, pkgs.size(), 2);
                    break;
                case right:
                    activity.installApps(data);
                    StatReporter.reportDialogAction(sourceType, pkgs.size(), 1);
                    break;
            }
        }
    }

}
