/*
 * Click handler that records action code 2 with the reporter, sends the report, and closes the
 * dialog.
 */
package com.drarivik.transfer.transfer.notification;

import android.app.Dialog;
import android.view.View;

import com.drarivik.transfer.common.report.internal.ActionReporter;

class ReportAndDismissListener1 implements View.OnClickListener {
    final TransferDialogHelper helper;
    final ActionReporter reporter;
    final Dialog dialog;

    ReportAndDismissListener1(TransferDialogHelper transferDialogHelper, ActionReporter actionReporter,
            Dialog dialog) {
        this.helper = transferDialogHelper;
        this.reporter = actionReporter;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        // Set before report() so the report carries this code. If reporting throws, dismiss() is
        // not reached.
        this.reporter.setAction(2);
        this.reporter.report();
        this.dialog.dismiss();
    }
}
