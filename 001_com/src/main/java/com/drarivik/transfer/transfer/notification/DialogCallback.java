package com.drarivik.transfer.transfer.notification;

import android.os.Bundle;

/**
 * Told which way a TransferDialogHelper dialog was left: a null extra for its main (right) button
 * or the back key, an empty Bundle for its other (left) button.
 */
public interface DialogCallback {
    void onActionPerformed(Bundle extra);

    /** The dialog closed by itself (AutoDismissHandler): no answer was given, so by default nothing follows. */
    default void onDialogAutoDismiss() {
    }
}
