/*
 * Turns a successful app-details response into an AppDetailInfo and opens it through
 * ActionDispatcher for MainTabActivity. A label passed to setExtraText before the result arrives
 * is formatted into the detail's extra text. onResult marks the detail loaded when the activity's
 * auto-download map holds true for the package, then dispatches it with a one-tab path trail.
 * State changes are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailInfo;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

class AppDetailCallback implements ResultCallback {
    final MainTabActivity activity;
    private String extraText;

    AppDetailCallback(MainTabActivity paramIndexActivity) {
        this.activity = paramIndexActivity;
    }

    final void setExtraText(String paramString) {
        this.extraText = paramString;
    }

    /**
     * Returns without action on any non-Succeed code or a null result; otherwise the result is
     * cast to AppBean2.
     */
    @Override
    public void onResult(int paramInt1, int paramInt2, Response paramResponse) {
        if ((paramResponse.getResponseCode() != ResponseCode.Succeed) || (paramResponse.getResult() == null))
            return;
        AppBean2 localAppBean = (AppBean2) paramResponse.getResult();
        AppDetailInfo localAppDetailInfo = new AppDetailInfo();
        localAppDetailInfo.setFlags(500);
        // A null label becomes an empty string, so the format argument is never null.
        localAppDetailInfo.setExtraText(this.activity.getString(StringRes.app_detail_from, new Object[] { this.extraText == null ? "" : this.extraText }));
        localAppDetailInfo.setExtraUrl("n");
        localAppDetailInfo.setAppBean(localAppBean);
        // A missing map entry counts the same as false.
        Boolean localBoolean = this.activity.mAutoDownloadMap.get(localAppBean.getPkname());
        if ((localBoolean != null) && (localBoolean.booleanValue()))
            localAppDetailInfo.setLoaded(true);
        PathTracker localActionCallback = new PathTracker();
        localActionCallback.addTabItem(new TabItem(this.activity.getString(StringRes.app_detail_title), 11, 0));
        ActionDispatcher.getInstance().dispatchAction(1, 1, localAppDetailInfo, localActionCallback, this.activity);
    }

    @Override
    public void onStateChange(int paramInt1, int paramInt2, int paramInt3, long paramLong1, long paramLong2) {
    }
}
