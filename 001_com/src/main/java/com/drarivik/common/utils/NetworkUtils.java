/*
 * Queries connectivity and Wi-Fi state through the platform services, and converts IPv4 addresses
 * between dotted strings and the packed integer form that WifiInfo and DhcpInfo use.
 * netmaskToString and ipStringToLong are inverses that treat the lowest byte as the first octet,
 * and isSameSubnet builds on ipStringToLong. The two connectivity checks catch exceptions and
 * answer false.
 */
package com.drarivik.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.drarivik.common.utils.log.Logger;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtils {
    private static final String logTag = NetworkUtils.class.getSimpleName();

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // The network counts as available only when an active network exists and reports
            // itself both available and connected.
            if ((activeNetwork != null) &&
                    (activeNetwork.isAvailable()) &&
                    (activeNetwork.isConnected())) {
                Logger.info(logTag, "isNetworkAvailable");
                return true;
            }

            Logger.info(logTag, "isNetworkAvailable fail");
            return false;
        } catch (Exception e) {
            Logger.logException(logTag, e);
        }

        return false;
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) return false;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A null ConnectivityManager makes this call throw, and the catch turns that into
            // false.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if ((activeNetwork != null) && activeNetwork.isConnected()) {
                // Only a connected active network of type TYPE_WIFI counts, so a connected mobile
                // network gives false.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
            }
        } catch (Exception obe) {
            Logger.logException(logTag, obe);
        }

        return false;
    }

    public static String getWifiNetmask(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        String netmask = netmaskToString(dhcp.netmask);
        // The logged check value converts the string back through ipStringToLong, so the raw field
        // and the round-tripped form appear side by side in the log.
        Log.d("NetWork", "netmaskIpL=" + dhcp.netmask + " && testVaue=" + ipStringToLong(netmask));
        return netmask;
    }

    private static String netmaskToString(long netmaskIp) {
        int i = (int) (netmaskIp & 0xFF);
        int j = (int) ((netmaskIp >> 8) & 0xFF);
        int k = (int) ((netmaskIp >> 16) & 0xFF);
        int m = (int) ((netmaskIp >> 24) & 0xFF);

        return new StringBuffer().append(String.valueOf(i)).append('.').append(String.valueOf(j))
                .append('.').append(String.valueOf(k)).append('.').append(String.valueOf(m))
                .toString();
    }

    private static long ipStringToLong(String ipString) {

        // Returns -1 for anything that is not a dotted IPv4 string. No valid address produces -1,
        // because valid results lie between 0 and 0xFFFFFFFF.
        ipString = ipString.trim();

        if (!InetAddressUtils.isIPv4Address(ipString))
            return -1;

        String[] tempIpLongString = ipString.split("\\.");

        long result = 0;
        result |= Integer.parseInt(tempIpLongString[0]) & 0xff;
        result |= (Integer.parseInt(tempIpLongString[1]) & 0xff) << 8;
        result |= (Integer.parseInt(tempIpLongString[2]) & 0xff) << 16;
        // The last octet is shifted as a long (0xffL). As an int, 255 << 24 would be negative and
        // would sign-extend, setting the upper 32 bits of result.
        result |= (Integer.parseInt(tempIpLongString[3]) & 0xffL) << 24;

        return result;
    }

    public static String getWifiIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifi.getConnectionInfo();

        if (connectionInfo == null) return null;

        return netmaskToString(connectionInfo.getIpAddress());
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing manager or missing connection info yields null rather than an empty string.
        WifiInfo info = (null == manager ? null : manager.getConnectionInfo());

        String macAddress = null;
        if (info != null) {
            macAddress = info.getMacAddress();
        }

        return macAddress;
    }

    public static String getWifiSsid(Context context) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) return ssid;
        // The SSID is reported only while Wi-Fi is enabled; otherwise the method returns an empty
        // string.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ssid = wifiInfo.getSSID();
            if (ssid != null) {
                // Strips the surrounding double quotes that the platform adds to SSIDs it can
                // decode as UTF-8, so "\"Home\"" becomes "Home".
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        return ssid;
    }

    public static boolean isSameSubnet(String myip, String mymask, String hisip, String hismask) {
        long lmyip = ipStringToLong(myip);
        long lmymask = ipStringToLong(mymask);
        long lhisip = ipStringToLong(hisip);
        long lhismask = ipStringToLong(hismask);

        return (lmyip & lmymask) == (lhisip & lhismask);
    }
}
