/*
 * Shows a dialog with a grid of recommended apps, lets the user install the selected ones, or
 * closes it. checkAndLoadRecommendations submits the request through AppRequestManager. onResult
 * filters the reply through the adapter, shows the dialog and sets needlisttimes to 1, so later
 * checks stop early. While shown, the dialog is registered as a download observer, so
 * progressListener can refresh item states. showDialog, the buttons and the back key each call
 * reportAction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StyleIds;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadObserver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.view.ContentDialog;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;
import java.util.List;

public class RecommendationDialog
        implements View.OnClickListener, DownloadObserver, ResultCallback {
    private ContentDialog dialog;
    private View contentView;
    private GridView gridView;
    private Context context;
    private RecommendationAdapter adapter;
    /**
     * Holds the list set in onResult; progressListener searches and updates these same objects.
     */
    private List<AppInfo2> items;

    public RecommendationDialog(Context context) {
        this.context = context;
        initView();
    }

    /**
     * Requests only when needlisttimes is still 0, a network is available and getNetworkState is
     * not 1, 2 or 5. onResult accepts only response id 19, the value passed here.
     */
    public void checkAndLoadRecommendations() {
        // 只在尚未弹出过时请求
        if (AppSettings.getInt("needlisttimes") != 0) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        int state = ConnectionChangedReceiver.getNetworkState(context);
        if (state == 1
                || state == 2
                || state == 5) {
            return;
        }
        // 请求推荐列表
        AppRequestManager.getInstance().submitRequest(18,
                this, 19);
    }

    /**
     * Runs once from the constructor, so the dialog, adapter and button listeners exist before any
     * result arrives.
     */
    private void initView() {
        contentView = LayoutInflater.from(context)
                .inflate(LayoutIds.recommendDialog, null);
        gridView = (GridView) contentView.findViewById(IdRes.recommendGrid);
        adapter = new RecommendationAdapter(context);
        gridView.setAdapter(adapter);

        TextView confirm = (TextView) contentView.findViewById(IdRes.installButton);
        confirm.setOnClickListener(this);
        confirm.setText(Html.fromHtml("<font color=#10a15b>立即安装</font>"));

        TextView cancel = (TextView) contentView.findViewById(IdRes.cancelButton);
        cancel.setOnClickListener(this);
        cancel.setText(Html.fromHtml("<font color=#bababa>取消</font>"));

        TextView percent = (TextView) contentView.findViewById(IdRes.titleText);
        percent.setText(Html.fromHtml(
                "装机必备---<font color=#00a804>95%</font>的手机都装了这些"));
        dialog = new ContentDialog(context, StyleIds.dialogTheme, contentView, true);
        dialog.setGravity(Gravity.CENTER, 0, 0);
        // Touches outside are ignored, so closing goes through the buttons or the back key, which
        // get reported.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the back key event; dismissDialog and report code 5
                // handle it instead.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // 返回键关闭对话框
                    dismissDialog();
                    reportAction((byte) 5);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 隐藏对话框
     */
    void dismissDialog() {
        // Unregistering here pairs with regObserver in showDialog, so progressListener stops once
        // the dialog closes.
        if (dialog != null) {
            dialog.dismiss();
            DownloadAppReceiver.unRegObserver(this);
        }
    }

    /**
     * 对话框是否正在显示
     */
    public boolean isDialogShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    /**
     * 显示对话框
     */
    private void showDialog() {
        if (dialog != null) {
            // A finishing Activity skips both show and observer registration.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                    DownloadAppReceiver.regObserver(this);
                }
            } else {
                dialog.show();
                DownloadAppReceiver.regObserver(this);
            }
        }
        // The popup report with code 0 is sent even when the dialog was not shown.
        reportAction((byte) 0);
    }

    @Override
    public void onResult(int reqId, int rspId, Response response) {
        // Replies to other requests reach this callback too and are dropped by their response id.
        if (rspId != 19) {
            return;
        }
        if (response == null || response.getData() == null
                || response.getResponseCode() != Response.ResponseCode.Succeed)
            return;
        items = (ArrayList<AppInfo2>) response.getData();
        if (items == null || items.size() <= 0) {
            return;
        }
        // Only the adapter's filtered list is kept, so progressListener matches ids against what
        // the grid shows.
        items = adapter.pickUpgradeItems(items);
        if (items != null && items.size() > 0) {
            // When the main tab is at index 3, nothing is shown and needlisttimes stays 0, so a
            // later check may request again.
            if (MainTabActivity.mainTabActivity.getCurrentTabIndex() == 3) {
                return;
            }
            adapter.setItems(items);
            showDialog();
            // needlisttimes is set only if show actually happened; a skipped show leaves the popup
            // pending.
            if (isDialogShowing())
                AppSettings.setInt("needlisttimes", 1);
        }
    }

    @Override
    public void onStateChange(int msg, int appId, int progress, long currentSize, long totalSize) {
        // Do nothing.
    }

    @Override
    public void onClick(View v) {
        // Any view other than the install button counts as cancel, code 1. Both paths report first
        // and then dismiss.
        if (v.getId() == IdRes.installButton) {
            // 安装按钮
            adapter.submitSelectedItems();
            reportAction((byte) 2);
        } else {
            reportAction((byte) 1);
        }
        dismissDialog();
    }

    @Override
    public void progressListener(int progress, String pkName, int appId, int downloadType) {
        if (items == null || items == null)
            return;
        // Takes the first item whose id equals appId; if none matches, the adapter is not touched.
        AppInfo2 updateApp = null;
        for (AppInfo2 i : items) {
            if (i.getId() == appId) {
                updateApp = i;
                break;
            }
        }
        if (updateApp != null) {
            updateApp.setDownLoadType(downloadType);
            // With type -2, the item's version code is compared with the installed one. A match
            // clears the upgrade flag and stores type 3 instead.
            if (downloadType == -2) {
                int versionCode = ScreenUtil.getInstalledVersionCode(updateApp.getPkname(), context);
                if (updateApp.getVersioncode() == versionCode) {
                    updateApp.setUpgradeListbean(false);
                    updateApp.setDownLoadType(3);
                }
            }
            // The same list is handed back to the adapter so the grid redraws the changed items.
            adapter.setItems(items);
        }
    }

    /**
     * 上报
     *
     * @param cmd 0,弹出；1，取消[点击了取消按钮]；2，安装；4-选中列表中的一个安装项，
     *            3-取消选中列表中的一个安装项，5-点击手机的Back按钮取消
     */
    final void reportAction(byte cmd) {
        // For code 2, only the adapter's selectable items are reported; every other code reports
        // all current items.
        List<AppInfo2> appInfos = adapter.getItems();
        if (cmd == 2) {
            appInfos = adapter.getSelectableItems();
        }
        String names = null;
        byte count = 0;
        if (appInfos != null && appInfos.size() > 0) {
            // The size is cast to byte, so lists longer than 127 wrap around. For an empty list,
            // the count is 0 and names stays null.
            count = (byte) appInfos.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < appInfos.size(); ++i) {
                // Names are joined with '_', so items "A" and "B" give "A_B" with count 2.
                if (i > 0)
                    sb.append('_');
                sb.append(appInfos.get(i).getName());
            }
            if (sb.length() > 0)
                names = sb.toString();
        }
        StatReporter.report(cmd, count, names);
    }
}
