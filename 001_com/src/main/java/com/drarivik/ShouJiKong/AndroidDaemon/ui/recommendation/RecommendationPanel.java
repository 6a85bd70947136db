/*
 * Drives the recommendation dialog from request to dismissal. requestRecommendationIfNeeded asks
 * AppManager for the list under request code 19. onResult filters that list through the adapter
 * and shows the grid in a dialog, and DismissListener later reports the choice and unregisters the
 * download observer. While the dialog is up, the panel is registered with DownloadAppReceiver, and
 * progressListener updates the matching app's download state before pushing the list back into the
 * adapter. The "needlisttimes" flag is set to 1 after a dialog is shown, which stops further
 * requests from here.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendationPanel implements DownloadProgressListener,
        ResultCallback {

    private Context context;
    private View rootView;
    private GridView gridView;
    /**
     * Package-private so DismissListener can call reportExposure on it.
     */
    RecommendationAdapter adapter;
    /**
     * Filtered list from the last successful result. It stays null until then, and
     * progressListener checks for that.
     */
    private List<AppInfo> items;

    public RecommendationPanel(Context context) {
        this.context = context;
        // The view and adapter exist before any request, so onResult and reportSelection can use
        // the adapter right away.
        initView();
    }

    /**
     *
     * @return if request will be emitted, return true; else return false.
     */
    public boolean requestRecommendationIfNeeded() {
        boolean sendRequest = false;
        int needListTimes = AppConfig.getInt("needlisttimes");
        // Requests only while the flag is 0. onResult stores 1 once a dialog has been shown.
        if (needListTimes == 0) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                int curNetStatus = ConnectionChangedReceiver
                        .getNetworkState(context);
                // No request is sent on a mobile connection; only a non-mobile network triggers
                // one.
                if (!NetworkUtils.isMobileNetworkType(curNetStatus)) {
                    // 19 is the request code that onResult checks, and this panel receives the
                    // result.
                    AppManager.getInstance().loadImage(18, this, 19);
                    sendRequest = true;
                }
            }
        }
        return sendRequest;
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(
                LayoutRes.recommendation_panel, null);
        gridView = (GridView) rootView.findViewById(IdRes.recommendation_grid);
        adapter = new RecommendationAdapter(context);
        gridView.setAdapter(adapter);
    }

    public boolean canShowDialog() {
        return DialogHelper.dismissDefault();
    }

    /**
     * The dialog is skipped if the Activity is finishing, but selection action 0 is still
     * reported. A shown dialog registers the observer, which dismiss unregisters. Returns whether
     * the dialog was shown.
     */
    private boolean showRecommendDialog() {
        boolean showDialg = true;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                showDialg = false;
            }
        }

        if (showDialg) {
            DownloadAppReceiver.regObserver(this);
            DialogHelper.showEmptyView(context, rootView, new DismissListener(this));
        }

        reportSelection((byte) 0);
        return showDialg;
    }

    /**
     * Called from DismissListener on every dismissal, balancing the registration made in
     * showRecommendDialog.
     */
    final void unregisterObserver() {
        DownloadAppReceiver.unRegObserver(this);
    }

    @Override
    public void onResult(int requestType, int requestCode, Response resp) {
        if (requestCode == 19) {
            if (resp != null && resp.getData() != null
                    && resp.getResponseCode() == ResponseCode.Succeed) {
                // Throws ClassCastException here if the response data is not an ArrayList. Element
                // types are not checked.
                items = (ArrayList<AppInfo>) resp.getData();
                if (items != null && items.size() > 0) {
                    // 判断apk是否已经安装,如果没有显示给用户，如果有,而且有升级包，就显示
                    items = adapter.filterRecommendations(items);
                    if (items != null && items.size() > 0) {
                        MainTabActivity mainActivity = UiInstance.getInstance()
                                .getMainTabActivity();
                        if (mainActivity != null
                                && mainActivity.getCurrentTabIndex() != 4) {
                            adapter.setItems(items);
                            if (showRecommendDialog()) {
                                // The flag is set only when the dialog was actually shown. If the
                                // Activity is finishing, the flag stays 0 and a later call can
                                // request again.
                                AppConfig.setInteger("needlisttimes", 1);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStateChange(int arg0, int arg1, int arg2, long arg3, long arg4) {
    }

    @Override
    public void progressListener(int progress, String packageName, int appId,
                                 int downloadType) {
        if (items == null || items == null) {
            return;
        }
        AppInfo item = null;
        for (AppInfo temp : items) {
            // The first app with a matching id is used. An unknown id leaves the list and the grid
            // untouched.
            if (temp.getId() == appId) {
                item = temp;
                break;
            }
        }
        if (item != null) {
            item.setDownLoadType(downloadType);
            if (downloadType == -2) {
                int localVer = UiUtil.getVersionCode(item.getPkname(), context);
                // For example, list version 120 with local version 120 clears the upgrade flag and
                // sets type 3. With local version 110, the type stays -2.
                if (item.getVersioncode() == localVer) {
                    item.setUpgradeListbean(false);
                    item.setDownLoadType(3);
                }
            }
            // Setting the items again copies the list and notifies the grid, so the cards redraw
            // with the new state.
            adapter.setItems(items);
        }
    }

    final void reportSelection(byte action) {
        List<AppInfo> reportItems = adapter.getItems();
        // Action 2 reports only switched-on apps, while every other action reports all apps.
        if (action == 2) {
            reportItems = adapter.getVisibleItems();
        }

        byte count = 0;
        String content = null;
        if (reportItems != null && reportItems.size() > 0) {
            // The count is cast to byte; filterRecommendations keeps at most six apps.
            count = (byte) reportItems.size();
            StringBuilder sb = new StringBuilder();
            // Names are joined with '_', so apps A, B and C give "A_B_C" with count 3. An empty
            // list reports count 0 and null content.
            for (int i = 0; i < reportItems.size(); i++) {
                if (i>0) {
                    sb.append('_');
                }
                sb.append(reportItems.get(i).getName());
            }
            if (sb.length()>0) {
                content = sb.toString();
            }
        }
        KInfocHelper.reportHomeRecommend(action, count, content);
    }
}
