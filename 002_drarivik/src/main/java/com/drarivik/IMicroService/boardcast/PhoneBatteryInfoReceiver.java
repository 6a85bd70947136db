/*
 * Listens for battery-changed broadcasts and copies each battery extra into one reused
 * BatteryStatus: health, level, plug state, presence, scale, status, technology, temperature and
 * voltage. Only the level is forwarded to ExportManager, and only when it differs from the last
 * level that was sent.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.export_jar.manager.ExportManager;

import org.json.JSONObject;

/**
 * @Description: 关于电池相关信息的广播接收器
 */
public class PhoneBatteryInfoReceiver extends BroadcastReceiver {
	/**
	 * Reused across broadcasts, so each field holds the latest value; a missing int extra becomes
	 * 0 and a missing present flag becomes false.
	 */
	private BatteryStatus batteryInfo = new BatteryStatus();
	/**
	 * Starts at 0, so a first broadcast with level 0 is never forwarded. Level 57 is sent, and
	 * later broadcasts are then skipped until the level changes.
	 */
	private int				lastLevel	= 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			int health = intent.getIntExtra("health", 0);
			batteryInfo.setHealth(health);
			int level = intent.getIntExtra("level", 0);
			batteryInfo.setLevel(level);
			int plugged = intent.getIntExtra("plugged", 0);
			batteryInfo.setPlugged(plugged);
			boolean present = intent.getBooleanExtra("present", false);
			batteryInfo.setPresent(present);
			int scale = intent.getIntExtra("scale", 0);
			batteryInfo.setScale(scale);
			int status = intent.getIntExtra("status", 0);
			batteryInfo.setStatus(status);
			String technology = intent.getStringExtra("technology");
			batteryInfo.setTechnology(technology);
			int temperature = intent.getIntExtra("temperature", 0);
			batteryInfo.setTemperature(temperature);
			int voltage = intent.getIntExtra("voltage", 0);
			batteryInfo.setVoltage(voltage);
			JSONObject jsonObject = new JSONObject();
			try {
				// only report when the level actually changed
				if (lastLevel != batteryInfo.getLevel()) {
					lastLevel = batteryInfo.getLevel();
					jsonObject.put("level", batteryInfo.getLevel());
					ExportManager.notifyBatteryChanged(jsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
