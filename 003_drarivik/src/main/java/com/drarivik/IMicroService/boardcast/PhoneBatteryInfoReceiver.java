/*
 * Copies each field of a battery-changed broadcast into one reusable BatteryInfo object. It then
 * pushes only the level, as JSON through the message push singleton, when that level differs from
 * the last one pushed. Missing extras default to 0, false or null. Other actions are ignored.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBatteryInfoReceiver extends BroadcastReceiver {
    /**
     * Reused across broadcasts, and only its level is read back in this class.
     */
    private BatteryInfo batteryInfo = new BatteryInfo();
    /**
     * Starts at 0, so a first broadcast reporting level 0 pushes nothing, while any other first
     * level is pushed.
     */
    private int lastLevel = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            batteryInfo.setHealth(intent.getIntExtra("health", 0));
            batteryInfo.setLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
            batteryInfo.setPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            batteryInfo.setPresent(intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));
            batteryInfo.setScale(intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
            batteryInfo.setStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
            batteryInfo.setTechnology(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
            batteryInfo.setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
            batteryInfo.setVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
            JSONObject json = new JSONObject();
            try {
                // The raw level is pushed without scaling. For example, level 45 on scale 100
                // sends {"level":45}.
                if (lastLevel != batteryInfo.getLevel()) {
                    lastLevel = batteryInfo.getLevel();
                    json.put("level", batteryInfo.getLevel());

                    CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_BATTERYINFO, json);

                }
            } catch (JSONException e) {
            }

        }

    }
}
