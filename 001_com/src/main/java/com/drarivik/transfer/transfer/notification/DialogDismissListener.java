/*
 * Resets the helper's current-dialog state when that dialog closes.
 */
package com.drarivik.transfer.transfer.notification;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final TransferDialogHelper helper;

    DialogDismissListener(TransferDialogHelper transferDialogHelper) {
        this.helper = transferDialogHelper;
    }

    public void onDismiss(DialogInterface dialog) {
        // Identity check: a dialog already replaced by a newer one leaves the newer state alone.
        // The value -1 marks no type.
        if (dialog == this.helper.dialog) {
            this.helper.dialogType = -1;
            this.helper.dialog = null;
        }
    }
}
