/*
 * Catches incoming SMS broadcasts and hands each one to SmsReceiverService, alongside an
 * SmsDbMonitor inbox monitor that register starts and unregister stops. register is guarded by the
 * static mReceiver, so repeated calls add no second receiver. unregister stops the inbox monitor
 * even when no receiver was registered.
 */
package com.drarivik.ShouJiKongService.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsDbMonitor;
import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsReceiverService;
import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsSender;
import com.drarivik.common.utils.log.Logger;

public class BSmsReceiver extends BroadcastReceiver {

	private static final String TAG = BSmsReceiver.class.getSimpleName();

	private static BSmsReceiver mReceiver = null;

	public static void register(Context context) {
		try {
			if (mReceiver == null) {
				Logger.info(TAG, "register SMS_RECEIVED");

				SmsSender.checkMmsReceiver(context);

				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				// Integer.MAX_VALUE is the highest priority, so for an ordered SMS_RECEIVED
				// broadcast this receiver runs before lower-priority ones.
				filter.setPriority(Integer.MAX_VALUE);

				mReceiver = new BSmsReceiver();
				context.registerReceiver(mReceiver, filter);
				
				SmsDbMonitor.getInstance(context).registerSmsInboxMonitor2();
			}
		} catch (Exception e) {
			Logger.debug(TAG, "[register] error=" + e.getMessage());
		}
	}

	public static void unregister(Context context) {
		try {
			Logger.info(TAG, "unregister SMS_RECEIVED");

			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			
			SmsDbMonitor.getInstance(context).unregisterSmsInboxMonitor2();
		} catch (Exception e) {
			Logger.debug(TAG, "[unregister] error=" + e.getMessage());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Logger.debug(TAG, "[onReceive] SMS received");
			
			// The received intent itself is retargeted and enqueued, so its SMS extras travel with
			// it, together with the current result code under "result".
			intent.setClass(context, SmsReceiverService.class);
            intent.putExtra("result", getResultCode());
            SmsReceiverService.getInstance(context).enqueue(intent);
		}
	}

}
