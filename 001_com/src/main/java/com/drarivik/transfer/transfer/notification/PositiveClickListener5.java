/*
 * Positive-button handler that closes its dialog, then reports onPositiveButtonClick to the
 * callback.
 */
package com.drarivik.transfer.transfer.notification;

import android.app.Dialog;
import android.view.View;

class PositiveClickListener5 implements View.OnClickListener {
    final TransferDialogHelper helper;
    final DialogListener callback;
    final Dialog dialog;

    PositiveClickListener5(TransferDialogHelper transferDialogHelper, Dialog dialog,
            DialogListener dialogCallback) {
        this.helper = transferDialogHelper;
        this.dialog = dialog;
        this.callback = dialogCallback;
    }

    public void onClick(View view) {
        // The close happens before the callback, so the callback runs on a dialog no longer
        // showing. A null callback skips notification.
        this.dialog.dismiss();
        if (this.callback != null) {
            this.callback.onPositiveButtonClick();
        }
    }
}
