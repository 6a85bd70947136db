/*
 * Click handler that closes its dialog and reports onBackPressed to the callback, as if back were
 * pressed.
 */
package com.drarivik.transfer.transfer.notification;

import android.app.Dialog;
import android.view.View;

class BackPressedClickListener implements View.OnClickListener {
    final TransferDialogHelper helper;
    final DialogListener callback;
    final Dialog dialog;

    BackPressedClickListener(TransferDialogHelper transferDialogHelper, Dialog dialog,
            DialogListener dialogCallback) {
        this.helper = transferDialogHelper;
        this.dialog = dialog;
        this.callback = dialogCallback;
    }

    public void onClick(View view) {
        // dismiss() runs no cancel listener, so the back report is made here.
        this.dialog.dismiss();
        if (this.callback != null) {
            this.callback.onBackPressed();
        }
    }
}
