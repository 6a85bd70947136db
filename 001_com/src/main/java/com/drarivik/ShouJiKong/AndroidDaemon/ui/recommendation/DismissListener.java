/*
 * Turns the recommendation dialog's dismiss code into reports. Code 1 also starts the batch
 * download through reportExposure, then reports action 2. Code 2 reports action 1, code 0 reports
 * action 5, and any other code reports nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.DialogInterface;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;

class DismissListener implements DialogDismissListener {
    final RecommendationPanel owner;

    DismissListener(RecommendationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onDialogDismiss(DialogInterface dialog, int which) {
        if (which == 1) {
            owner.adapter.reportExposure();
            owner.reportSelection((byte) 2);
        } else if (which == 2) {
            owner.reportSelection((byte) 1);
        } else if (which == 0) {
            owner.reportSelection((byte) 5);
        }
        // Runs on every dismissal, whatever the code, so the panel stops observing downloads once
        // the dialog is gone.
        owner.unregisterObserver();
    }
}
