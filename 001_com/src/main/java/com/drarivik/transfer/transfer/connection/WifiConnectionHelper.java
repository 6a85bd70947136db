package com.drarivik.transfer.transfer.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Asks the system about Wi-Fi for the transfer screens: on or off, connected, which network, and
 * switches it on.
 */
public class WifiConnectionHelper {
	private final Context context;
	private final WifiManager wifiManager;

	public WifiConnectionHelper(Context context) {
		this.context = context.getApplicationContext();
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public boolean isWifiOn() {
		return isWifiEnabled();
	}

	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	public boolean openWifi() {
		return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
	}

	public void ensureWifiEnabled() {
		openWifi();
	}

	/** Connected to a Wi-Fi network right now. */
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/** The network's name without the quotes the system adds; "" when there is none. */
	public String getSsid() {
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null) {
			return "";
		}
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
