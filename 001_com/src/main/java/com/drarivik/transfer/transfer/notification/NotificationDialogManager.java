package com.drarivik.transfer.transfer.notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The transfer dialogs for callers that listen with a DialogListener: the main button calls
 * onPositiveButtonClick, the other onNegativeButtonClick, the back key onBackPressed.
 */
public class NotificationDialogManager extends TransferDialogHelper {

    public void show(Activity activity, int type) {
        showDialog(activity, type);
    }

    public void show(Activity activity, int type, DialogListener listener) {
        show(activity, type, listener, true);
    }

    public void show(Activity activity, int type, final DialogListener listener, final boolean cancelable) {
        if (listener == null) {
            showDialog(activity, type, cancelable);
            return;
        }
        showDialog(activity, type, new DialogCallback() {
            public void onActionPerformed(Bundle extra) {
                if (extra == null) {
                    listener.onPositiveButtonClick();
                } else {
                    listener.onNegativeButtonClick();
                }
            }
        }, cancelable);
        if (dialog != null && dialogType == type) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && cancelable) {
                        listener.onBackPressed();
                    }
                    return false;
                }
            });
        }
    }

    public void dismiss(int type) {
        dismissType(type);
    }

    /** Removes the transfer-state notification from the status bar. */
    public void cancelNotification() {
        TransferNotifier.getInstance(com.drarivik.transfer.KApplication.getInstance()).cancelNotification();
    }
}
