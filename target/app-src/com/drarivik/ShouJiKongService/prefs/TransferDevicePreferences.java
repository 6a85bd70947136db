package com.drarivik.ShouJiKongService.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class TransferDevicePreferences {
    private static SharedPreferences prefs = null;

    private static final String LAST_DEVICE_ID = "last_device_id";
    private static final String LAST_DEVICE_NAME = "last_device_name";
    private static final String LAST_SERVER_ADDRESS = "last_server_address";
    private static final String LOCAL_SSID_ON_LAST_CONNECT = "local_ssid_on_last_connect";
    private static final String LOCAL_NETWORKID_ON_LAST_CONNECT = "local_networkid_on_last_connect";
    private static final String LAST_DEVICE_MAC = "last_device_mac";
    private static final String LAST_DEVICE_CATEGORY = "last_device_category";
    private static final String LAST_DEVICE_MODEL = "last_device_model";

    public static void init(Context context) {
        prefs = context.getSharedPreferences("transfer_device_preferences", Context.MODE_PRIVATE);
    }

    public static void saveLastDevice(String id, String name, String address, String deviceMac, String deviceCategory, String deviceModel) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_DEVICE_ID, id);
        editor.putString(LAST_DEVICE_NAME, name);
        editor.putString(LAST_SERVER_ADDRESS, address);
        editor.putString(LAST_DEVICE_MAC, deviceMac);
        editor.putString(LAST_DEVICE_CATEGORY, deviceCategory);
        editor.putString(LAST_DEVICE_MODEL, deviceModel);
        editor.commit();
    }

    public static void saveLocalSsidOnLastConnect(String ssid, int networkId) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOCAL_SSID_ON_LAST_CONNECT, ssid);
        editor.putInt(LOCAL_NETWORKID_ON_LAST_CONNECT, networkId);
        editor.commit();
    }

    public static String getLastDeviceId() {
        return prefs.getString(LAST_DEVICE_ID, "ABCDEFG");
    }

    public static String getLastDeviceName() {
        return prefs.getString(LAST_DEVICE_NAME, "Unknown Device");
    }

    public static String getLastServerAddress() {
        return prefs.getString(LAST_SERVER_ADDRESS, "127.0.0.1");
    }

    public static String getLocalSsidOnLastConnect() {
        return prefs.getString(LOCAL_SSID_ON_LAST_CONNECT, "");
    }

    public static String getLastDeviceMac() {
        return prefs.getString(LAST_DEVICE_MAC, "");
    }

    public static String getLastDeviceCategory() {
        return prefs.getString(LAST_DEVICE_CATEGORY, "");
    }

    public static String getLastDeviceModel() {
        return prefs.getString(LAST_DEVICE_MODEL, "");
    }
}
