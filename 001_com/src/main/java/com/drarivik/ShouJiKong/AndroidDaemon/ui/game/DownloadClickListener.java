/*
 * Handles taps on a view whose tag holds an AppInfo2. It stamps the app with an action code, a
 * list position, tracking data and a download time, then picks how to start it from the app's
 * download type and signature type. Depending on those values it hands the app to DownloadManager2
 * or UpgradeDialog.show, or shows a toast when the device SDK is below the app's minimum. Once the
 * tag check passes, each tap ends with a click report and, for areas 3101 and 3102 only, a
 * download event. The icon view's screen position feeds an AppActionCallback that is reused across
 * taps and passed to several download and dialog calls.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallChecker;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppTrackingBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialog;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;

/**
 * Built with a context, tracker and icon view; setCallback and setArea are separate, so until they
 * are called the popup callback stays null and area stays 0 in every report.
 */
public class DownloadClickListener implements OnClickListener {

    private Context context;
    private AppIconImageView iconView;
    /**
     * May be null; only the type -2 paths guard it before calling setAction, while type 2 simply
     * passes it on to UpgradeDialog.show.
     */
    private PathTracker actionCallback;
    private PopupCallback callback;
    /**
     * Created on first need by prepareFlyAnimation and then reused, so its size comes from the
     * icon as it was at that first call.
     */
    private AppActionCallback flyAnimation;
    /**
     * Only 3101 and 3102 cause reportDownload to send an event; any other value, including the
     * default 0, sends none.
     */
    private int area = 0; // 上报参数
    protected String content1 = "n";// 上报参数
    /**
     * Private with no setter here, so it is always reported as "n".
     */
    private String content2 = "n";

    /**
     * Created once and refilled on every click; all eight keys are rewritten each time, so nothing
     * from an earlier click survives under those keys.
     */
    private Bundle reportBundle;

    public DownloadClickListener(Context context, PathTracker callback,
            AppIconImageView iconView) {
        this.context = context;
        this.actionCallback = callback;
        this.iconView = iconView;
    }

    @Override
    public void onClick(View v) {
        // Runs before the tag check, so the keyboard is hidden even for taps that do nothing else.
        BasicActivity.hideInputMethod(context, v);
        // A null tag also fails instanceof, so untagged views are ignored.
        if (!(v.getTag() instanceof AppInfo2)) {
            return;
        }
        AppInfo2 appInfo = (AppInfo2) v.getTag();
        // Tag key -1 carries the row position; when it is absent, each use below falls back to 0.
        Integer position = (Integer) v.getTag(-1);

        // Upgrade-list entries get action 5, all others 3.
        if (appInfo.isUpgradeListbean()) {
            appInfo.setAction(5);
        } else {
            appInfo.setAction(3);
        }
        AppTrackingBean reportData = new AppTrackingBean();
        appInfo.setPosition(position == null ? 0 : position.intValue());
        reportData.setArea(getArea());
        reportData.setContent1(getContent1());
        reportData.setContent2(getContent2());
        reportData.setSite(position == null ? 0 : position.intValue());
        reportData.setApppage("n");
        appInfo.setReportData(reportData);

        // Defaults kept for download types 0 and 1 and for any type other than 2, 3 and -2: click
        // action 8, download stat 0.
        int actionType = 8;
        int statDownloadType = 0;
        // Stored in seconds, not milliseconds.
        appInfo.setDownloadTime(System.currentTimeMillis() / 1000);
        // Types 0 and 1 pass no popup callback and no fly animation.
        if (appInfo.getDownLoadType() == 0) {
            DownloadManager2.getInstance().startDownload(appInfo);
        } else if (appInfo.getDownLoadType() == 1) {
            DownloadManager2.getInstance().startDownloadWithCallback(appInfo,
                    null, null, null);
        } else if (appInfo.getDownLoadType() == 2) {
            // Only upgrade-list entries with signature type 1 or 2 get the dialog, using the root_
            // strings and without a popup callback or animation; every other type-2 app downloads
            // directly.
            if (appInfo.getSignatureType() == 1 && appInfo.isUpgradeListbean()) {
                UpgradeDialog.show(appInfo,
                        StringRes.root_upgrade_signature_mismatch,
                        StringRes.root_upgrade_positive,
                        StringRes.root_upgrade_negative, null, null,
                        null, actionCallback, null);

            } else if (appInfo.getSignatureType() == 2
                    && appInfo.isUpgradeListbean()) {
                UpgradeDialog.show(appInfo,
                        StringRes.root_upgrade_signature_empty,
                        StringRes.root_upgrade_positive,
                        StringRes.root_upgrade_negative, null, null,
                        null, actionCallback, null);

            } else {
                DownloadManager2.getInstance()
                        .startDownloadFromContext(context, appInfo, false,
                                true, callback, prepareFlyAnimation(), null,
                                true);
            }
            // Set whichever of the three paths ran, so any type-2 tap reports action 9 and stat 3,
            // even when only a dialog was shown.
            statDownloadType = 3;
            actionType = 9;
        } else if (appInfo.getDownLoadType() == 3) {
            // An installed package is not downloaded again, yet the tap is still reported with
            // action 11 and stat 5.
            if (!AppInstallChecker.isInstalled(appInfo.getPkname(), context)) {
                DownloadManager2.getInstance()
                        .startDownloadFromContext(context, appInfo, false,
                                true, callback, prepareFlyAnimation(), null,
                                true);
            }
            actionType = 11;
            statDownloadType = 5;
        } else {
            // Each of the three branches checks the minimum SDK first; if the app needs a newer
            // SDK than the device has, only the toast is shown and nothing is started.
            if (appInfo.getDownLoadType() == -2) {
                if (appInfo.getSignatureType() == 1
                        && appInfo.isUpgradeListbean()) {
                    if (appInfo.getmMinsdkVersion() > SystemInfo
                            .getSdkVersion()) {
                        Toast.makeText(context,
                                StringRes.sdk_version_too_low,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The tracker is marked 11 before the dialog opens, so the dialog receives
                        // a tracker already carrying that action.
                        if (actionCallback != null) {
                            actionCallback
                                    .setAction(11);
                        }
                        UpgradeDialog.show(appInfo,
                                StringRes.upgrade_signature_mismatch,
                                StringRes.upgrade_positive,
                                StringRes.upgrade_negative,
                                callback, prepareFlyAnimation(), null,
                                actionCallback, null);
                    }
                } else if (appInfo.getSignatureType() == 2
                        && appInfo.isUpgradeListbean()) {
                    if (appInfo.getmMinsdkVersion() > SystemInfo
                            .getSdkVersion()) {
                        Toast.makeText(context,
                                StringRes.sdk_version_too_low,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (actionCallback != null) {
                            actionCallback
                                    .setAction(11);
                        }
                        UpgradeDialog.show(appInfo,
                                StringRes.upgrade_signature_empty,
                                StringRes.upgrade_positive,
                                StringRes.upgrade_negative,
                                callback, prepareFlyAnimation(), null,
                                actionCallback, null);
                    }

                } else {
                    if (appInfo.getmMinsdkVersion() > SystemInfo
                            .getSdkVersion()) {
                        Toast.makeText(context,
                                StringRes.sdk_version_too_low,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Upgrade entries mark the tracker 11, fresh downloads mark it 9.
                        if (actionCallback != null) {
                            if (appInfo.isUpgradeListbean()) {
                                actionCallback
                                        .setAction(11);
                            } else {
                                actionCallback
                                        .setAction(9);
                            }
                        }
                        DownloadManager2.getInstance()
                                .startDownloadWithCallback(appInfo,
                                        callback, prepareFlyAnimation(), null);

                    }
                }
                // These values depend only on the upgrade flag, so they are reported even when the
                // SDK toast stopped the download.
                if (appInfo.isUpgradeListbean()) {
                    statDownloadType = 4;
                    actionType = 10;
                } else {
                    statDownloadType = 2;
                    actionType = 8;
                }
            }
        }
        // For example, a missing position tag gives position1 = 0, matching the site stored in
        // reportData.
        Integer position1 = position == null ? 0 : position.intValue();
        // Passes the fields directly rather than the getters; the app name goes in as apppage and
        // the tab name is fixed to "n".
        reportClick("n", area, appInfo.getId(), content1,
                content2, appInfo.getName(), position1, actionType);
        reportDownload(position1, appInfo.getName(), statDownloadType);
    }

    /**
     * @param callback
     *            the callback to set
     */
    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * The first call builds the callback from the icon's screen position, size and drawable; later
     * calls refresh only the position and drawable. It is called at each download point so the
     * position follows scrolling.
     */
    private AppActionCallback prepareFlyAnimation() {
        if (flyAnimation == null) {
            int[] points = new int[2];
            // Fills points with the icon's x at index 0 and y at index 1, in screen coordinates.
            iconView.getLocationOnScreen(points);
            flyAnimation = new AppActionCallback(points[0], points[1],
                    iconView.getWidth(), iconView.getHeight(),
                    iconView.getDrawable());
        } else {
            int[] points = new int[2];
            iconView.getLocationOnScreen(points);
            flyAnimation.setLocation(points[0], points[1]);
            flyAnimation.setDrawable(iconView.getDrawable());
        }
        return flyAnimation;
    }

    /**
     * @param area
     *            the area to set
     */
    public void setArea(int area) {
        this.area = area;
    }

    /**
     * @return the area
     */
    public int getArea() {
        return area;
    }

    /**
     * @return the content1
     */
    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }

    private void reportClick(String tabname, int area, int softId,
            String content1, String content2, String apppage,
            int site, int action) {
        if (reportBundle == null) {
            reportBundle = new Bundle();
        }
        // Null strings are sent as "n" so every key always has a value.
        reportBundle.putString("tabname", tabname == null ? "n" : tabname);
        reportBundle.putInt("area", area);
        reportBundle.putInt("softid", softId);
        reportBundle.putString("content1", content1 == null ? "n" : content1);
        reportBundle.putString("content2", content2 == null ? "n" : content2);
        reportBundle.putString("apppage", apppage == null ? "n" : apppage);
        reportBundle.putInt("site", site);
        reportBundle.putInt("action", action);
        StatReporter.report(reportBundle);
    }

    private void reportDownload(int pos, String appname, int statDownloadType) {
        // Example: area 3101 sends event 1 and 3102 sends event 2, each with the app name,
        // download stat and position.
        if (area == 3101) {
            StatReporter.reportEvent(1, appname,
                    statDownloadType, pos);
        } else if (area == 3102) {
            StatReporter.reportEvent(2, appname,
                    statDownloadType, pos);
        }
    }
}
