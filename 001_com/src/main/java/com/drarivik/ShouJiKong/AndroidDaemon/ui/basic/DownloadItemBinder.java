/*
 * Keeps one app's download row in step with its download state. It binds to an AppInfo, listens
 * for progress from the download receiver, the banner download manager and the upgrade manager,
 * and redraws a progress bar, progress text, status text and action button. Progress callbacks
 * either store the new percent and type on the item and call refresh, or post a message to the
 * handler, which redraws the bar and texts. The item's download type picks the status line and the
 * button look, and the button setter also chooses whether the status views or the other views are
 * shown. The constructor registers listeners and release removes them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadProgressView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.DownloadTextView;

import java.util.List;

public class DownloadItemBinder implements DownloadProgressListener, UpgradeCallback, com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener{
    
    private Context context;
    private Button actionButton;
    private View statusContainer;
    private DownloadTextView progressText;
    private TextView statusText;
    private DownloadProgressView progressView;
    // Views for display of which need to hide while downloading
    private List<View> otherViews;
    /**
     * The item currently shown; bindItem replaces it, and every redraw reads its progress, sizes
     * and type.
     */
    AppInfo downloadItem;
    
    private MessageHandler handler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages carrying any other app id are dropped, including posts queued for an item
            // that bindItem has since replaced.
            if (msg == null || msg.obj == null
                    || ((Integer) msg.obj).intValue() != downloadItem.getId()) {
                return;
            }
            updateProgressBar();
            updateProgressText();
            updateStatusText(downloadItem.getDownLoadType());
            // msg.what carries the percent set in onProgress, so reaching 100 ends this binder's
            // banner subscription for the item.
            if (msg.what == 100) {
                unbindFromBanner();
            }
        }
    };

    /**
     * Expects rootView to hold the status layout, with the progress text and status text inside
     * it, and the progress bar.
     */
    public DownloadItemBinder(Context context, Button actionButton, List<View> otherViews, View rootView) {
        this.context = context;
        this.actionButton = actionButton;
        this.otherViews = otherViews;
        this.statusContainer = rootView.findViewById(IdRes.download_status_layout);
        this.progressText = (DownloadTextView) statusContainer.findViewById(IdRes.download_progress_text);
        this.statusText = (TextView) statusContainer.findViewById(IdRes.download_status_text);
        this.progressView = (DownloadProgressView)  rootView.findViewById(IdRes.download_progress_bar);
        DownloadAppReceiver.regObserver(this);//注册进度监听
        AppUpgradeManager2.getInstance().addListener(this);//注册签名更新的接口
        progressText.setFormat("%.2fM/%.2fM"); // Format for size progress text
        // The bar runs from 0 to 1000, ten steps per percent, matching setProgressLevel.
        progressView.setLimit(1000);
        progressView.setHeld(true);
    }
    
    /**
     * Needed once the row is no longer used, to undo the two registrations made in the constructor
     * and the banner one made by bindItem.
     */
    public void release() {
        DownloadAppReceiver.unRegObserver(this);
        AppUpgradeManager2.getInstance().removeListener(this);
        if (downloadItem != null) {
            BannerDownloadManager.getInstance().unregisterListener(downloadItem.getId(), this);
        }
    }
    
    public void bindItem(AppInfo item) {
        // The old item's banner subscription is dropped first, so the binder listens for one app
        // id at a time.
        if (this.downloadItem != null) {
            BannerDownloadManager.getInstance().unregisterListener(this.downloadItem.getId(), this);
        }
        downloadItem = item;
        BannerDownloadManager.getInstance().registerListener(this.downloadItem.getId(), this);
    }
    
    @Override
    public void update() {
    }
    
    @Override
    public void upgradefinish() {
    }
    
    @Override
    public void thirdAppupgrade(String pkname, boolean issuccess) {
        if (downloadItem == null){
            return;
        }
        // On success the upgrade flag is toggled: an item already marked for upgrade is cleared,
        // while any other is marked for upgrade with type -2. On failure it is marked for upgrade
        // with type -2.
        if (downloadItem.getPkname() != null && downloadItem.getPkname().equals(pkname)) {
            if (issuccess) {
                if (downloadItem.isUpgradeListbean()) {
                    downloadItem.setUpgradeListbean(false);
                } else {
                    downloadItem.setUpgradeListbean(true);
                    downloadItem.setDownLoadType(-2);
                }
            } else {
                downloadItem.setUpgradeListbean(true);
                downloadItem.setDownLoadType(-2);
            }

            // The item is captured now so the posted refresh redraws this item even if bindItem
            // swaps in another before it runs.
            final AppInfo item = downloadItem;
            UiInstance.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    refresh(item);
                }
            });
        }
    }

    @Override
    public void onProgress(int appId, int state, int percent) {
        // Only the bound app's progress is stored; the redraw is deferred to the handler through a
        // message carrying the percent and the app id.
        if (appId == downloadItem.getId()) {
            downloadItem.setTempprogressdata(percent);
            Message msg = new Message();
            msg.what = percent;
            msg.obj = appId;
            UiInstance.getInstance().postMessage(msg, handler);
        }
    }

    @Override
    public void progressListener(int progress, String pkname, int appId, int type) {
        if (downloadItem != null
                && downloadItem.getId() == appId) {
            // The progress value and the download type are stored before the redraw.
            updateDownloadState(progress, type);
            refresh(downloadItem);
        } else{
            Log.d("UIDwonloadProcess", "Progress nofify invalid, please check");
        }
    }
    
    /**
     * Stores the new type and progress, then, for the installed and need-update types, reconciles
     * the item with the version code UiUtil reports for its package.
     */
    private void updateDownloadState(int progress, int type) {
        downloadItem.setDownLoadType(type);
        downloadItem.setTempprogressdata(progress);
        switch (type){
        case 3: // DownLoadType_Installed
            // An installed item takes the reported version code when it is higher than the stored
            // one, e.g. stored 5 and reported 7 leave 7.
            int versionCode = UiUtil.getVersionCode(downloadItem.getPkname(),
                    DaemonApplication.mContext);
            if (downloadItem.getVersioncode() < versionCode) {
                downloadItem.setVersioncode(versionCode);
            }
            break;
        case -2: // DownLoadType_NeedUpdate
            int ver1 = UiUtil.getVersionCode(downloadItem.getPkname(),
                    DaemonApplication.mContext);
            // Equal version codes switch the item to type 3 and clear its upgrade flag; a reported
            // -1 with a positive stored version keeps type -2 but clears the upgrade flag and sets
            // signature type -1; any other case leaves the item as set above.
            if (downloadItem.getVersioncode() == ver1) {
                // Already installed
                downloadItem.setUpgradeListbean(false);
                downloadItem.setDownLoadType(3);
             } else if (ver1 == -1 && downloadItem.getVersioncode() > 0){
                    // Not installed on the device
                    downloadItem.setUpgradeListbean(false);
                    downloadItem.setDownLoadType(-2);
                    downloadItem.setSignatureType(-1);
            }
            break;
        // Types -1 to 2 only keep the stored type and progress.
        case -1:
            break;
        case 0:
            break;
        case 1:
            break;
        case 2:
            break;
        }
    }
    
    /**
     * Redraws all four views; the argument's type drives only the status text and button, while
     * the bar and progress text always read the bound item.
     */
    public void refresh(AppInfo item) {
        updateProgressBar();
        updateProgressText();
        updateStatusText(item.getDownLoadType());
        updateButtonState(item.getDownLoadType());
    }
    
    /**
     * For signature type 4 the part of the file outside the patch counts as done, and the stored
     * percent is added scaled by the patch's share of the full size; otherwise the stored percent
     * is used as it is.
     */
    final void updateProgressBar() {
        // Update download progress bar's progress
        int progress = 0;
        if (downloadItem.getSignatureType() == 4) {
            progress = (int) ((downloadItem.getSize() - downloadItem.getPatchSize2()) / downloadItem.getSize() * 100.0);
            progress += (downloadItem.getTempprogressdata() * (downloadItem.getPatchSize2() / downloadItem.getSize()));
            setProgressLevel(progress);
        } else {
            setProgressLevel(downloadItem.getTempprogressdata());
        }

        int type = downloadItem.getDownLoadType();
        // Type 8 forces a full bar; type 1 gets the paused look and every other type the normal
        // one.
        if (type == 8) {
            setProgressLevel(100);
        } else if (type == 1) {
            progressView.setProgressDrawable(context.getResources().getDrawable(DrawableRes.progress_paused));
        } else {
            progressView.setProgressDrawable(context.getResources().getDrawable(DrawableRes.progress_normal));
        }
    }

    private void setProgressLevel(int level) {
        // Maps a percent onto the 0 to 1000 range set in the constructor, e.g. 45 becomes 450.
        progressView.setTargetProgress(level * 10);
    }
    
    final void unbindFromBanner() {
        BannerDownloadManager.getInstance().unregisterListener(downloadItem.getId(), this);
    }
    
    final void updateProgressText() {
        progressText.setVisibility(View.VISIBLE);
        // Update download progress percentage text
        // 1.Signature task 2. Not signature task
        if (downloadItem.getSignatureType() == 4) {
            // Type 1 shows a percent string, computed for signature type 4 as in updateProgressBar
            // but as a double and rounded to two decimals, e.g. 87.456 becomes 87.46.
            if (downloadItem.getDownLoadType() == 1) {
                double p = (downloadItem.getSize()
                                - downloadItem.getPatchSize2())
                                / downloadItem.getSize() * 100.0;
                p += (downloadItem.getTempprogressdata() * (downloadItem
                        .getPatchSize2() / downloadItem.getSize()));
                p = Math.round(p * 100.0) / 100.0;
                progressText.showText(p + "%");
            } else {
                // Other types show the patch's transferred and total size in the format set in the
                // constructor.
                progressText.setTarget((float) downloadItem.getPatchCurSize(),
                        (float) downloadItem.getPatchSize2());
            }
        } else {
            if (downloadItem.getDownLoadType() == 1) {
                progressText.showText(downloadItem.getTempprogressdata() + "%");
            } else {
                // Plain downloads show the transferred and total size of the whole file.
                progressText.setTarget((float) downloadItem.getCurSize(),
                        (float)downloadItem.getSize());
            }
        }
    }
    
    private void updateStatusText(int downType) {
        // Only connect failure, active download with its speed from DownloadManager, and pause
        // show a line; INVISIBLE for the rest keeps the line's space in the layout.
        switch (downType) {
        case -1:
            statusText.setText(StringRes.status_connect_failed);
            statusText.setVisibility(View.VISIBLE);
            break;
        case 0:
            // download speed
            String downloadSpeed = DownloadManager.getInstance().getDownloadSpeed(downloadItem.getId());
            statusText.setText(downloadSpeed);
            statusText.setVisibility(View.VISIBLE);
            break;
        case 1:
            statusText.setText(StringRes.status_paused);
            statusText.setVisibility(View.VISIBLE);
            break;
        default:
            statusText.setVisibility(View.INVISIBLE);
        }
    }
    
    private void updateButtonState(int downType) {
        // Types with no case leave the button as it was last drawn.
        switch (downType) {
        case -2:
            setButtonUpgrade();
            break;
        case -1:
            setButtonDisabled();
            break;
        case 0:
            setButtonRetry();
            break;
        case 1:
            setButtonResume();
            break;
        case 2:
            setButtonInstall();
            break;
        case 3:
            setButtonOpen();
            break;
        case 7:
            setButtonPaused();
            break;
        case 8:
            setButtonDone();
            break;
        }
    }
    
    private void setButtonUpgrade() {
        setViewsVisible(false);
        // 更新按钮状态
        actionButton.setClickable(true);
        actionButton.setTextColor(0xffffffff);
        // Items on the upgrade list get the upgrade label, with the signature background for
        // signature types 1 and 2; others get a plain download button.
        if (downloadItem.isUpgradeListbean()) {
            if (downloadItem.getSignatureType() == 1 || downloadItem.getSignatureType() == 2) {
                actionButton.setBackgroundResource(DrawableRes.btn_action_signature_bg);
            } else {
                actionButton.setBackgroundResource(DrawableRes.btn_action_bg);
            }
            actionButton.setText(StringRes.btn_upgrade);
        } else {
            actionButton.setText(StringRes.btn_download);
            actionButton.setBackgroundResource(DrawableRes.btn_action_bg);
        }
    }
    
    private void setButtonResume() {
        setViewsVisible(true);
        actionButton.setTextColor(0xffffffff);
        actionButton.setClickable(true);
        if (downloadItem.getSignatureType() == 1 || downloadItem.getSignatureType() == 2) {
            actionButton.setBackgroundResource(DrawableRes.btn_resume_signature_bg);
        } else {
            actionButton.setBackgroundResource(DrawableRes.btn_resume_bg);
        }
        actionButton.setText(StringRes.btn_resume);
    }
    
    private void setButtonDisabled() {
        // Type -1 keeps the status views showing while the button stays inactive.
        setViewsVisible(true);
        actionButton.setClickable(false);
        actionButton.setTextColor(context.getResources().getColorStateList(ColorRes.btn_inactive_text));
        actionButton.setBackgroundResource(DrawableRes.btn_inactive_bg);
        actionButton.setText(StringRes.btn_disabled);
    }
    
    private void setButtonRetry() {
        setViewsVisible(true);
        if (downloadItem.getSignatureType() == 1 || downloadItem.getSignatureType() == 2) {// 是否是签名下载
            actionButton.setBackgroundResource(DrawableRes.btn_action_signature_bg);
        } else {
            actionButton.setBackgroundResource(DrawableRes.btn_action_bg);
        }
        actionButton.setTextColor(0xffffffff);
        actionButton.setText(StringRes.btn_retry);
        actionButton.setClickable(true);
    }
    
    private void setButtonInstall() {
        setViewsVisible(false);
        actionButton.setBackgroundResource(DrawableRes.btn_action_bg);
        actionButton.setText(StringRes.btn_install);
        actionButton.setTextColor(0xffffffff);
        actionButton.setClickable(true);
    }
    
    private void setButtonDone() {
        setViewsVisible(false);
        actionButton.setTextColor(context.getResources().getColorStateList(ColorRes.btn_inactive_text));
        actionButton.setText(StringRes.btn_done);
        actionButton.setBackgroundResource(DrawableRes.btn_inactive_bg);
        actionButton.setClickable(false);
    }
    
    private void setButtonOpen() {
        setViewsVisible(false);
        actionButton.setBackgroundResource(DrawableRes.btn_inactive_bg);
        actionButton.setText(StringRes.btn_open);
        actionButton.setTextColor(context.getResources().getColorStateList(ColorRes.btn_inactive_text));
        // Styled like the inactive buttons but still clickable.
        actionButton.setClickable(true);
    }

    /**
     * Type 7 draws an unclickable install button and rewrites the stored type to 2, so the next
     * refresh draws the clickable install button.
     */
    private void setButtonPaused() {
        setViewsVisible(false);
        actionButton.setText(StringRes.btn_install);
        actionButton.setBackgroundResource(DrawableRes.btn_action_bg);
        actionButton.setTextColor(0xffffffff);
        actionButton.setClickable(false);
        downloadItem.setDownLoadType(2);
    }
    
    /**
     * True shows the status layout and bar and hides the other views with GONE; false does the
     * opposite.
     */
    private void setViewsVisible(boolean downloading) {
        if (downloading) {
            statusContainer.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            for(View v : otherViews) {
                v.setVisibility(View.GONE);
            }
        } else {
            statusContainer.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            for(View v : otherViews) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }
}
