/*
 * Sends the mobile_m_start report with the start mode and two durations captured at construction.
 * It adds badge display type, OS version, model, brand, network state and the current time in
 * seconds, then writes the encoded query to the debug log.
 */
package com.drarivik.stat;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;

import java.util.HashMap;
import java.util.Map;

final class StartReportTask implements Runnable {
    /**
     * These three values are fixed when the task is created. Only the device, network and time
     * fields reflect the moment the task actually runs.
     */
    final String val$startMode;
    final int val$startTime;
    final int val$uiInitTime;

    StartReportTask(String startMode, int startTime, int uiInitTime) {
        this.val$startMode = startMode;
        this.val$startTime = startTime;
        this.val$uiInitTime = uiInitTime;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_mode", this.val$startMode);
        params.put("start_time", String.valueOf(this.val$startTime));
        params.put("source", String.valueOf(UpgradeBadgeView.getDisplayType()));
        params.put("osversion", SystemInfo.getOsVersionName());
        params.put("model", SystemInfo.getModel());
        params.put("brand", SystemInfo.getBrand());
        params.put("net", String.valueOf(ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext)));
        params.put("activetime", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("ui_init_time", String.valueOf(this.val$uiInitTime));
        String str = KInfocHelper.toQueryString(params);
        KInfocHelper.sendReport("mobile_m_start", str);
        Logger.debug("StartTime", "sendStartTime() str = " + str);
    }
}
