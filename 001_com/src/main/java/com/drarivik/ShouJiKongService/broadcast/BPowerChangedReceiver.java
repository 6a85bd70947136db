package com.drarivik.ShouJiKongService.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the PC when the charger is plugged in or out, beside the battery level, as
 * {"phone_battery_state":{"conn_power_state":1|0}} under 16391.
 */
public class BPowerChangedReceiver extends BroadcastReceiver {
	private static final String TAG = BPowerChangedReceiver.class.getSimpleName();
	private static BPowerChangedReceiver mReceiver = null;

	public static void register(Context context) {
		if (mReceiver == null) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			mReceiver = new BPowerChangedReceiver();
			context.registerReceiver(mReceiver, filter);
		}
	}

	public static void unregister(Context context) {
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject content = new JSONObject();
			content.put("conn_power_state", Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) ? 1 : 0);
			SocketUtils.sendJsonAsync(16391, new JSONObject().put("phone_battery_state", content));
		} catch (JSONException e) {
			Logger.error(TAG, e.getMessage());
		}
	}
}
