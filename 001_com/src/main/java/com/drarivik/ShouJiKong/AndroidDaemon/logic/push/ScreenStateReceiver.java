/*
 * Handles screen on and off broadcasts by switching the push service's foreground flag. On screen
 * on it also reconnects or disconnects according to network state.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

class ScreenStateReceiver extends BroadcastReceiver {
	long screenOffTime = 0;
	final PushService service;

	ScreenStateReceiver(PushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			service.setForeground(false);
			// Before any screen-off broadcast, screenOffTime is 0, so this logs the full current
			// epoch milliseconds.
			Logger.info("PushService", "screen off time：" + (System.currentTimeMillis() - screenOffTime));

			if(service.isNetworkConnected()) {
				service.startConnection();
			} else {
				service.stopConnection();
			}
			
			// Pending notifications are shown 5000 ms after the screen turns on.
			UiInstance.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					service.showPendingNotifications();
				}
			}, 5000L);
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			screenOffTime = System.currentTimeMillis();
			// 锁屏，状态为前台运行
			service.setForeground(true);
		}
	}
}
