/*
 * Keeps one ProgressButton in step with the download, install and upgrade state of one bound app.
 * The constructor registers with DownloadAppReceiver and AppUpgradeManager2, bindApp adds a
 * per-app listener on BannerDownloadManager, and release undoes all three, so release must be
 * called when the button goes away. Progress from onProgress is stored on the AppInfo and sent as
 * a Message to DownloadMessageHandler, which draws the percentage and, at 100, switches the button
 * to its finished look. progressListener and thirdAppupgrade instead update AppInfo fields and
 * redraw through UiUtil.updateButtonState.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerDownloadManager;

/**
 * 应用下载后 下载按钮状态数据刷新
 */
public class DownloadButtonHolder implements DownloadProgressListener,
        UpgradeCallback,
        com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener {

    /**
     * The view passed to the constructor is cast to ProgressButton, so any other view type fails
     * at construction.
     */
    private ProgressButton button;
    /**
     * Package-private so DownloadMessageHandler can read the bound id; it is null until bindApp,
     * and onProgress, refreshProgress and updateButtonState dereference it without a check.
     */
    AppInfo appInfo;
    private Context context;

    /**
     * One handler per holder, so each queued progress message is checked against this holder's
     * current app.
     */
    private MessageHandler handler = new DownloadMessageHandler(this);

    /**
     * Registration happens here, before any app is bound, so callbacks can arrive while appInfo is
     * still null; only progressListener and thirdAppupgrade guard against that.
     */
    public DownloadButtonHolder(Context context, View btn) {
        this.context = context;
        button = (ProgressButton) btn;
        DownloadAppReceiver.regObserver(this);
        AppUpgradeManager2.getInstance().addListener(this);
    }

    public void release() {
        DownloadAppReceiver.unRegObserver(this);
        AppUpgradeManager2.getInstance().removeListener(this);
        if (appInfo != null) {
            BannerDownloadManager.getInstance().unregisterListener(appInfo.getId(), this);
        }
    }

    /**
     * The previous app's listener is removed first, so the holder gets per-app callbacks only for
     * the current app; a null argument throws at getId after the field is already replaced.
     */
    public void bindApp(AppInfo app) {
        if (appInfo != null) {
            BannerDownloadManager.getInstance().unregisterListener(appInfo.getId(), this);
        }
        appInfo = app;
        BannerDownloadManager.getInstance().registerListener(appInfo.getId(), this);
    }

    @Override
    public void update() {
    }

    @Override
    public void upgradefinish() {
    }

    @Override
    public void thirdAppupgrade(String packname, boolean success) {
        // Upgrade results are matched by package name, not by app id.
        if (appInfo != null && appInfo.getPkname() != null && appInfo.getPkname().equals(packname)) {
            // Only a success on an app already flagged for the upgrade list clears the flag; a
            // failure, or a success on an unflagged app, sets the flag and download type -2.
            if (success && appInfo.isUpgradeListbean()) {
                appInfo.setUpgradeListbean(false);
            } else {
                appInfo.setUpgradeListbean(true);
                appInfo.setDownLoadType(-2);
            }
            //刷新界面
            UiInstance.getInstance().post(new ContentRefresher(this));
        }
    }

    @Override
    public void onProgress(int appId, int status, int progress) {
        // The id check keeps progress for other apps off this button; the percentage rides in what
        // and the boxed id in obj so the handler can drop messages that outlive a rebind.
        if (appId == appInfo.getId()) {
            appInfo.setTempprogressdata(progress);
            Message m = new Message();
            m.what = progress;
            m.obj = appId;
            UiInstance.getInstance().sendMessage(m, handler);
        }
    }

    final void refreshProgress() {
        // For signature type 4 the part of the size not covered by the patch, (size - patch) /
        // size as a percentage, counts as done, and the patch progress is scaled by patch / size
        // on top of it.
        if (appInfo.getSignatureType() == 4) {
            // 4 时按补丁大小计算进度
            int progress = (int) ((int) (((appInfo.getSize() - appInfo.getPatchSize2()) / appInfo.getSize())
                    * 100.0) + appInfo.getTempprogressdata() * (appInfo.getPatchSize2() / appInfo.getSize()));
            button.setText(progress + "%");
            button.setProgress(progress);
        } else {
            button.setText(appInfo.getTempprogressdata() + "%");
            button.setProgress(appInfo.getTempprogressdata());
        }
    }

    /**
     * Run when progress reaches 100; with root available the app gets download type 8 and a
     * disabled button, otherwise the button gets the normal enabled look.
     */
    final void updateButtonState() {
        if (AppConfig.isGetRoot()) {
            appInfo.setDownLoadType(8);
            button.setTextColor(context.getResources()
                    .getColor(ColorRes.btn_disabled_text_initial));
            button.setBackgroundColor(context.getResources().getColor(ColorRes.btn_disabled_bg));
            button.setFillColor(context.getResources().getColor(ColorRes.btn_disabled_fill));
            button.setTextColor(context.getResources()
                    .getColor(ColorRes.btn_disabled_text));
            button.setText(context.getString(StringRes.disabled_button_label));

            button.setEnabled(false);
        } else {
            button.setBackgroundColor(context.getResources().getColor(ColorRes.btn_normal_color));
            button.setFillColor(context.getResources().getColor(ColorRes.btn_normal_fill));
            button.setTextColor(context.getResources().getColor(ColorRes.btn_normal_color));
            button.setText(context.getString(StringRes.enabled_button_label));
            button.setEnabled(true);
        }
        // After this the holder receives no more per-app progress until bindApp registers it
        // again.
        BannerDownloadManager.getInstance().unregisterListener(appInfo.getId(), this);
    }

    @Override
    public void progressListener(int progress, String pkName, int appid, int downloadtype) {
        // The null check covers callbacks that arrive before bindApp.
        if (appInfo != null && appInfo.getId() == appid) {
            applyProgress(progress, downloadtype);
            refresh();
        }
    }

    /**
     * Stores the reported type and progress first, then adjusts fields for types 3 and -2 based on
     * the installed version that UiUtil reports.
     */
    private void applyProgress(int progress, int downloadtype) {
        appInfo.setDownLoadType(downloadtype);
        appInfo.setTempprogressdata(progress);
        if (downloadtype == 3) {
            // For type 3 the stored version code is raised to the installed one when the installed
            // one is newer, and a toast is shown when root is available.
            int versionCode = UiUtil.getVersionCode(appInfo.getPkname(), DaemonApplication.mContext);
            if (appInfo.getVersioncode() < versionCode) {
                appInfo.setVersioncode(versionCode);
            }
            if (AppConfig.isGetRoot()) {
                BasicActivity.showToast(
                        context.getString(StringRes.root_install_toast,
                                appInfo.getName()), 0);
            }
        } else if (downloadtype == -2) {
            // For type -2 a matching installed version turns the entry into type 3 with the
            // upgrade flag cleared; a UiUtil result of -1 with a positive stored version keeps -2
            // and resets the signature type to -1; any other result leaves the values from the top
            // of this method.
            int v = UiUtil.getVersionCode(appInfo.getPkname(), DaemonApplication.mContext);
            if (appInfo.getVersioncode() == v) {
                appInfo.setUpgradeListbean(false);
                appInfo.setDownLoadType(3);
            } else if (v == -1 && appInfo.getVersioncode() > 0) {
                appInfo.setUpgradeListbean(false);
                appInfo.setDownLoadType(-2);
                appInfo.setSignatureType(-1);
            }
        }
    }

    /**
     * All drawing goes through UiUtil.updateButtonState with the current AppInfo, so field changes
     * made before this call decide the button's look.
     */
    public void refresh() {
        bindView();
    }

    private void bindView() {
        UiUtil.updateButtonState(context, appInfo, button);
    }
}
