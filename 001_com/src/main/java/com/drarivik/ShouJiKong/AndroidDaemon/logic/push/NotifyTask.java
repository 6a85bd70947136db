/*
 * Reports a push connection status when run, as a task posted to the UI thread: run() reads the
 * current network state from ConnectionChangedReceiver, turns it into a string and passes it to
 * KInfocHelper.reportSjkPushConnection together with the code, message and time given at
 * construction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.stat.KInfocHelper;

/**
 * 上报推送连接状态的任务
 *
 */
class NotifyTask implements Runnable {

    private int code = 0;
    private String message = "";
    private int time = 0;
    final CometPushThread owner;

    public NotifyTask(CometPushThread owner, int code, String message, int time) {
        this.owner = owner;
        this.code = code;
        this.message = message;
        this.time = time;
    }

	@Override
	public void run() {
		String network_active = String.valueOf(ConnectionChangedReceiver
				.getNetworkState(DaemonApplication.mContext));
		KInfocHelper.reportSjkPushConnection(network_active, code, message, time);
	}
}
