package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog;

/**
 * Callbacks for ActionDialog. Each one runs after the dialog is already dismissed.
 */
public interface DialogListener {
     void onCancelled();

     void onConfirm();

     void onRetry();
}
