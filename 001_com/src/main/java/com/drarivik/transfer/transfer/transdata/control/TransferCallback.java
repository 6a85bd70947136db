package com.drarivik.transfer.transfer.transdata.control;

import android.os.Bundle;

import com.drarivik.transfer.transfer.notification.DialogCallback;

/**
 * A dialog callback that only cares about the main button (or back key) being chosen.
 */
public abstract class TransferCallback implements DialogCallback {
    public abstract void onConfirm();

    @Override
    public void onActionPerformed(Bundle extra) {
        if (extra == null) {
            onConfirm();
        }
    }
}
