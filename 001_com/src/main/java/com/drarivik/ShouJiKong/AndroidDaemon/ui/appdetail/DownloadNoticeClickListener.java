/*
 * Handles clicks in a download notice dialog shown by the detail activity. The dialog's object
 * argument must be an Integer string-resource id telling which notice was shown. Only the left
 * button acts; every other button does nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;

class DownloadNoticeClickListener implements DialogClickListener {
    
    DownloadNoticeClickListener(AppDetailActivity appdetailactivity, AppInfo appinfo2) {
        super();
        this$0 = appdetailactivity;
        appInfo = appinfo2;
    }

    @Override
    public void onClick(ClickButton clickbutton, Object obj, int i) {
        // Unboxing throws NullPointerException if obj is null, and ClassCastException if obj is
        // not an Integer.
        int j = ((Integer)obj).intValue();
        switch (clickbutton)
        {
            default:
                break;

            case left:
                // For the two "download now" tip ids, a download task starts directly with both
                // boolean flags true. Any other id sends the download through
                // startAppDownloadWithPopup.
                if (j == StringRes.download_now_tip || j == StringRes.download_now_tip_alt)
                    DownloadManager.getInstance().startDownloadTask(DaemonApplication.mContext, appInfo, true, true, null, null, null, false);
                else
                    DownloadManager.getInstance().startAppDownloadWithPopup(appInfo, null, null, null);
                break;
        }
    }

    final AppDetailActivity this$0;
    final AppInfo appInfo;
}
