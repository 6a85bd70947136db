/*
 * Static helpers answer connectivity questions, read Wi-Fi connection details and compare IPv4
 * addresses to decide whether a PC and this device are on one network. Numeric addresses are longs
 * whose lowest byte holds the first octet. ipToLong and formatIpAddress both use this order, so
 * each reverses the other. isSameSubnet builds on ipToLong and falls back to isSameNetworkPrefix.
 * reGetIpAddress stores the first non-loopback IPv4 address in the application instance.
 */
package com.drarivik.transfer.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.log.Logger;

import org.apache.http.conn.util.InetAddressUtils;

public class NetWorkConnectUtil {

	private final static String TAG = NetWorkConnectUtil.class.getSimpleName();
	/**
	 * True only when an active network exists and is both available and connected. A null context,
	 * a missing service or an exception gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager conn = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conn != null) {
                    final NetworkInfo ni = conn.getActiveNetworkInfo();
                    if (ni != null && ni.isAvailable() && ni.isConnected()) {
                    	Logger.info(TAG, "isNetworkAvailable");
                        return true;
                    } else {
                    	Logger.info(TAG, "isNetworkAvailable fail");
                        return false;
                    }
                }
            } catch(Exception ex) {
            	Logger.logException(TAG, ex);
            }
        }
        return false;
    }
	
	/**
	 * Only the Wi-Fi network type counts, so a connected mobile data network returns false.
	 */
	public static boolean isWifiConnected(Context ctx) {
        if (ctx != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ntw = cm.getActiveNetworkInfo();
                if (ntw != null && ntw.isConnected() && (ntw.getType() == ConnectivityManager.TYPE_WIFI)) {
                    return true;
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
        return false;
    }
	
	public static String getWifiNetmask(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi.getDhcpInfo();
		long netmask = dhcpInfo.netmask;
		String netmaskIp = formatIpAddress(netmask);
		Log.d("NetWork", "netmaskIpL=" + netmask + " && testVaue=" + ipToLong(netmaskIp));
		return netmaskIp;
	}
	
	public static long  ipToLong(String strIp) {
		strIp = strIp.trim();
		if (!InetAddressUtils.isIPv4Address(strIp)) {
			return -1;
		}
		
		String[] p = strIp.split("\\.");
		long ip = 0;
		// each octet is widened to long before it is shifted
		ip = ip | (Integer.parseInt(p[0]) & 0xFFL)
				| ((Integer.parseInt(p[1]) & 0xFFL) << 8) 
				| ((Integer.parseInt(p[2]) & 0xFFL) << 16)
				| ((Integer.parseInt(p[3]) & 0xFFL) << 24);
		return ip;
	}
	
	public static String formatIpAddress(long ipAddress) {
		StringBuffer stringValue = new StringBuffer();
		stringValue.append(String.valueOf((int) (ipAddress & Long.valueOf(0x00ff))));
		stringValue.append('.'); 
		stringValue.append(String.valueOf((int) ((ipAddress >> 8) & Long.valueOf(0x00ff)))); 
		stringValue.append('.'); 
		stringValue.append(String.valueOf((int) ((ipAddress >> 16) & Long.valueOf(0x00ff)))); 
		stringValue.append('.'); 
		stringValue.append(String.valueOf((int) ((ipAddress >> 24) & Long.valueOf(0x00ff)))); 
		return stringValue.toString();
	}
	
	public static String getWifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return null;
		}
		return formatIpAddress(wifiInfo.getIpAddress());
	}
	
	/**
	 * A null manager, connection info or MAC all collapse to an empty string.
	 */
	public static String getWifiMacAddress(Context context) {
		final WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String mac = "";
		if (info != null) {
			mac = info.getMacAddress();
		}
		return mac == null ? "" : mac;
	}
	
	/**
	 * Uses the same null handling as getWifiMacAddress, applied to the access point BSSID.
	 */
	public static String getWifiBssid(Context context) {
		final WifiManager wm = (WifiManager) context
		.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String bssid = "";
		if (info != null) {
			bssid = info.getBSSID();
		}
		return bssid == null ? "" : bssid;
	}
	
	/**
	 * Reports the SSID only while the Wi-Fi state is enabled. Surrounding quotes are stripped
	 * because WifiInfo wraps UTF-8 network names in double quotes.
	 */
	public static String getWifiSsid(Context context) {
	    final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    String ssid = "";
	    final WifiInfo info = manager.getConnectionInfo();
	    if (info != null && info.getSSID() != null && (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)) {
	        ssid = NetWorkConnectUtil.stripQuotes(info.getSSID());
	    }
	    return ssid;
	}
	
	/**
	 * Uses the application instance's context, so callers need none. Returns false when the
	 * request is refused or throws.
	 */
	public static boolean setWifiEnabled(boolean enabled) { 
		WifiManager localWifiManager = (WifiManager)KApplication.getInstance().getSystemService(Context.WIFI_SERVICE);  
        boolean isSet = false;
        try {
        	isSet = localWifiManager.setWifiEnabled(enabled);
        } catch (Exception e) {
			e.printStackTrace();
		}
		return isSet;
    }
	
	/**
	 * Removes a single pair of surrounding double quotes, so "\"home\"" becomes "home". Null and
	 * unquoted input are returned unchanged.
	 */
	public static String stripQuotes(String in) {
	    String out = in;
	    if (in != null && in.startsWith("\"") && in.endsWith("\"")) {
	    	out = in.substring(1, in.length() - 1);
	    }
	    return out;
	}
	
	public static boolean isSameNetworkPrefix(String pcIp, String localIp) {
		if (pcIp == null || "".equals(pcIp)
				||localIp== null||"".equals(localIp)) {
			return false;
		}
		int index1 = pcIp.lastIndexOf(".");
		int index2 = localIp.lastIndexOf(".");
		String prefix1 = null;
		String prefix2 = null;
		if (index1 != -1 && index2 != -1) {
			prefix1 = pcIp.substring(0, index1);
			prefix2 = localIp.substring(0, index2);
			return prefix1.equals(prefix2);
		} else {
			return false;
		}
	}
	
	public static boolean isSameSubnet(String pcIp, String netMask,String localIp, String localNetMask) {
		boolean isEqual = true;
		
		long netAddress = NetWorkConnectUtil.ipToLong(pcIp);
		long mask = NetWorkConnectUtil.ipToLong(netMask);
		long localAddress = NetWorkConnectUtil.ipToLong(localIp);
		long localAddressMask = NetWorkConnectUtil.ipToLong(localNetMask);
		
		if ((netAddress&mask) != (localAddress&localAddressMask)) {
			isEqual = isSameNetworkPrefix(pcIp, localIp);  // 按"."分割 前三项一样
		}
		
		return isEqual;
	}

	/**
	 * Without a Wi-Fi address, takes the first IPv4 address of any other network (mobile data)
	 * as this phone's local address.
	 */
	public static void reGetIpAddress(Context context) {
		try {
			// Stops at the first match in interface enumeration order. If nothing matches, or an
			// exception occurs, the stored local address is left unchanged.
			for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
				for (java.net.InetAddress addr : java.util.Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof java.net.Inet4Address) {
						com.drarivik.transfer.KApplication.getInstance().setLocalAddress(addr.getHostAddress());
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
