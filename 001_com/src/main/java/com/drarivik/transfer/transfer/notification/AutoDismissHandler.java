/*
 * Handles close requests on a given looper. A message with what 1 that carries a Dialog closes
 * that dialog and notifies the helper's callback.
 */
package com.drarivik.transfer.transfer.notification;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AutoDismissHandler extends Handler {
    final TransferDialogHelper helper;

    AutoDismissHandler(TransferDialogHelper transferDialogHelper, Looper looper) {
        super(looper);
        this.helper = transferDialogHelper;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Other what values, or an obj that is not a Dialog, are ignored.
                if (msg.obj != null && (msg.obj instanceof Dialog)) {
                    Dialog d = (Dialog) msg.obj;
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                    // The callback fires even if the dialog had already been closed.
                    if (this.helper.callback != null) {
                        this.helper.callback.onDialogAutoDismiss();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
