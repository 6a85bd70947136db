/*
 * Key listener that intercepts the back key on a dialog, optionally closes it, and reports
 * onBackPressed.
 */
package com.drarivik.transfer.transfer.notification;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyBackListener implements DialogInterface.OnKeyListener {
    final TransferDialogHelper helper;
    final DialogListener callback;
    final boolean dismissOnBack;

    KeyBackListener(TransferDialogHelper transferDialogHelper, boolean dismissOnBack,
            DialogListener dialogCallback) {
        this.helper = transferDialogHelper;
        this.dismissOnBack = dismissOnBack;
        this.callback = dialogCallback;
    }

    // Reacts only to the release of the back key.
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // ACTION_UP is 1 and KEYCODE_BACK is 4. Returning false leaves other keys, and the back
        // key-down, to the dialog's default handling.
        if (event.getAction() != 1 || keyCode != 4) {
            return false;
        }
        if (this.dismissOnBack) {
            dialog.dismiss();
        }
        if (this.callback != null) {
            this.callback.onBackPressed();
        }
        // Consuming the release stops the dialog's own back handling, so with dismissOnBack false
        // the dialog stays open.
        return true;
    }
}
