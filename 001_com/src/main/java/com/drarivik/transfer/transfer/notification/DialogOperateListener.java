package com.drarivik.transfer.transfer.notification;

import android.os.Bundle;

/**
 * A dialog callback split into its two answers: the main button (onPositive) and the other one
 * (onNegative).
 */
public abstract class DialogOperateListener implements DialogCallback {
    public abstract void onPositive();

    public abstract void onNegative();

    @Override
    public void onActionPerformed(Bundle extra) {
        if (extra == null) {
            onPositive();
        } else {
            onNegative();
        }
    }
}
