/*
 * Shows a two-button install dialog on the current activity for one install info and handles the
 * user's choice. The right button toggles a per-package InstallRecord in the shared
 * pendingInstalls map, asks AppInstallChecker to clean up the download path, and sends a stat
 * report carrying the absolute value of code. The left button opens a follow-up dialog through
 * ActionDispatcher. The latest dialog is held through a soft reference, so a new show dismisses
 * the old one and isDialogShowing can query it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import android.app.Activity;
import android.app.Dialog;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallChecker;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IInstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.stat.report.InstallTrackerManager;
import com.drarivik.stat.report.StatReporter;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class InstallDialog {
    /**
     * Keyed by package name, so there is at least one slot and at most one record per package;
     * public and static, so every dialog and any other caller share the same map.
     */
    public static ConcurrentHashMap<String, InstallRecord> pendingInstalls = new ConcurrentHashMap<String, InstallRecord>();

    private static SoftReference<Dialog> dialogRef = null;

    /**
     * Soft reference, so the dialog may be reclaimed under memory pressure; get() then returns
     * null, and every read here treats that as not showing.
     */
    static SoftReference<Dialog> currentDialog = null;

    /**
     * Returns silently when the info is null or no live activity exists. Otherwise the dialog work
     * is posted to the UI thread, so this can be called from any thread and returns before the
     * dialog appears.
     */
    public static void show(final IInstallInfo installInfo, final int code) {
        if (installInfo == null) return;
        final Activity activity = ActionDispatcher.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) return;
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Dismiss the previous dialog before showing a new one
                    if (null != currentDialog) {
                        Dialog dialog = currentDialog.get();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    DialogParams diadlogParams = new DialogParams();
                    diadlogParams.leftText = activity.getString(StringRes.installDialogLeftButton);
                    diadlogParams.title = activity.getString(StringRes.installDialogTitle);
                    diadlogParams.message = activity
                                                    .getString(StringRes.installDialogMessage);
                    diadlogParams.rightText = activity
                                                     .getString(StringRes.installDialogRightButton);
                    diadlogParams.type = 1;
                    Dialog dialog = DialogUtil.show(activity, diadlogParams,
                                                    new DialogClickListener() {

                                                        public void onClick(ClickButton button, Object object, int which) {
                                                            switch (button) {
                                                                case left:
                                                                    showPrompt();
                                                                    break;
                                                                case right:
                                                                    // Toggle the pending record for this package
                                                                    if (pendingInstalls.containsKey(installInfo
                                                                            .getPkgName())) {
                                                                        // A second right click for the same package undoes
                                                                        // the first: the first tap adds a record for that
                                                                        // package, the next tap removes it.
                                                                        pendingInstalls
                                                                                       .remove(installInfo
                                                                                               .getPkgName());
                                                                    } else {
                                                                        // A new record starts with count 1 (0 incremented
                                                                        // once), state 3 and retries 5, and takes its appId
                                                                        // and pkgName from the install info.
                                                                        InstallRecord record = new InstallRecord();
                                                                        record.appId = installInfo
                                                                                               .getAppId();
                                                                        record.pkgName = installInfo
                                                                                                 .getPkgName();
                                                                        record.state = 3;
                                                                        record.count++;
                                                                        record.retries = 5;
                                                                        pendingInstalls
                                                                                       .put(installInfo
                                                                                               .getPkgName(),
                                                                                            record);
                                                                    }
                                                                    // Runs after either branch of the toggle, so cleanup
                                                                    // and the stat report happen on every right-button
                                                                    // click, whether a record was added or removed.
                                                                    AppInstallChecker
                                                                                     .cleanup(installInfo
                                                                                                      .getDownloadPath(),
                                                                                              installInfo
                                                                                                         .getPkgName());

                                                                    // Math.abs turns a negative code such as -4 into 4
                                                                    // before it is reported; the track is created for
                                                                    // the package with an empty string as its second
                                                                    // argument.
                                                                    StatReporter
                                                                                .report(InstallTrackerManager
                                                                                                .getInstance()
                                                                                                .createTrack(installInfo
                                                                                                        .getPkgName(),
                                                                                                             "",
                                                                                                             (byte) 2),
                                                                                        (short) 5,
                                                                                        Math.abs(code),
                                                                                        3,
                                                                                        0,
                                                                                        true);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    });
                    // Stored only after DialogUtil.show returns; if show returns null, the
                    // reference holds null and isDialogShowing reports false.
                    currentDialog = new SoftReference<Dialog>(dialog);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the left button; it fetches the activity again at click time because the one
     * captured by show may have finished, and returns if none is live.
     */
    static void showPrompt() {
        Activity activity = ActionDispatcher.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) return;
        ActionDispatcher.getInstance().showDialog(9,
                                                  1, null, null,
                                                  activity);
    }

    /**
     * True only while the last dialog stored by show is still referenced and visible;
     * currentDialog is written on the UI thread, so a call from that thread sees the latest value.
     */
    public static boolean isDialogShowing() {
        if (currentDialog != null) {
            Dialog dialog = currentDialog.get();
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
