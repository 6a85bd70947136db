package com.drarivik.transfer.transfer.mainactivities.receivingactivity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.transfer.transfer.utils.FileOpener;

/**
 * Buttons of the receive list's rows: installs a received app ("apk_path") or plays a received
 * song ("path") with the system's app for it.
 */
public class RecvActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.drarivik.ShouJiKong.KTransferAppView.install".equals(action)) {
			String apk = intent.getStringExtra("apk_path");
			if (apk != null) {
				FileOpener.open(context, apk);
			}
		} else if ("com.drarivik.ShouJiKong.KTransferMusicView.play".equals(action)) {
			String path = intent.getStringExtra("path");
			if (path != null) {
				FileOpener.open(context, path);
			}
		}
	}
}
