/*
 * Renders one app as a grid cell with an icon, a name and a formatted download count. Clicks
 * become detail pages, downloads, upgrades or launches, each followed by statistics reports.
 * onFinishInflate finds the children and creates a DownloadButtonHolder for the button; bindItem
 * then attaches an AppInfo, loads its icon and refreshes the button. Clicks on the body open the
 * detail page, while clicks on the button are debounced and dispatched on the item's download
 * type. Detaching from the window releases the holder, and the next bindItem builds a new one.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

public class AppGridItemView extends LinearLayout implements
        View.OnClickListener {

    private LinearLayout container;

    private AppIconView iconView;

    private TextView nameView;

    private TextView rankView;

    private DownloadButtonHolder progressController;

    public ProgressButton progressButton;

    /**
     * Set only by a non-null bindItem; both click paths read it, so bindItem must run before the
     * view can be clicked.
     */
    private AppInfo appItem;

    /**
     * Passed as the slot number to the image loader and its callback; it stays -1 until
     * setPosition, so setPosition should come before bindItem.
     */
    private int position = -1;

    private Context context;

    private PathTracker reporter;

    /**
     * Selects which statistics calls fire: reportEvent and reportAction send only for specific
     * area codes, while reportDetail and the button's ReportData carry it as is.
     */
    private int area = 0;

    /** Id of the page section the item was listed in. */
    private int sourceId;

    /**
     * Passed on to the download and upgrade dialog calls together with the icon location.
     */
    private PopupWindowHost topTenListener = null;

    /**
     * Starts at construction time, so a button click within 500 ms of the view being created is
     * also ignored.
     */
    private long lastClickTime = System.currentTimeMillis();

    public AppGridItemView(Context context) {
        super(context);
        this.context = context;
    }

    public AppGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AppGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setPosition(int positon) {
        this.position = positon;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setArea(int area) {
        this.area = area;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
    }

    /**
     * Needs the inflated children. progressController is created here, and bindItem creates it
     * again after a release.
     */
    private void bindViews() {
        container = (LinearLayout) this.findViewById(IdRes.grid_item_layout);
        iconView = (AppIconView) this.findViewById(IdRes.grid_item_icon);
        nameView = (TextView) this.findViewById(IdRes.grid_item_name);
        rankView = (TextView) this.findViewById(IdRes.grid_item_rank);
        progressButton = (ProgressButton) this.findViewById(IdRes.grid_item_button);

        progressController = new DownloadButtonHolder(context, progressButton);

        container.setOnClickListener(this);
        progressButton.setOnClickListener(this);
    }

    /**
     * A null item leaves the previous binding untouched. The holder is bound to the item before
     * refresh. The icon URL is built from the app's source and brief, and loadIcon falls back to
     * the logo URLs when that comes back blank.
     */
    public void bindItem(final AppInfo item, boolean isFrist, PopupWindowHost listener, PathTracker reporter) {
        if (item != null) {
            this.appItem = item;

            this.topTenListener = listener;

            this.reporter = reporter;
            // Recreates the holder that release drops on detach, so a reattached view gets a
            // working button again.
            if (progressController == null) {
                progressController = new DownloadButtonHolder(context, progressButton);
            }
            progressController.bindApp(item);

            String url = BitmapUtils.buildThumbnailUrlByWidth(item.getAppSource(), item
                            .getAppBrief());

            loadIcon(iconView, url, item.getId(), isFrist);

            progressController.refresh();

            bindTexts();

        }
    }

    private void bindTexts() {
        nameView.setText(appItem.getName());
        // The count is formatted by CountFormatter with an extra argument of 1.
        rankView.setText(CountFormatter.formatDownloadCount(context, appItem
                .getDownloadRankInt(), 1));
    }

    /**
     * On a mobile network with image display turned off, shows the no-image icon and starts no
     * load. Otherwise the id is recorded on the icon first so a later asynchronous result can be
     * matched to it. When isFrist is false the default icon is shown and nothing is fetched.
     */
    private void loadIcon(final AppIconView iconView, String url, int id, boolean isFrist) {
        if (iconView != null) {
            if (!AppConfig.isImgDisplayEnabled()
                    && NetworkUtils
                    .isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
                iconView.setIconResource(DrawableRes.no_image_icon);
            } else {
                iconView.setImageId(id);
                if (!isFrist) {
                    iconView.setIconResource(DrawableRes.default_app_icon);
                } else {
                    AppGridIconCallback appGridIconCallback = new AppGridIconCallback(
                            this, iconView, id, position);
                    if (StringUtil.isBlank(url)) {
                        url = BitmapUtils.buildThumbnailUrlByWidth(appItem.getLogoUrl(), appItem.getLogoThUrls());
                    }
                    // Returns a bitmap at once when it can; otherwise the default icon stays until
                    // AppGridIconCallback delivers the result for this id and position.
                    CachedBitmap cbitmap = ImageLoader.getInstance()
                            .loadImageByNumber(position, url, id, 9, appGridIconCallback, isFrist);
                    if (cbitmap != null) {
                        iconView.applyImage(id, cbitmap, position);
                    } else {
                        iconView.setIconResource(DrawableRes.default_app_icon);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The body and the six detail-entry ids all open the same detail page; site numbers sent
        // to the reports are the item's position plus one.
        if (v.getId() == IdRes.grid_item_layout || v.getId() == IdRes.detail_entry_1
                || v.getId() == IdRes.detail_entry_2 || v.getId() == IdRes.detail_entry_3
                || v.getId() == IdRes.detail_entry_4 || v.getId() == IdRes.detail_entry_5
                || v.getId() == IdRes.detail_entry_6) {
            UiUtil.showAppDetail(context, appItem, reporter);
            reportDetail(appItem.getId(), appItem.getName(), appItem
                    .getPosition() + 1, 2);

            reportEvent(appItem.getName(), 5);
            reportAction(appItem.getPosition() + 1, appItem.getName(),
                    6);

        } else if (v.getId() == IdRes.grid_item_button) {
            // ignore repeated clicks within 500 ms
            synchronized (this) {
                long now = System.currentTimeMillis();

                // Clicks at t and t + 300 ms give a gap of 300, not over 500, so the second
                // returns without updating lastClickTime. A click at t + 501 is then accepted and
                // becomes the new reference.
                long swap = now - lastClickTime;
                if (swap <= 500) {
                    return;
                } else {
                    lastClickTime = now;
                }
            }
            BasicActivity.hideInputMethod(context, v);
            AppInfo info = appItem;

            AppInfo appInfo = info;

            // The action code and path reset are set before branching, so every download type
            // below carries them; the -2 branches may reset the path again.
            if (appInfo.isUpgradeListbean()) {
                appInfo.setAction(5);
                if (reporter != null) {
                    reporter.resetPath(11);
                }
            } else {
                appInfo.setAction(3);
                if (reporter != null) {
                    reporter.resetPath(9);
                }
            }

            // The button's tag is expected to be the icon image view; with no tag, getIconLocation
            // returns null and the calls below get no icon position.
            AppIconImageView iconView = (AppIconImageView) v.getTag();

            if (reporter != null) {
                appInfo.setTab1(reporter.getTab1());
                appInfo.setPath(reporter.getPath());
            }
            // Only area and site carry item values; the three content fields are sent as "n".
            ReportData reportData = new ReportData();
            reportData.setArea(area);
            reportData.setContent1("n");
            reportData.setContent2("n");
            reportData.setApppage("n");
            reportData.setSite(appInfo.getPosition() + 1);
            appInfo.setReportData(reportData);
            appInfo.setDownloadTime(System.currentTimeMillis()/1000);//记录下载时间，单位为秒
            // Download types other than 0, 1, 2, 3 and -2 match no branch, so the click does
            // nothing beyond the settings above.
            if (appInfo.getDownLoadType() == 0) {
                DownloadManager.getInstance().removeDownload(appInfo);
            } else if (appInfo.getDownLoadType() == 1) {
                // Type 1 starts the download with no popup host and no icon location, unlike the
                // -2 path.
                DownloadManager.getInstance().startAppDownloadWithPopup(
                        appInfo, null, null, null);
            } else if (appInfo.getDownLoadType() == 2) {
                // For type 2, an upgrade-list item with signature type 1 or 2 gets a notice dialog
                // instead of a direct download; every other item starts the download task.
                if (appInfo.getSignatureType() == 1
                        && appInfo.isUpgradeListbean()) {
                    UpgradeDialogHelper.showDialogForApp(appInfo,
                            StringRes.upgrade_sign1_notice,
                            StringRes.upgrade_notice_ok, StringRes.upgrade_notice_cancel,
                            null, null, null,reporter,null);
                } else if(appInfo.getSignatureType() == 2
                        && appInfo.isUpgradeListbean()){
                    UpgradeDialogHelper.showDialogForApp(appInfo,
                            StringRes.upgrade_sign2_notice,
                            StringRes.upgrade_notice_ok, StringRes.upgrade_notice_cancel,
                            null, null, null,reporter,null);
                }else {
                    DownloadManager.getInstance().startDownloadTask(context,
                            appInfo, false, true, topTenListener,
                            getIconLocation(iconView), null, true);
                }
            } else if (appInfo.getDownLoadType() == 3) {
                // Launching is tried first; a download task starts only when launchApp returns
                // false.
                if (!AppInstallHelper.launchApp(appInfo.getPkname(), context)) {
                    DownloadManager.getInstance().startDownloadTask(context,
                            appInfo, false, true, topTenListener,
                            getIconLocation(iconView), null, true);
                }
            } else if (appInfo.getDownLoadType() == -2) {
                // Each -2 path shows a short toast and stops when the app's minimum SDK is above
                // the device's, before any dialog or download; only this branch sends the click
                // reports.
                if (appInfo.getSignatureType() == 1
                        && appInfo.isUpgradeListbean()) {
                    if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                        Toast.makeText(context, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        if (reporter != null) {
                            reporter.resetPath(11);
                        }
                        UpgradeDialogHelper.showDialogForApp(appInfo, StringRes.upgrade_sign1_confirm,
                                StringRes.upgrade_confirm_ok, StringRes.upgrade_confirm_cancel,
                                topTenListener, getIconLocation(iconView),
                                null, reporter,null);
                    }
                } else if(appInfo.getSignatureType() == 2
                        && appInfo.isUpgradeListbean()){
                    if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                        Toast.makeText(context, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        if (reporter != null) {
                            reporter.resetPath(11);
                        }
                        UpgradeDialogHelper.showDialogForApp(appInfo, StringRes.upgrade_sign2_confirm,
                                StringRes.upgrade_confirm_ok, StringRes.upgrade_confirm_cancel,
                                topTenListener, getIconLocation(iconView),
                                null, reporter,null);
                    }	
                } else {
                    if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
                        Toast.makeText(context, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
                    } else {
                        if (reporter != null) {
                            if (appInfo.isUpgradeListbean()) {
                                reporter.resetPath(11);
                            } else {
                                reporter.resetPath(9);
                            }
                        }
                        DownloadManager.getInstance().startAppDownloadWithPopup(
                                appInfo, topTenListener,
                                getIconLocation(iconView), null);
                    }
                }

                // Upgrade-list items report with codes 10, 3 and 4, and other items with 8, 1 and
                // 2.
                int detailAction;
                int reportString, actionInt;
                if (appInfo.isUpgradeListbean()) {
                    detailAction = 10;
                    reportString = 3;
                    actionInt = 4;
                } else {
                    detailAction = 8;
                    reportString = 1;
                    actionInt = 2;
                }

                reportDetail(appInfo.getId(), appInfo.getName(), appInfo
                        .getPosition() + 1, detailAction);
                reportEvent(appInfo.getName(), reportString);
                reportAction(appInfo.getPosition() + 1, appInfo.getName(),
                        actionInt);
            }
        }
    }

    /**
     * Captures the icon's on-screen position, size and drawable for the download animation;
     * returns null when there is no icon view.
     */
    private AnimationParam getIconLocation(AppIconImageView imageView) {

        AnimationParam param = null;
        if (imageView != null) {
            int pos[] = new int[2];
            if (imageView != null) {
                imageView.getLocationOnScreen(pos);
                param = new AnimationParam(pos[0], pos[1],
                        imageView.getWidth(), imageView.getHeight(),
                        imageView.getDrawable());
            }
        }
        return param;
    }

    /**
     * Sends one tab-show record with fixed keys; tabname and the two content fields are always
     * "n".
     */
    private void reportDetail(int id, String pageName, int site, int action) {
        Bundle bd = new Bundle();

        bd.putString("tabname", "n");
        bd.putInt("softid", id);

        bd.putInt("area", area);

        bd.putString("apppage", pageName);
        bd.putString("content1", "n");
        bd.putString("content2", "n");

        bd.putInt("site", site);

        bd.putInt("action", action);

        KInfocHelper.reportTabShowBundle(bd);
    }

    /**
     * Only areas 1005, 1007 and 1008 send a home-click report; other areas send nothing.
     */
    private void reportEvent(String softname, int opType) {
        if (area == 1005
                || area == 1007
                || area == 1008) {
            KInfocHelper.reportHomeClick(3, opType, softname);
        }
    }

    /**
     * Area 3201 sends with a first argument of 9, 2201 with 11 and 3107 with 6; any other area is
     * not reported.
     */
    private void reportAction(int site, String softname, int click) {
        if (area == 3201) {
            KInfocHelper.reportMarketAppTab(9, softname, click, site);
        } else if (area == 2201) {
            KInfocHelper.reportMarketAppTab(11, softname, click, site);
        } else if (area == 3107) {
            KInfocHelper.reportMarketAppTab(6, softname, click, site);
        }
    }

    /**
     * Releases and drops the holder so it is not used after the view leaves the window; a second
     * call does nothing because of the null check.
     */
    public void release() {
        if (progressController != null) {
            progressController.release();
            progressController = null;
        }
    }

    /**
     * Ties the holder's lifetime to the window attachment; bindItem creates a new one after
     * reattachment.
     */
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        release();
    }
}
