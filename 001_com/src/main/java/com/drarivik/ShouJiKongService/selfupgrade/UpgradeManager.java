/*
 * Drives the self-upgrade UI as a small state machine over the static UpgradeState. startCheck
 * moves the flow from IDLE to CHECKING and asks the SelfUpgradeManager checker to check. The
 * checker reports back through onUpgradeEvent and onProgressChange. Those callbacks post numbered
 * messages to UpgradeHandler, so dialogs and progress views change on the handler's thread. The
 * three dialog builders act only while state is still CHECKING, so dialog messages that arrive
 * after a cancel back to IDLE do nothing. State, checker, progress views, listeners and
 * upgradeType are static and shared by every instance.
 */
package com.drarivik.ShouJiKongService.selfupgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.selfupgrade.callback.DownloadCallback;
import com.drarivik.ShouJiKongService.selfupgrade.model.DownloadInfo;
import com.drarivik.ShouJiKongService.selfupgrade.util.DateUtils;
import com.drarivik.ShouJiKongService.selfupgrade.util.FormatUtils;
import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;

public class UpgradeManager implements DownloadCallback, UpgradeEventListener {
    /**
     * Shared across instances. startCheck runs only from IDLE and startDownload only from
     * CHECKING, so this field gates repeated calls.
     */
    private static UpgradeState state = UpgradeState.IDLE;
    /**
     * Replaced by each new UpgradeManager. startDownload and the update dialog's cancel listener
     * reach it statically.
     */
    static SelfUpgradeManager checker = null;

    /**
     * A value of 1 lets event 2 show the update dialog. A value of 2 skips the optional dialog and
     * fires upgradeListener on event 6. Any other value enables neither.
     */
    public static int upgradeType = 0;

    /**
     * Built by showUpdateDialog from that dialog's views, or injected through setProgressViews.
     * onProgressChange and message 19 skip their work while it is null, but showDownloadingView
     * assumes it is set.
     */
    public static ProgressViews progressViews = null;
    private static ReadyListener readyListener = null;
    private static UpgradeListener upgradeListener = null;

    private Context context = null;
    /**
     * The one dialog currently open. Every builder dismisses it before showing a new one, so at
     * most one upgrade dialog is held.
     */
    private Dialog dialog = null;
    /**
     * Time of the last dialog post, used to keep a minimum two-second gap before the next dialog.
     */
    private long checkStartTime = 0;

    /**
     * Cleared by startCheck and set by events 2 and 17. showUpdateDialog uses fallback texts while
     * it is null.
     */
    private DownloadInfo versionInfo = null;

    /**
     * Uses the implicit no-argument Handler constructor, so messages run on the looper of the
     * thread that constructs this manager, and that thread must have a looper.
     */
    Handler handler = new UpgradeHandler(this);

    public UpgradeManager(Context context) {
        synchronized (this) {
            this.context = context;
            this.dialog = null;

            // Resets the shared state, so creating a new manager abandons whatever flow the
            // previous checker was driving.
            UpgradeManager.state = UpgradeState.IDLE;

            // This instance is passed twice, serving both as the download callback and as the
            // event listener.
            UpgradeManager.checker = new SelfUpgradeManager(context, this, this);
        }
    }

    public void startCheck() {
        synchronized (this) {
            Logger.info("SelfUpgrade", "[SelfUpgradeProcess] startToCheck");
            // A second call while a check or a download is under way is ignored.
            if (UpgradeManager.state == UpgradeState.IDLE) {
                this.versionInfo = null;
                UpgradeManager.state = UpgradeState.CHECKING;
                // Results come back later through onUpgradeEvent.
                UpgradeManager.checker.checkVersion();
            }
        }
    }

    /**
     * Called by the update dialog's button. Only a flow still in CHECKING can start downloading,
     * so a second tap does nothing once state is DOWNLOAD.
     */
    public static void startDownload() {
        synchronized (UpgradeManager.class) {
            Logger.info("SelfUpgrade", "[SelfUpgradeProcess] startToDownload");
            if (UpgradeManager.state == UpgradeState.CHECKING && UpgradeManager.checker != null) {
                UpgradeManager.state = UpgradeState.DOWNLOAD;
                UpgradeManager.checker.startDownload();
            }
        }
    }

    /**
     * Reached from message 0, from the dialogs' cancel listeners, and at the end of event 6.
     */
    final void cancelUpgrade() {
        synchronized (this) {
            Logger.info("SelfUpgrade", "[SelfUpgradeProcess] cancel");
            UpgradeManager.state = UpgradeState.IDLE;
            dismissDialog();
            // Dropping pending messages 0 and 16 to 19 keeps a delayed dialog or progress update
            // from reappearing after the cancel.
            this.handler.removeMessages(0);
            this.handler.removeMessages(17);
            this.handler.removeMessages(16);
            this.handler.removeMessages(18);
            this.handler.removeMessages(19);
        }
    }

    /**
     * Runs for message 20. It dereferences progressViews without a null check, so the update
     * dialog must have been built first. It hides the bar and the percent label and leaves only
     * the status text visible.
     */
    final void showDownloadingView() {
        UpgradeManager.progressViews.checkingView.setVisibility(View.GONE);
        UpgradeManager.progressViews.downloadView.setVisibility(View.VISIBLE);
        UpgradeManager.progressViews.progressBar.setVisibility(View.GONE);
        UpgradeManager.progressViews.percentText.setVisibility(View.GONE);
        UpgradeManager.progressViews.messageText.setText(this.context.getResources().getString(R.string.upgrade_status_text));
        UpgradeManager.progressViews.messageText.setVisibility(View.VISIBLE);
    }

    final void showCheckingDialog() {
        // Acts only while checking. After a cancel or once downloading, this message does nothing.
        if (UpgradeManager.state == UpgradeState.CHECKING) {
            dismissDialog();
            Dialog dialog = new Dialog(this.context, R.style.upgrade_dialog);
            // A back press or outside cancel ends the whole flow, not just this dialog.
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.upgrade_checking_dialog);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelUpgrade();
                }
            });
            ImageView spinner = (ImageView) dialog.findViewById(R.id.upgrade_loading_image);
            // The layout's image must hold an AnimationDrawable, or this cast throws. The
            // animation is started before the dialog is shown.
            AnimationDrawable animationDrawable = (AnimationDrawable) spinner.getDrawable();
            animationDrawable.start();
            dialog.show();
            this.dialog = dialog;
        }
    }

    final void showOptionalDialog() {
        // Skipped for forced upgrades, which leaves any earlier dialog open. The handler still
        // posts its three-second cancel message in that case.
        if (UpgradeManager.state == UpgradeState.CHECKING && !UpgradeManager.isForceUpgrade()) {
            dismissDialog();
            Dialog dialog = new Dialog(this.context, R.style.upgrade_dialog);
            dialog.setCancelable(true);
            
            dialog.setContentView(R.layout.upgrade_notice_dialog);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelUpgrade();
                }
            });
            dialog.show();
            this.dialog = dialog;
        }
    }

    final void showUpdateDialog() {
        // Reached through message 18, which event 2 posts only when upgradeType is 1.
        if (UpgradeManager.state == UpgradeState.CHECKING && context != null) {
            dismissDialog();
            Dialog dialog = new Dialog(this.context, R.style.upgrade_dialog);
            dialog.setCancelable(true);
                        
            dialog.setContentView(R.layout.upgrade_new_version_dialog);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling this dialog also stops the checker's download before the flow is
                    // reset.
                    UpgradeManager.checker.cancelDownload();
                    cancelUpgrade();
                }
            });

            String titleFormat = context.getResources().getString(R.string.upgrade_new_version_title);
            TextView titleText = (TextView) dialog.findViewById(R.id.upgrade_title);
            // With no versionInfo, the title falls back to the literal "3.6.x".
            titleText.setText(String.format(titleFormat,
                    versionInfo != null ? versionInfo.getVersionName() : "3.6.x"));

            TextView tvPublishTime = (TextView) dialog.findViewById(R.id.upgrade_publish_time);
            String timeFormat = context.getString(R.string.upgrade_publish_time);
            String publishTime = versionInfo != null ? versionInfo.getPublishTime() : null;
            // getPublishTime returns an empty string when the raw time is missing or cannot be
            // parsed, and the line is hidden in that case.
            if (TextUtils.isEmpty(publishTime)) {
                tvPublishTime.setVisibility(View.GONE);
            } else {
                tvPublishTime.setText(String.format(timeFormat, publishTime));
            }

            String sizeFormat = context.getResources().getString(R.string.upgrade_file_size);
            TextView sizeText = (TextView) dialog.findViewById(R.id.upgrade_file_size);
            sizeText.setText(String.format(sizeFormat,
                    versionInfo != null ? FormatUtils.formatFileSize(versionInfo.getFileSize()) : "未知"));

            // A new ProgressViews replaces any earlier one, so later progress messages drive this
            // dialog's views.
            UpgradeManager.progressViews = new ProgressViews();
            UpgradeManager.progressViews.downloadView = dialog.findViewById(R.id.upgrade_download_layout);
            UpgradeManager.progressViews.progressBar = (ProgressBar) dialog.findViewById(R.id.upgrade_progress_bar);
            UpgradeManager.progressViews.progressBar.setProgress(0);
            UpgradeManager.progressViews.percentText = (TextView) dialog.findViewById(R.id.upgrade_percent);
            UpgradeManager.progressViews.percentText.setText("0%");
            UpgradeManager.progressViews.messageText = (TextView) dialog.findViewById(R.id.upgrade_message);
            UpgradeManager.progressViews.checkingView = dialog.findViewById(R.id.upgrade_prompt_layout);

            View btnUpdate = dialog.findViewById(R.id.upgrade_button);
            // Swaps the prompt area for the download area, then calls startDownload. If state is
            // no longer CHECKING, the swap still happens but no download starts.
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeManager.progressViews.checkingView.setVisibility(View.GONE);
                    UpgradeManager.progressViews.downloadView.setVisibility(View.VISIBLE);
                    UpgradeManager.startDownload();
                }
            });

            // The dialog is shown only for an Activity that is not finishing. Otherwise it is
            // neither shown nor stored, and the new-version flag stays set.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                    SelfUpgradeManager.setNewVersionFlag(false);
                    this.dialog = dialog;
                }
            }
        }
    }

    /**
     * Runs for message 21, which event 17 posts. It closes any dialog, then calls readyListener
     * only when daysSinceNow gives at least 3 for the last major dialog and at least 1 for the
     * last notification. For example, values of 5 and 0 fail the second test, so nothing is
     * called.
     */
    final void tryAutoInstall() {
        if (UpgradeManager.state == UpgradeState.CHECKING) {
            dismissDialog();
            if (this.context != null
                    && DateUtils.daysSinceNow(UpgradePrefs.getLastMajorDialogTime()) >= 3
                    && DateUtils.daysSinceNow(UpgradePrefs.getLastNotifyTime(0L)) >= 1
                    && UpgradeManager.readyListener != null) {
                UpgradeManager.readyListener.onReady();
            }
        }
    }

    /**
     * Exceptions from dismiss are printed rather than thrown. The field is cleared even when the
     * dialog was not showing, so a builder can always start fresh.
     */
    public void dismissDialog() {
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                try {
                    this.dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.dialog = null;
        }
    }

    @Override
    public void onUpgradeEvent(int event, DownloadInfo versionInfo) {
        Logger.info("SelfUpgrade", "[SelfUpgradeProcess] onSelfUpgradeEvent:::mState=" + UpgradeManager.state);
        // Every event that arrives after a cancel, while state is IDLE, is ignored.
        if (UpgradeManager.state != UpgradeState.IDLE) {
            switch (event) {
                // Starts the two-second timer and shows the spinner dialog.
                case 1:
                    if (UpgradeManager.state == UpgradeState.CHECKING) {
                        this.checkStartTime = System.currentTimeMillis();
                        this.handler.sendEmptyMessage(16);
                    }
                    break;
                case 2:
                    // Ignored unless upgradeType is 1. The info is kept for showUpdateDialog.
                    if (isNormalUpgrade() && UpgradeManager.state == UpgradeState.CHECKING) {
                        this.versionInfo = versionInfo;
                        // the next dialog appears no sooner than 2 seconds after the check started
                        long elapsedTime = System.currentTimeMillis() - this.checkStartTime;
                        // For example, an elapsed time of 500 ms gives a delay of 1500 ms, and
                        // 2500 ms gives no delay.
                        long delay = elapsedTime < 2000L ?
                                2000L - elapsedTime : 0;
                        // Restarting the timer measures any later gap from this post.
                        this.checkStartTime = System.currentTimeMillis();
                        this.handler.sendEmptyMessageDelayed(18, delay);
                    }
                    break;
                case 3:
                    // Uses the same two-second spacing, then shows the optional notice, which
                    // message 17 closes again after three seconds.
                    if (UpgradeManager.state == UpgradeState.CHECKING) {
                        long elapsedTime = System.currentTimeMillis() - this.checkStartTime;
                        long delay = elapsedTime < 2000L ?
                                2000L - elapsedTime : 0;
                        this.checkStartTime = System.currentTimeMillis();
                        this.handler.sendEmptyMessageDelayed(17, delay);
                    }
                    break;
                case 17:
                    if (UpgradeManager.state == UpgradeState.CHECKING) {
                        this.versionInfo = versionInfo;
                        // The info is stored first, then tryAutoInstall runs through message 21.
                        this.handler.sendEmptyMessageDelayed(21, 0);
                    }
                    break;
                case 16:
                    // Forwarded as message 20 in any non-IDLE state, which switches the update
                    // dialog to its status text.
                    this.handler.sendEmptyMessage(20);
                    break;
                // For a forced upgrade the listener fires first. The install screen opens only if
                // a download was started from the dialog. Either way the flow ends in IDLE.
                case 6:
                    if (isForceUpgrade()) {
                        upgradeListener.onUpgrade();
                    }
                    if (UpgradeManager.state == UpgradeState.DOWNLOAD) {
                        Intent intent = new Intent(this.context, SelfUpgradeInstallActivity.class);
                        this.context.startActivity(intent);
                    }

                    cancelUpgrade();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onProgressChange(int appId, int totalSize, int downloadSize) {
        Logger.info("SelfUpgrade",
                "[SelfUpgradeProcess] onProgressChange total: " + totalSize + " progress: " + downloadSize);
        if (UpgradeManager.progressViews != null) {
            // Posting moves the view update onto the handler's thread. downloadSize travels in
            // arg1 and is shown directly as bar progress and before a percent sign, so totalSize
            // is only logged.
            Message msg = handler.obtainMessage(19);
            msg.arg1 = downloadSize;
            msg.sendToTarget();
        }
    }

    /**
     * Read on every event through isForceUpgrade and isNormalUpgrade, so it must be set before
     * events arrive.
     */
    public static void setUpgradeType(int type) {
        UpgradeManager.upgradeType = type;
    }

    public static boolean isForceUpgrade() {
        return UpgradeManager.upgradeType == 2;
    }

    public static boolean isNormalUpgrade() {
        return UpgradeManager.upgradeType == 1;
    }

    public static void setProgressViews(ProgressViews progressViews) {
        UpgradeManager.progressViews = progressViews;
    }

    public static void setReadyListener(ReadyListener listener) {
        UpgradeManager.readyListener = listener;
    }

    public static void setUpgradeListener(UpgradeListener listener) {
        UpgradeManager.upgradeListener = listener;
    }
}
