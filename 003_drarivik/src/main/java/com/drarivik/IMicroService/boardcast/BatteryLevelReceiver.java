/*
 * Turns battery-changed broadcasts into a percentage. When that percentage differs from the last
 * one sent, it forwards it as a JSON message with code 16391. The latest percentage is kept in a
 * public field and the last sent value in a private one, so repeated broadcasts at the same level
 * send nothing. The owner reference is stored at construction but is not read in this class.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class BatteryLevelReceiver extends BroadcastReceiver {
    public int batteryPercent = 0;
    /**
     * Starts at -1, which a non-negative percentage never equals, so the first valid broadcast
     * always sends a message.
     */
    private int lastPercent = -1;
    final PhoneStateHolder owner;

    BatteryLevelReceiver(PhoneStateHolder phonestateholder) {
        super();
        owner = phonestateholder;
    }

    /**
     * Builds {"phone_battery_state":{"conn_battery_num":N}} from the current percentage. It
     * returns null only if building the JSON throws.
     */
    private JSONObject buildBatteryJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("conn_battery_num", batteryPercent);

            JSONObject result = new JSONObject();
            result.put("phone_battery_state", jsonObject);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int batteryCurrentLevel = intent.getIntExtra("level", 0);
            int batteryTotal = intent.getIntExtra("scale", 100);

            AppLog.Logger.verbose("PhoneStateReceiver", "battery current:" + batteryCurrentLevel + " total:" + batteryTotal);
            // Levels above 100 are divided by ten. For example, 855 becomes 85, and with the
            // default scale of 100 that gives 85 percent.
            if (batteryCurrentLevel > 100) {
                batteryCurrentLevel = batteryCurrentLevel / 10;
            }

            if (batteryCurrentLevel >= 0 && batteryTotal > 0) {
                // Integer division truncates. For example, level 37 on scale 50 gives 3700 / 50 =
                // 74.
                batteryPercent = batteryCurrentLevel * 100 / batteryTotal;

                AppLog.Logger.verbose("PhoneStateReceiver", "battery percent:" + batteryPercent);
                if (lastPercent != batteryPercent) {
                    lastPercent = batteryPercent;

                    try {
                        CommonFun.sendJsonMessage(16391, buildBatteryJson());
                    } catch (IOException e) {
                        AppLog.Logger.verbose("PhoneStateReceiver", e.toString());
                    }
                    AppLog.Logger.verbose("PhoneStateReceiver", "BatteryReceiver percent:" + batteryPercent);

                }
            }

        }
    }
}
