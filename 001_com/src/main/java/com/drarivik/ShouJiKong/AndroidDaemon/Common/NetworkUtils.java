/*
 * Static network helpers: availability and Wi-Fi checks on the active network, a numeric type code
 * picked from the access point name, DNS lookup of a host, the first DNS server and the host of a
 * URL. The lookup and DNS-server methods return null unless isNetworkAvailable reports a network.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetworkUtils {
	private final static String logTag = NetworkUtils.class.getSimpleName();
	
	/**
	 * True only with a non-null context and an active network that is both available and
	 * connected; any exception gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			if (context != null) {
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo info = connectivity.getActiveNetworkInfo();
					if (info != null && info.isAvailable() && info.isConnected()) {
						Logger.i(logTag, "isNetworkAvailable");
						return true;
					} else {
						Logger.i(logTag, "isNetworkAvailable fail");
						return false;
					}

				}
			}
		} catch (Exception e) {
			Logger.e(logTag, e);
		}
		return false;
	}

	/**
	 * Unlike isNetworkAvailable, this check does not require isAvailable().
	 */
	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			try {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isConnected()
						&& info.getType() == ConnectivityManager.TYPE_WIFI) {
					return true;
				}
			} catch (Exception e) {
				Logger.e(logTag, e);
			}
		}
		return false;
	}
	
	public static boolean isMobileNetworkType(int networkType) {
		// Matches codes 1, 2 and 5 from getNetworkType, the 2G cmwap, cmnet and uniwap cases.
		if ((1 == networkType)
				|| (2 == networkType)
				|| (5 == networkType)) {
			return true;
		}
		return false;
	}

	// 0 for Wi-Fi, otherwise a code picked by the access point name; 11 when unknown
	public static int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) DaemonApplication.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stays 11 when there is no active network or a mobile network gives no extra info.
		int netType = 11;
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 0;
		} else {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null) {
				// The same name maps by generation: cmwap is 1 on 2G but 3 otherwise, and cmnet is
				// 2 versus 4. uniwap and uninet are recognized only on 2G, ctwap and ctnet only
				// off it.
				if (ConnectionChangedReceiver.isMobile2G(networkInfo.getSubtype())) {
					if (extraInfo.equalsIgnoreCase("cmwap")) {
						netType = 1;
					} else if (extraInfo.equalsIgnoreCase("cmnet")) {
						netType = 2;
					} else if (extraInfo.equalsIgnoreCase("uniwap")) {
						netType = 5;
					} else if (extraInfo.equalsIgnoreCase("uninet")) {
						netType = 6;
					} else if (extraInfo.equalsIgnoreCase("3gwap")) {
						netType = 7;
					} else if (extraInfo.equalsIgnoreCase("3gnet")) {
						netType = 8;
					} else {
						netType = 11;
					}
				} else {
					if (extraInfo.equalsIgnoreCase("cmwap")) {
						netType = 3;
					} else if (extraInfo.equalsIgnoreCase("cmnet")) {
						netType = 4;
					} else if (extraInfo.equalsIgnoreCase("3gwap")) {
						netType = 7;
					} else if (extraInfo.equalsIgnoreCase("3gnet")) {
						netType = 8;
					} else if (extraInfo.equalsIgnoreCase("ctwap")) {
						netType = 9;
					} else if (extraInfo.equalsIgnoreCase("ctnet")) {
						netType = 10;
					} else {
						netType = 11;
					}
				}
			}
		}
		return netType;
	}

	/**
	 * Blocking DNS lookup; returns the address text, or null for an empty name, no network or a
	 * failed lookup.
	 */
	public static String resolveHostAddress(String hostName) {
		String ip = null;
		if (!TextUtils.isEmpty(hostName)) {
			if(isNetworkAvailable(DaemonApplication.mContext))
			{
				InetAddress inetAddress;
				try {
					inetAddress = InetAddress.getByName(hostName);
					if (inetAddress != null) {
						ip = inetAddress.getHostAddress();
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		}
		return ip;
	}

	public static String getDnsServer() {
		String dns1 = null;
		if(isNetworkAvailable(DaemonApplication.mContext))
		{
			// Read through the hidden SystemProperties API.
			dns1 = SystemProperties.get("net.dns1");
		}
		return dns1;
	}

	/**
	 * Returns null for an empty or malformed URL; otherwise only the host part, without scheme,
	 * port or path.
	 */
	public static String getUrlHost(String url) {
		String host = null;
		if (!TextUtils.isEmpty(url)) {
			URL urlObj = null;
			try {
				urlObj = new URL(url);
				host = urlObj.getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return host;
	}
}
