/*
 * Any cancel of the dialog this is attached to is reported to the callback as onBackPressed.
 */
package com.drarivik.transfer.transfer.notification;

import android.content.DialogInterface;

class BackPressCancelListener implements DialogInterface.OnCancelListener {
    final TransferDialogHelper helper;
    final DialogListener callback;

    BackPressCancelListener(TransferDialogHelper transferDialogHelper,
            DialogListener dialogCallback) {
        this.helper = transferDialogHelper;
        this.callback = dialogCallback;
    }

    public void onCancel(DialogInterface dialog) {
        // Nothing is dismissed here, since cancelling already closes the dialog. A null callback
        // makes this a no-op.
        if (this.callback != null) {
            this.callback.onBackPressed();
        }
    }
}
