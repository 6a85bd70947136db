package com.drarivik.ShouJiKongService.server.v2.stub.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.drarivik.ShouJiKongService.checksum.DeviceInfo;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.URLEncoder;

public final class WifiUpdateThread extends Thread {

	final WifiInfoHelper owner;

	public WifiUpdateThread(WifiInfoHelper infoHelper) {
		super();
		this.owner = infoHelper;
	}

	@Override
	public final void run() {
		try {
			// Device id is prefix_body_suffix, uppercased.
			String deviceInfo = (DeviceInfo.getIdPrefix() + "_" + DeviceInfo.getIdBody() + "_" + DeviceInfo.getIdSuffix()).toUpperCase();/* 设备标识 */
			String wifiInfo = "";/* Wi-Fi信息 ip_20202_ssid */

			WifiManager wifimgr = (WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifimgr.getConnectionInfo();

			// wifiInfo stays empty without connection info or with IP 0, and then nothing is
			// posted.
			if (wifiinfo != null) {
				
				int ipAddress = wifiinfo.getIpAddress();
				if (ipAddress != 0) {
					String ip = Formatter.formatIpAddress(ipAddress);
					String ssid = wifiinfo.getSSID();// wifi名称
					if (ssid != null && ssid.length() > 0) {
						// Strips the quotes getSSID puts around the network name.
						ssid = ssid.replace("\"", "");
					}
					wifiInfo = ip + "_20202_" + ssid;
				}
			}

			if (deviceInfo.length() == 0 || wifiInfo.length() == 0) {
				return;
			}
			// Both values are sent as UTF-8 URL-encoded query parameters. The POST has no body and
			// its response is ignored.
			String url = "http://wifimgr.service.example/wifi/update?uuid=" + URLEncoder.encode(deviceInfo, "UTF-8")
					+ "&data=" + URLEncoder.encode(wifiInfo, "UTF-8");
			HttpPost httpPost = new HttpPost(url);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
