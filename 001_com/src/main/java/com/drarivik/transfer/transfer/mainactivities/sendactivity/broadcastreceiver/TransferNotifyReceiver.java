/*
 * Forwards only the stop-accepting-files broadcast to the send activity, which refreshes its media
 * bean; other actions and a null intent are ignored.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;

/** 
 * @ClassName: TransferNotifyReceiver 
 */
public class TransferNotifyReceiver extends BroadcastReceiver {
	private KSendFileActivity ksendFileActivity;
	
	public TransferNotifyReceiver(KSendFileActivity activity) {
		ksendFileActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null ) {
			String action = intent.getAction();
			// With the constant first, a null action simply fails to match.
			if ("com.drarivik.transfer.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER".equals(action)) {
				ksendFileActivity.updateMediaBean();
			}
		}
	}

}
