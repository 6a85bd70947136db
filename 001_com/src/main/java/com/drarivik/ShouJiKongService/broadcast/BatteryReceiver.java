/*
 * Turns each ACTION_BATTERY_CHANGED broadcast into a percentage and sends it as JSON through
 * SocketUtils.sendJsonAsync with code 16391, packed by getJsonResult.
 */
package com.drarivik.ShouJiKongService.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class BatteryReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final String actionName = intent.getAction();
			if (!actionName.equals(Intent.ACTION_BATTERY_CHANGED)) {
				return;
			}
			
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			
			// A level above 100 is divided by ten before scaling; for example, 550 becomes 55.
			if(level > 100){
				level = level / 10;
			}
			if(level < 0 || scale <= 0){
				return;
			}
			
			// Integer division truncates: level 33 on scale 70 gives 3300 / 70 = 47. A missing
			// level extra counts as 0 and a missing scale as 100.
			int inLevel = level * 100 / scale;
			Logger.verbose("BPhoneStateReceiver", "[onReceive] notify battery percent => "+inLevel);
			SocketUtils.sendJsonAsync(16391, getJsonResult(inLevel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds {"phone_battery_state":{"conn_battery_num":level}} and returns null if a put throws
	 * JSONException.
	 */
	public JSONObject getJsonResult(int level){
		JSONObject jsonMsg = null;
		try {
			JSONObject content = new JSONObject();
			content.put("conn_battery_num", level);
			
			jsonMsg = new JSONObject();
			jsonMsg.put("phone_battery_state", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMsg;
	}
	
}
