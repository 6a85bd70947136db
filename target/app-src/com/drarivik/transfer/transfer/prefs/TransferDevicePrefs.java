package com.drarivik.transfer.transfer.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * init(Context) must run before any other method. Until then sPrefs is null, and every getter or
 * saver throws a NullPointerException.
 */
public class TransferDevicePrefs {
    private static SharedPreferences sPrefs = null;

    public static void init(Context context) {
        sPrefs = context.getSharedPreferences(
                "transfer_device_preferences",
                android.content.Context.MODE_PRIVATE);
    }

    /**
     * All six fields go through one editor and one commit, so they are stored together as a single
     * record.
     */
    public static void saveLastDevice(String deviceId, String deviceName, String serverAddress, String deviceMac, String deviceCategory, String deviceModel) {
        Editor editor = sPrefs.edit();
        editor.putString("last_device_id", deviceId);
        editor.putString("last_device_name", deviceName);
        editor.putString("last_server_address", serverAddress);
        editor.putString("last_device_mac", deviceMac);
        editor.putString("last_device_category", deviceCategory);
        editor.putString("last_device_model", deviceModel);
        editor.commit();
    }

    /**
     * The SSID and the network id are committed together, as a pair.
     */
    public static void saveLocalSsidOnLastConnect(String ssid, int netId) {
        Editor e = sPrefs.edit();
        e.putString("local_ssid_on_last_connect",ssid);
        e.putInt("local_networkid_on_last_connect",netId);
        e.commit();
    }

    public static String getLastDeviceId() {
        return sPrefs.getString("last_device_id", "");
    }

    public static String getLastDeviceName() {
        return sPrefs.getString("last_device_name", "");
    }

    public static String getLastServerAddress() {
        return sPrefs.getString("last_server_address", "127.0.0.1");
    }

    public static String getLocalSsidOnLastConnect() {
        return sPrefs.getString("local_ssid_on_last_connect","");
    }

    public static String getLastDeviceMac() {
        return sPrefs.getString("last_device_mac", "");
    }

    public static String getLastDeviceCategory() {
        return sPrefs.getString("last_device_category", "");
    }

    public static String getLastDeviceModel() {
        return sPrefs.getString("last_device_model", "");
    }

    /**
     * Uses separate "_send" keys, so it never overwrites the record written by saveLastDevice.
     */
    public static void saveLastDeviceSend(String deviceId, String deviceName) {
        Editor editor = sPrefs.edit();
        editor.putString("last_device_id_send", deviceId);
        editor.putString("last_device_name_send", deviceName);
        editor.commit();
    }

    public static String getLastDeviceNameSend() {
        return sPrefs.getString("last_device_name_send", "");
    }
}
