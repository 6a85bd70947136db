/*
 * Builds and sends the mobile_m_main report when run. It combines connection state and IMSI from
 * KInfocHelper, the badge display type, the current time, network state, the install time held in
 * KInfocHelper and a fixed open value.
 */
package com.drarivik.stat;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;

import java.util.HashMap;
import java.util.Map;

final class MainReportTask implements Runnable {
    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("open", "254");
        params.put("connect", KInfocHelper.getConnectState());
        params.put("imsi", KInfocHelper.getImsi(DaemonApplication.mContext));
        params.put("source", String.valueOf(UpgradeBadgeView.getDisplayType()));
        // Dividing by 1000 turns milliseconds into whole Unix seconds.
        params.put("activetime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("net", String.valueOf(ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext)));
        params.put("installtime", String.valueOf(KInfocHelper.installTime));
        KInfocHelper.sendReport("mobile_m_main", KInfocHelper.toQueryString(params));
    }
}
