package com.drarivik.export_jar.framework.server.udp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class Wifimanager 
{
	
	private static WifiManager.WifiLock sWifiLock 
		= null;

	private static PowerManager.WakeLock sWakeLock 
		= null;

	private static WifiManager.MulticastLock sMulticastLock 
		= null;

	public static final String default_ip 	
		= "127.0.0.1";

	public static String getConnWifiname(Context context)
	{
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = wm.getConnectionInfo();
		return wifi.getSSID();
	}

	public static String getaddress(Context self) 
	{
		if (self == null) 
		{
			return "";
		}

		WifiManager wifimanager = (WifiManager) self
				.getSystemService(Context.WIFI_SERVICE);

		if (wifimanager == null) 
		{
			return "";
		}

		WifiInfo wifiinfo = wifimanager.getConnectionInfo();

		if (wifiinfo == null) 
		{
			return "";
		}

		int i = wifiinfo.getIpAddress();

		return String.format("%d.%d.%d.%d", i & 0xff, (i >> 8) & 0xff,
				(i >> 16) & 0xff, (i >> 24) & 0xff);
	}

	public static boolean isWiFiActive(Context context) 
	{
		if (context == null) 
		{
			return false;
		}

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		int iipaddress = 0;
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();

		if (connectionInfo != null) 
		{
			iipaddress = connectionInfo.getIpAddress();
		}

		if (wifiManager.isWifiEnabled() && (iipaddress != 0)) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}

	public static void releaseWakeLock(Context context) 
	{
		if (sWifiLock != null && sWifiLock.isHeld()) 
		{
			sWifiLock.release();
		}

		if (sWakeLock != null && sWakeLock.isHeld()) 
		{
			sWakeLock.release();
		}
		
		if (sMulticastLock != null && sMulticastLock.isHeld()) 
		{
			sMulticastLock.release();
		}
	}

}
