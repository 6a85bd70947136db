/*
 * Closes the given ServerAcceptFilesDlgActivity when a broadcast with the cancel-request action
 * arrives; whoever registers it decides which broadcasts can reach it.
 */
package com.drarivik.transfer.transfer.mainactivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishOnCancelReceiver extends BroadcastReceiver {

    final ServerAcceptFilesDlgActivity activity;

    FinishOnCancelReceiver(ServerAcceptFilesDlgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and any other action are ignored.
        if (intent != null && "com.drarivik.transfer.ACTION_CANCLE_REQUEST_TRANSFER_FILES_NOTIFY_UI".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
