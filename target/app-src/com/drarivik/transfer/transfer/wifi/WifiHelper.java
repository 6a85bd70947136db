package com.drarivik.transfer.transfer.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Thin wrapper over the system WifiManager obtained from the given context.
 */
public class WifiHelper {
    private WifiManager wifiManager;
    
    public WifiHelper(Context context) {
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        
    }
    
    /**
     * True when Wi-Fi is already on or the enable request was accepted; the radio may still be
     * switching on when this returns.
     */
    public boolean ensureWifiEnabled() {
        boolean result = false;
        result = wifiManager.isWifiEnabled();
        if (!result) {
            result = wifiManager.setWifiEnabled(true);
        }
        return result;
    }
    
    public int getWifiState() {
        return wifiManager.getWifiState();
    }
    
    public boolean isWifiOn() {
        return wifiManager.isWifiEnabled();
    }
    
    public String getSsid() {
        // Returns the literal "NULL" when there is no connection info.
        String ssid = "NULL";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            ssid = wifiInfo.getSSID();
            // getSSID wraps names in double quotes, which are removed here.
            ssid = ssid.replace("\"", "");
        }
        return ssid;
    }
    
}
