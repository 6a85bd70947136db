/*
 * Shows an update popup over the host Activity in one of three views: a "checking" view, an
 * update-details view, and a download-progress view. The details view has a forced or a normal
 * variant, chosen by whether getUpForce() equals 1. Views and the PopupWindow are built lazily by
 * the first show call, and each show method switches which child layouts and buttons are visible.
 * Button clicks record userAction and may start an upgrade through UpgradeController. While
 * downloading, a registered DownloadListener feeds progress and closes the popup on completion.
 * The dismiss listener nulls popupWindow so the next show rebuilds everything, reports how the
 * popup was closed, and may clear other activities.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpdateInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeController;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.DownloadListener;
import com.drarivik.stat.KInfocHelper;

/**
 * 检查升级提示框
 */
public class UpdateCheckPopup {

    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;

    /**
     * Must be an Activity: showUpdate and showDownloading cast it outside any try block, and
     * onDismiss passes it to clearActivitiesExcept.
     */
    Context context;
    UpdateInfo updateInfo = null;
    /**
     * Null until the first show call, and set back to null in onDismiss, so every show after a
     * dismissal re-runs initViews and rebuilds all cached views.
     */
    PopupWindow popupWindow;
    private RelativeLayout detailLayout;
    private RelativeLayout checkingLayout;
    private TextView titleView;
    private TextView versionView;
    private ImageView iconView;
    private TextView descView;
    private Button primaryButton = null;
    private Button secondaryButton = null;
    private View upperPanel = null;
    private View lowerPanel = null;
    private TextView linkView;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Values used here are 1 (upgrade requested), 2 (closed by a button or link), 3 (initial) and
     * 4 (set by showUpdate). onDismiss reports a close event only while it is still 4, which means
     * no button was pressed since the details were shown.
     */
    int userAction = 3;
    /**
     * Set only by showDownloading and cleared by showChecking and showUpdate. onDismiss uses it to
     * decide whether to clear other activities.
     */
    boolean downloading = false;
    /**
     * Minimum time the checking view is meant to stay visible, measured from startTime by
     * remainingDelay.
     */
    private final long minDisplayMillis = 750;
    /**
     * Nonzero only between showChecking and showUpdate; zero makes remainingDelay return 0.
     */
    private long startTime = 0;

    /**
     * Only stores the context; nothing is inflated until a show method runs.
     */
    public UpdateCheckPopup(final Context context) {
        this.context = context;
    }

    /**
     * Inflates the popup layout, caches each child view in fields, and wraps the layout in a
     * full-screen focusable PopupWindow. It then attaches the dismiss and click listeners to that
     * new window.
     */
    private void initViews() {
        RelativeLayout layout = (RelativeLayout) View.inflate(context, LayoutRes.update_check_popup, null);
        View rootLayout = layout.findViewById(IdRes.popup_root);
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);

        detailLayout = (RelativeLayout) rootLayout.findViewById(IdRes.update_detail_layout);
        checkingLayout = (RelativeLayout) rootLayout.findViewById(IdRes.checking_layout);
        titleView = (TextView) rootLayout.findViewById(IdRes.update_title);
        titleView.getPaint().setFakeBoldText(true);
        versionView = (TextView) rootLayout.findViewById(IdRes.update_version);
        iconView = (ImageView) rootLayout.findViewById(IdRes.update_icon);
        descView = (TextView) rootLayout.findViewById(IdRes.update_desc);

        primaryButton = (Button) rootLayout.findViewById(IdRes.btn_primary);
        secondaryButton = (Button) rootLayout.findViewById(IdRes.btn_secondary);
        upperPanel = rootLayout.findViewById(IdRes.upper_panel);
        lowerPanel = rootLayout.findViewById(IdRes.lower_panel);
        linkView = (TextView) rootLayout.findViewById(IdRes.update_link);

        progressBar = (ProgressBar) rootLayout.findViewById(IdRes.download_progress);
        // Progress values from UpgradeController are shown as percentages, so a maximum of 100
        // maps them onto the bar directly.
        progressBar.setMax(100);
        progressText = (TextView) rootLayout.findViewById(IdRes.download_progress_text);

        // -1 is MATCH_PARENT for both width and height, and true makes the window focusable.
        popupWindow = new PopupWindow(layout, -1, -1, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        linkView.getPaint().setAntiAlias(true); //抗锯齿
        // Listeners are bound again on each rebuild, because the previous window and its views are
        // dropped after a dismissal.
        bindDismissListener();
        bindButtons(rootLayout);
    }

    /**
     * Switches to the checking view and restarts the display timer used by remainingDelay.
     * Typically shown before showUpdate replaces the content in the same window.
     */
    public void showChecking() {
        downloading = false;
        startTime = System.currentTimeMillis();
        if (popupWindow == null) {
            initViews();
        }
        checkingLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);

        // Skipping showAtLocation when already visible lets later show calls reuse the open window
        // and only swap its contents.
        if (!popupWindow.isShowing()) {
            try {
                popupWindow.showAtLocation(((Activity) this.context)
                                .getLayoutInflater().inflate(LayoutRes.popup_anchor,
                                                null), Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                // Failures to show are logged and swallowed, leaving the popup hidden.
                Logger.error("UpdateCheckPopupWindow", e);
            }
        }
    }

    /**
     * A null info returns before any view is touched, so an open checking view stays as it is.
     * Setting userAction to 4 means a later dismissal without a button press is reported as a
     * close.
     */
    public void showUpdate(UpdateInfo info) {
        downloading = false;
        startTime = 0;
        if (info == null) {
            return;
        }
        userAction = 4;
        this.updateInfo = info;
        if (popupWindow == null) {
            initViews();
        }
        this.checkingLayout.setVisibility(View.GONE);
        this.detailLayout.setVisibility(View.VISIBLE);

        // Only the value 1 selects forced mode; any other value takes the normal branch.
        boolean isExForce = 1 == this.updateInfo.getUpForce();
        if (isExForce) {
            iconView.setVisibility(View.VISIBLE);
            linkView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            // Forced mode offers no secondary button. The primary button starts the download and
            // the underlined link is the only way to decline.
            secondaryButton.setVisibility(View.GONE);

            // In forced mode, the right-button text labels the primary button and the left one the link.
            if (!TextUtils.isEmpty(info.getRightBtnText())) {
                primaryButton.setText(info.getRightBtnText());
            } else {
                primaryButton.setText(context.getResources().getString(
                                StringRes.force_update_confirm));
            }
            // An already valid package overrides any server-provided label with the install text.
            if (UpgradeController.getInstance().isApkValid()) {// 检测到有安装包
                primaryButton.setText(context.getResources().getString(
                                StringRes.force_update_install));
            }

            primaryButton
                            .setBackgroundResource(DrawableRes.force_update_button_bg);
            primaryButton.setTextColor(Color.WHITE);
            String versionName = "V" + info.getVersionName();
            versionView.setText(context.getResources().getString(
                            StringRes.update_version_format, versionName));
            if (!TextUtils.isEmpty(info.getLeftBtnText())) {
                // The underline tags add to the underline flag already set on the link's paint in
                // initViews.
                linkView.setText(Html.fromHtml("<u>" + info.getLeftBtnText() + "<u>"));
            } else {
                linkView.setText(Html.fromHtml("<u>"
                        + context.getResources().getString(StringRes.force_update_link_default)
                        + "<u>"));
            }
            titleView
                            .setText(context.getResources().getString(
                                            StringRes.update_title_default));
            // Throughout this class the first reportPop argument is 2 for forced mode and 1 for
            // normal mode.
            KInfocHelper.reportPop(2, 0xff);
        } else {
            // Both panels are made visible again here because showDownloading hides upperPanel,
            // and the same views are reused across modes.
            iconView.setVisibility(View.VISIBLE);
            linkView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
            upperPanel.setVisibility(View.VISIBLE);
            lowerPanel.setVisibility(View.VISIBLE);
            // In normal mode, the tip title fills the title, the left text labels the primary button and the right
            // labels the secondary. Each falls back to a string resource when empty.
            if (!TextUtils.isEmpty(info.getTipTitle())) {
                titleView.setText(info.getTipTitle());
            } else {
                // Passes the resource id directly, so TextView resolves the string itself.
                titleView.setText(StringRes.update_title_default);
            }
            String versionName = "V" + info.getVersionName();
            versionView.setText(context.getResources().getString(
                            StringRes.update_version_format, versionName));

            if (!TextUtils.isEmpty(info.getLeftBtnText())) {
                primaryButton.setText(info.getLeftBtnText());
            } else {
                primaryButton.setText(StringRes.update_primary_default);
            }

            if (!TextUtils.isEmpty(info.getRightBtnText())) {
                secondaryButton.setText(info.getRightBtnText());
            } else {
                secondaryButton.setText(StringRes.update_secondary_default);
            }

            // As in forced mode, a valid package turns the secondary button into an install
            // action.
            if (UpgradeController.getInstance().isApkValid()) {// 检测到有安装包
                secondaryButton.setText(context.getResources().getString(
                                StringRes.update_secondary_install));
            }
            // Restores the normal-mode heights, since showDownloading shrinks detailLayout to
            // 135dp on the shared views.
            upperPanel.getLayoutParams().height = UiUtil.dpToPx(context, 159.5f);
            detailLayout.getLayoutParams().height = UiUtil.dpToPx(context,
                            269.5f);
            KInfocHelper.reportPop(1, 0xff);
        }

        // The tip text may carry HTML markup; a null tip becomes an empty description instead of
        // failing in fromHtml.
        Spanned descSpanned = Html.fromHtml(nullToEmpty(info
                        .getTipPopText()));
        descView.setText(descSpanned);
        descView.setIncludeFontPadding(false);

        // Not showing on a finishing Activity avoids attaching a window to an Activity that is
        // closing.
        if (!popupWindow.isShowing() && !((Activity) context).isFinishing()) {
            try {
                popupWindow.showAtLocation(((Activity) this.context)
                                .getLayoutInflater().inflate(LayoutRes.popup_anchor,
                                                null), Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                Logger.error("UpdateCheckPopupWindow", e);
            }
        }
    }

    /**
     * Switches to the progress view and subscribes to download updates. A null info registers the
     * listener and then dismisses at once, and dismiss clears that listener again.
     */
    public void showDownloading(UpdateInfo info) {
        downloading = true;
        if (popupWindow == null) {
            initViews();
        }
        this.updateInfo = info;
        // Creates a listener only when none exists; dismiss nulls it, so each download session
        // gets a fresh one.
        ensureListener();
        UpgradeController.getInstance().addCallback(downloadListener);

        checkingLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        linkView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.GONE);
        // With both buttons and the upper panel hidden, the user can leave the progress view only
        // by a touch outside it or by going back.
        primaryButton.setVisibility(View.GONE);
        upperPanel.setVisibility(View.GONE);
        detailLayout.getLayoutParams().height = UiUtil.dpToPx(context, 135f);
        if (this.updateInfo == null) {
            dismiss();
        } else {
            String versionName = "V" + this.updateInfo.getVersionName();
            titleView.setText(context.getResources().getString(
                            StringRes.downloading_title_format, versionName));
            // Reads the current progress up front so the bar is correct before the first listener
            // callback arrives.
            int progress = UpgradeController.getInstance()
                            .getDownloadProgress();
            this.progressBar.setProgress(progress);
            progressText.setText(progress + "%");

            if (!popupWindow.isShowing()
                            && !((Activity) context).isFinishing()) {
                try {
                    popupWindow
                                    .showAtLocation(
                                                    ((Activity) this.context)
                                                                    .getLayoutInflater()
                                                                    .inflate(
                                                                                    LayoutRes.popup_anchor,
                                                                                    null),
                                                    Gravity.BOTTOM, 0, 0);
                } catch (Exception e) {
                    Logger.error("UpdateCheckPopupWindow", e);
                }
            }
        }
    }

    /**
     * Guards against callbacks arriving before initViews has run. After a dismissal the cached
     * views still exist, so updates then go to the detached views.
     */
    private void updateProgress(int progress) {
        if (progressBar == null || progressText == null) {
            return;
        }
        this.progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * Returns how much longer the checking view should stay up. For example, 300 ms after
     * showChecking it returns 750 - 300 = 450. After 1000 ms it returns -250, so callers must
     * treat negative values as "no delay". It returns 0 once showUpdate has cleared startTime.
     */
    public long remainingDelay() {
        if (startTime > 0) {
            return minDisplayMillis - (System.currentTimeMillis() - startTime);
        }
        return 0;
    }

    /**
     * Clearing focus before dismissing is wrapped with the dismiss in a try block that swallows
     * failures. The callback and listener are cleared even when the window was not showing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
        // Passes null to the controller and drops the local reference, so no further progress
        // reaches this popup until showDownloading registers a new listener.
        UpgradeController.getInstance().addCallback(null);
        downloadListener = null;
    }

    /**
     * Returns an empty string for null, otherwise the same characters.
     */
    private String nullToEmpty(String obj) {
        StringBuilder sb = new StringBuilder();
        if (obj != null) {
            sb.append(obj);
        }
        return sb.toString();
    }

    /**
     * The handler runs on every dismissal, including outside taps. It nulls popupWindow so the
     * next show rebuilds the views, and detaches the download listener. updateInfo is non-null
     * when userAction is 4, because showUpdate sets both together.
     */
    private void bindDismissListener() {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    popupWindow = null;
                    UpgradeController.getInstance().addCallback(null);
                    downloadListener = null;
                    if (userAction == 4) {
                        if (1 == updateInfo.getUpForce()) {
                            KInfocHelper.reportPop(2, 3);
                        } else {
                            KInfocHelper.reportPop(1, 3);
                        }
                    }
                    // Clears the other activities if a download was in progress, or if a forced
                    // update is still newer than the installed build. For example, installed
                    // versionCode 100 below an offered 105 triggers the clear.
                    if (downloading || (updateInfo != null
                                    && 1 == updateInfo.getUpForce()
                                    && UiUtil.getPackageInfo2(context).versionCode < updateInfo
                                                                                           .getVersionCode())) {
                        // 下载中消失，强制升级
                        UiInstance.getInstance().clearActivitiesExcept(
                                        (Activity) context, false);
                    }
                }
            });
        }
    }

    private void bindButtons(View rootLayout) {
        rootLayout.findViewById(IdRes.btn_primary).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // In forced mode the popup stays open and switches to the progress
                                // view, but only if startUpgrade reports success. In normal mode
                                // the primary button only declines and closes.
                                if (updateInfo != null && 1 == updateInfo.getUpForce()) {
                                    userAction = 1;
                                    if (UpgradeController.getInstance().startUpgrade(true)) {
                                        showDownloading(updateInfo);
                                    }
                                    KInfocHelper.reportPop(2, 1);
                                } else {
                                    userAction = 2;
                                    dismiss();
                                    KInfocHelper.reportPop(1, 2);
                                }
                            }

                        });

        rootLayout.findViewById(IdRes.btn_secondary).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The secondary button exists only in normal mode. It requests the
                                // upgrade and closes the popup whatever startUpgrade returns, so
                                // no progress view is shown in this mode.
                                userAction = 1;
                                UpgradeController.getInstance().startUpgrade(true);
                                dismiss();
                                KInfocHelper.reportPop(1, 1);
                            }

                        });

        rootLayout.findViewById(IdRes.update_link).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The link exists only in forced mode. Declining there triggers
                                // onDismiss, which clears other activities while the offered
                                // version is still newer than the installed one.
                                userAction = 2;

                                dismiss();
                                KInfocHelper.reportPop(2, 2);
                            }

                        });
    }

    // 监听下载进度
    private DownloadListener downloadListener = null;

    /**
     * Builds the listener lazily. showDownloading registers it with UpgradeController right after
     * this call.
     */
    private void ensureListener() {
        if (downloadListener == null) {
            downloadListener = new DownloadListener() {
                @Override
                public void onUpdate(int state, int extra, int progress) {
                    // Only states 1 and 3 are handled; any other state is ignored, so the popup
                    // stays open showing the last reported progress.
                    switch (state) {
                    case 1: // progress changed
                        updateProgress(progress);
                        break;
                    case 3: // download finished
                        dismiss();
                        break;
                    default:
                        break;
                    }
                }
            };
        }
    }

}
