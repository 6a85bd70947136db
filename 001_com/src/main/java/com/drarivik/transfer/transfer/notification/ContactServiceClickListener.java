package com.drarivik.transfer.transfer.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drarivik.transfer.common.report.internal.ActionReporter;

class ContactServiceClickListener implements View.OnClickListener {
    final TransferDialogHelper helper;
    final Activity activity;
    final ActionReporter reporter;
    final Dialog dialog;

    ContactServiceClickListener(TransferDialogHelper transferDialogHelper, ActionReporter actionReporter,
            Activity activity, Dialog dialog) {
        this.helper = transferDialogHelper;
        this.reporter = actionReporter;
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Reports action 1, then opens the chat URI with a VIEW intent. If no installed app handles
     * that scheme, the ActivityNotFoundException is caught and the dialog is still dismissed.
     */
    public void onClick(View view) {
        this.reporter.setAction(1);
        this.reporter.report();
        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")));
        } catch (ActivityNotFoundException e) {
            // No installed app handles the chat scheme; nothing to open.
        }
        this.dialog.dismiss();
    }
}
