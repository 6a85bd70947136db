package com.drarivik.export_jar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Helpers that read the current Wi-Fi state through WifiManager.
 */
public class NetWorkConnectUtil {
    private static final String SIMPLE_NAME = NetWorkConnectUtil.class.getSimpleName();
    
    /**
     * 加密算法枚举
     */
    public static enum Security {
        NONE("NONE"),
        EAP("EAP"),
        PSK("PSK"),
        WEP("WEP");
        
        private String value = null;
        private Security(String value) {
            this.value = value;
        }
        
        /** To string */
        @Override
        public final String toString() {
            return value;
        }
    };

    /**
     * 根据ScanResult获取加密类型
     */
    @SuppressLint("DefaultLocale")
    public static Security getSecurity(ScanResult result) {
        // Capabilities look like "[WPA2-PSK-CCMP][ESS]" and are upper-cased before matching. WEP
        // is tested first. A null result, or no match, gives NONE.
        if (result != null && result.capabilities != null) {
            String cap = result.capabilities.toUpperCase();
            if (cap.contains("[WEP"))
                return Security.WEP;
            else if (cap.contains("[WPA-PSK") || cap.contains("[WPA2-PSK"))
                return Security.PSK;
            else if (cap.contains("[WPA-EAP") || cap.contains("[WPA2-EAP"))
                return Security.EAP;
        }
        return Security.NONE;
    }

    /**
     * 根据WifiConfiguration获取加密类型
     */
    public static Security getSecurity(WifiConfiguration config) {
        // config must not be null. PSK wins over EAP, and WEP is inferred only from a non-null
        // first key.
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK))
            return Security.PSK;
        else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X))
            return Security.EAP;
        else if (config.wepKeys[0] != null)
            return Security.WEP;
        else
            return Security.NONE;
    }
    
    /**
     * 将整数形式的IP转为点分十进制字符串
     */
    private static String longToIp(long ip) {
        return new StringBuffer().append(String.valueOf((int) (ip & 0xff))).append('.')
        .append(String.valueOf((int) ((ip >> 8) & 0xff))).append('.')
        .append(String.valueOf((int) ((ip >> 16) & 0xff))).append('.')
        .append(String.valueOf((int) ((ip >> 24) & 0xff))).toString();
    }
    /**
     * 获取NetMask
     */
    public static String getNetmask(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = manager.getDhcpInfo();
        long netMask = dhcpInfo.netmask; 
        
        String netmaskIp = longToIp(netMask);
        
        // The mask is parsed back from its dotted form only for the log line. -1 marks a string
        // that is not IPv4.
        long testVaue = 0;
        String ipStr = netmaskIp;
        ipStr = ipStr.trim();
        if (!InetAddressUtils.isIPv4Address(ipStr)) {
            testVaue = -1;
        } else {
            String[] strs = ipStr.split("\\.");
            testVaue |= Integer.parseInt(strs[0]) & 0xff;
            testVaue |= (Integer.parseInt(strs[1]) & 0xff) << 8;
            testVaue |= (Integer.parseInt(strs[2]) & 0xff) << 16;
            testVaue |= (Integer.parseInt(strs[3]) & 0xff) << 24;
        }
        Log.d("NetWork", "netmaskIpL=" + netMask + " && testVaue="+testVaue);
        return netmaskIp;
    }
    
    /**
     * 获得ip地址
     */
    public static String getIpAddress(Context context) { 
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
        if (wifiInfo == null) {
            return null;
        }
        int ipAddress = wifiInfo.getIpAddress(); 
        return longToIp(ipAddress);
    } 
    
    /**
     * 获取网卡的mac地址
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (wifiManager == null ? null : wifiManager.getConnectionInfo());
        // Never returns null: a missing manager, connection info or MAC all give "".
        String mac = (wifiInfo != null ? wifiInfo.getMacAddress() : "");
        return (mac == null ? "" : mac);
    }
    
    /**
     * 获得SSID
     */
    public static String getSsid(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
        String ssid = "";
        // Returns "" unless Wi-Fi is enabled and an SSID is known.
        if (wifiInfo != null && wifiInfo.getSSID() != null
                && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ssid = wifiInfo.getSSID();
            if (null != ssid) {
                // The SSID may come wrapped in double quotes. They are stripped only when both
                // ends are quoted.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        return ssid;
    }
}
