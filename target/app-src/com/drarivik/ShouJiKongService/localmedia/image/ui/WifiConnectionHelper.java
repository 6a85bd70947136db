package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WIFI管理类;
 */
public class WifiConnectionHelper {

    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Both lists are filled only by startScan and stay null until it is called.
     */
    private List<ScanResult> mWifiList;
    private List<WifiConfiguration> mConfigurationList;

    /**
     * 构造函数
     */
    public WifiConnectionHelper(Context context) {
        this.mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 打开Wifi
     */
    public boolean openWifi() {
        // Returns true when Wifi is already on; otherwise returns the result of asking to enable
        // it.
        boolean open = true;
        if (!mWifiManager.isWifiEnabled()) {
            open = mWifiManager.setWifiEnabled(true);
        }
		return open;
    }

    /**
     * 关闭Wifi
     */
    public boolean closeWifi() {
        boolean close = true;
        if (mWifiManager.isWifiEnabled()) {
            close = mWifiManager.setWifiEnabled(false);
        }
		return close;
    }

    /**
     * isWifiEnabled() 判读WIFI是否有效,如果关闭、开启中、关闭中返回false， 表示WIFI状态不可用
     * getWifiState()
     * WIFI_STATE_DISABLING 等于0，WifiState=0；表示WifiManager处于关闭中状态
     * WIFI_STATE_DISABLED  等于1，WifiState=1；表示WifiManager处于关闭状态
     * WIFI_STATE_ENABLING  等于2，WifiState=2；表示WifiManager处于开启中状态
     * WIFI_STATE_ENABLED   等于3，WifiState=3；表示WifiManager处于开启状态
     * WIFI_STATE_UNKNOWN   等于4，WifiState=4；表示WifiManager处于未知状态
     */
    public int checkState() {
    	return mWifiManager.getWifiState();
    }

    public boolean isWifiEnabled() {

        return mWifiManager.isWifiEnabled();
    }
    /**
     * 扫描所有的网络 这一步返回的是扫描得到可连接的Wifi网络列表，但是得到的仅仅是wifi的网络配置列表;
     */
    public void startScan() {
        // startScan only requests a scan. The lists read right after hold the latest results
        // available, which may come from an earlier scan.
        mWifiManager.startScan();
        // 得到扫描结果
        mWifiList = mWifiManager.getScanResults();
        // 得到配置好的网络连接
        mConfigurationList = mWifiManager.getConfiguredNetworks();
    }
    /**
     *  得到网络列表;
     */
    public List<WifiConfiguration> getConfiguration() {
        return mConfigurationList;
    }
    /**
     *  连接网络;
     */
    public void connectConfiguration(int index) {
        // 索引超出配置好的网络索引返回
        if (mConfigurationList == null) {
            // A null list throws, while an index at or past the end returns silently. A negative
            // index reaches get and throws.
            throw new RuntimeException("还没有进行扫描，或者扫描后没有接入点列表");
        }
        if (index >= mConfigurationList.size()) {
            return;
        }
        // 连接配置好的指定ID的网络
        mWifiManager.enableNetwork(mConfigurationList.get(index).networkId, true);
    }

    /**
     *  连接网络;
     */
    public boolean connectConfiguration(String s) {
        // Rescans on every call so the configured list is current.
        startScan();
        boolean b = false;
        if (mConfigurationList == null) {
            return b;
        }
        String sourceString;
        String destString;
        for (int i = 0;i < mConfigurationList.size();i++) {
            WifiConfiguration wificonfiguration =mConfigurationList.get(i);
            if (wificonfiguration != null) {
                if (wificonfiguration.SSID != null) {
                    sourceString = wificonfiguration.SSID;
                    destString = sourceString.trim();
                    String temp1 = "\"";
                    String temp2 = "";
                    // Stored SSIDs are wrapped in quotes, so the value is trimmed and every quote
                    // is removed before comparing. A stored Home in quotes matches s equal to
                    // Home.
                    destString= destString.replace(temp1, temp2);
                    if (destString.equals(s)) {
                        // The first matching configuration is enabled, and the true flag disables
                        // all others.
                        return mWifiManager.enableNetwork(wificonfiguration.networkId, true);
                    }
                }
            }
        }
        return b;
    }
    /**
     * 得到网络列表
     */
    public List<ScanResult> getWifiList() {
        return mWifiList;
    }
    /**
     * 查看扫描结果
     */
    public StringBuilder lookUpScan() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mWifiList != null) {
            for (int i = 0;i < mWifiList.size();i++) {
                stringBuilder.append("Index_" + (i+1) + ":");
                // 将ScanResult信息转换成一个字符串包;
                // 其中把包括：BSSID、SSID、capabilities、frequency、level;
                stringBuilder.append((mWifiList.get(i)).toString());
                stringBuilder.append("\n");
            }
        }
        return stringBuilder;
    }
    /**
     * 得到MAC地址
     */
    public String getMacAddress() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // Without connection info these getters return the text "NULL", not null.
        String result = "NULL";
        if (info != null) {
        	result = info.getMacAddress();
        }

        return result;
    }
    /**
     * 获得SSID;
     */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String result = "NULL";
        if (info != null) {
            result = info.getSSID();
            // 删除引号
            String temp1="\"";
            String temp2="";
            // With the quotes stripped, the result compares directly with the bare names taken by
            // connectConfiguration.
            result=result.replace(temp1, temp2);
        }
        return result;
    }
    /**
     * 获得BSSID;
     */
    public String getBSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String result = "NULL";
        if (info != null) {
        	result = info.getBSSID();
        }
        return result;
    }
    /**
     * 获得IP;
     */
    public int getIPAddress() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        int result = 0;
        if (info != null) {
        	result = info.getIpAddress();
        }

        return result;
    }
    // 得到连接的ID;
    public int getNetworkId() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // 0 is returned when there is no info, yet 0 is also a valid network id.
        int result = 0;
        if (info != null) {
        	result = info.getNetworkId();
        }
        return result;
    }
    // 得到WifiInfo的所有信息;
    public String getWifiInfo() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String result = "NULL";
        if (info != null) {
        	result = info.toString();
        }

        return result;
    }
    // 添加一个网络并连接;
    public void addNetwork(WifiConfiguration wcg) {
        // addNetwork returns -1 on failure, and enableNetwork with -1 then returns false.
        int wcgID = mWifiManager.addNetwork(wcg);
        boolean b = mWifiManager.enableNetwork(wcgID, true);
        System.out.println("a--" + wcgID);
        System.out.println("b--" + b);
    }
    // 断开指定ID的网络;
    public void disconnectWifi(int netId) {
        // Disabling first keeps the system from rejoining this network after the disconnect.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }
}
