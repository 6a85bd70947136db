package com.drarivik.common.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public final class WifiStatus {

	/**
	 * Connected only when Wi-Fi is enabled and a nonzero IP is assigned. A null context or missing
	 * connection info gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean ret = false;
		if (context == null) {
			return ret;
		}
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		int ipAddress = info == null ? 0 : info.getIpAddress();
		if (manager.isWifiEnabled() && ipAddress != 0) {
			ret = true;
		}
		
		return ret;
	}
	private static WifiManager.WifiLock wifiLock = null;
	private static PowerManager.WakeLock wakeLock = null;
	private static WifiManager.MulticastLock multicastLock = null;
}
