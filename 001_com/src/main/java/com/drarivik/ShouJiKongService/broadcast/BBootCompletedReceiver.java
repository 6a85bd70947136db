/*
 * On the boot-completed broadcast, starts this app's service by its action string, with the intent
 * limited to this package; any failure is swallowed.
 */
package com.drarivik.ShouJiKongService.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.common.utils.log.Logger;

public class BBootCompletedReceiver extends BroadcastReceiver {
	private static final String TAG = BBootCompletedReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug(TAG, "[onReceive] action=" + action);
		// equals is called on the action itself, so the intent is expected to carry one.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			try {
				Intent doReceiverservice = new Intent();
				doReceiverservice
						.setAction("com.drarivik.ShouJiKongService.service.MICRO_SERVICE");
				// The package makes this implicit intent explicit, which startService requires
				// from Android 5.0.
				doReceiverservice.setPackage(context.getPackageName());
				// Any exception here is dropped, so a refused start leaves only the debug log of
				// the action.
				context.startService(doReceiverservice);
			} catch (Exception e) {
			}
		}
	}
}
