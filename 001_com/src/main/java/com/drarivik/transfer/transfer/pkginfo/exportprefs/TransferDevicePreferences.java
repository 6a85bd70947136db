package com.drarivik.transfer.transfer.pkginfo.exportprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.transfer.kmq.KmqMessages;

/**
 * The last device connected to (id, name, address, model, type, version) and the Wi-Fi it was
 * reached on, kept in the same preferences file as TransferDevicePrefs. initPrefs must run first.
 */
public class TransferDevicePreferences {
    private static SharedPreferences sPrefs = null;

    public static void initPrefs(Context context) {
        sPrefs = context.getSharedPreferences("transfer_device_preferences", Context.MODE_PRIVATE);
    }

    public static void setLastDevice(String deviceId, String deviceName, String deviceIp,
            String deviceModel, String deviceType, String deviceVersion) {
        sPrefs.edit().putString("last_device_id", deviceId).putString("last_device_name", deviceName)
                .putString("last_server_address", deviceIp).putString("last_device_model", deviceModel)
                .putString("last_device_type", deviceType).putString("last_device_version", deviceVersion)
                .commit();
    }

    public static String getIdentity() {
        return sPrefs.getString("last_device_id", "");
    }

    public static String getDeviceName() {
        return sPrefs.getString("last_device_name", "");
    }

    /** The name shown for the device in transfer messages. */
    public static String getDeviceInfo() {
        return getDeviceName();
    }

    public static String getLastServerAddress() {
        return sPrefs.getString("last_server_address", "127.0.0.1");
    }

    public static String getDeviceAddress() {
        return getLastServerAddress();
    }

    public static String getIp() {
        return getLastServerAddress();
    }

    public static String getDeviceType() {
        return sPrefs.getString("last_device_type", "pc");
    }

    public static String getSsid() {
        return sPrefs.getString("local_ssid_on_last_connect", "");
    }

    public static String getRecordedSsid() {
        return getSsid();
    }

    public static String getPin() {
        return sPrefs.getString("last_device_pin", "");
    }

    public static String getOnlineName() {
        return sPrefs.getString("last_device_online_name", "");
    }

    /** This phone's own identity, as it announces itself to peers. */
    public static String getLocalDeviceId() {
        return KmqMessages.getDeviceIdentity();
    }
}
