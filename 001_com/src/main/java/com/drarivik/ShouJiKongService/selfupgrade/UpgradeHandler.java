/*
 * Runs UpgradeManager's numbered messages on the handler's thread. Message 0 cancels the flow.
 * Messages 16, 17 and 18 show the checking, optional and update dialogs. Message 19 writes arg1
 * into the progress bar and the percent label. Message 20 switches the dialog to its status text,
 * and 21 tries auto-install. Any other code is ignored.
 */
package com.drarivik.ShouJiKongService.selfupgrade;

import android.os.Handler;
import android.os.Message;

public class UpgradeHandler extends Handler {
    final UpgradeManager owner;

    public UpgradeHandler(UpgradeManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.owner.cancelUpgrade();
                break;
            case 19:
                // A progress message that arrives before any progress views exist is dropped.
                if (UpgradeManager.progressViews != null) {
                    UpgradeManager.progressViews.progressBar.setProgress(msg.arg1);
                    UpgradeManager.progressViews.percentText.setText(msg.arg1 + "%");
                }
                break;
            case 20:
                this.owner.showDownloadingView();
                break;
            case 17:
                this.owner.showOptionalDialog();
                // close the dialog again after 3 seconds
                this.owner.handler.sendEmptyMessageDelayed(0, 3000);
                break;
            case 18:
                this.owner.showUpdateDialog();
                break;
            case 16:
                this.owner.showCheckingDialog();
                break;
            case 21:
                this.owner.tryAutoInstall();
                break;
            default:
                break;
        }
    }
}
