/*
 * Click handler that only closes its dialog with no callback. Any dismiss listener set on that
 * dialog still runs.
 */
package com.drarivik.transfer.transfer.notification;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final TransferDialogHelper helper;
    final Dialog dialog;

    DismissClickListener(TransferDialogHelper transferDialogHelper, Dialog dialog) {
        this.helper = transferDialogHelper;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
