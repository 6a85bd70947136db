/*
 * Opens an HttpURLConnection for a URL and picks an HTTP proxy from the current network. The proxy
 * is set or cleared through the JVM system properties proxySet, http.proxyHost and http.proxyPort.
 * So each call changes the setting for the whole process, and the latest call wins. Below SDK 17
 * the proxy comes from the preferred APN record; from SDK 17 on it comes from the active network's
 * extra info.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Base64Util;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class ProxyConnector {

	/**
	 * Content URI of the preferred APN row; it is queried below SDK 17 to read its proxy, port,
	 * user and password columns.
	 */
	private static Uri proxyUri = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 打开资源，根据网络类型适配代理设置，返回一个http连接
	 * 
	 * @param url
	 *            需连接的资源
	 * @return 资源连接
	 * @throws IOException
	 */
	public static HttpURLConnection openConnection(URL url) throws IOException {
		if (url == null)
			return null;
		HttpURLConnection conn = null;
		// Network state 3 from ConnectionChangedReceiver takes the direct path. Every other state
		// takes the wap path, which can still end with no proxy.
		if (3 == ConnectionChangedReceiver
				.getNetworkState(DaemonApplication.mContext)) {
			conn = openConnectionFor(false, url);
		} else {
			// 使用wap接入点
			conn = openConnectionFor(true, url);
		}
		return conn;
	}

	/**
	 * 清除代理设置
	 */
	private static void clearProxy() {
		// Removing the keys stops a proxy set by an earlier call from applying to this connection.
		Properties pro = System.getProperties();
		pro.remove("proxySet");
		pro.remove("http.proxyHost");
		pro.remove("http.proxyPort");

	}

	/**
	 * 设置代理。
	 * 
	 * @param proxyHost
	 *            代理地址
	 * @param proxyPort
	 *            代理端口
	 */
	private static void setProxy(String proxyHost, String proxyPort) {
		Properties pro = System.getProperties();
		pro.setProperty("proxySet", "true");
		pro.setProperty("http.proxyHost", proxyHost);
		pro.setProperty("http.proxyPort", proxyPort);
	}

	/**
	 * 
	 * @param isWap
	 *            当前接入点是网络还是wap，true wap false net
	 * @param url
	 *            需连接的资源
	 * @return 代理与资源的连接
	 * @throws IOException
	 */
	private static HttpURLConnection openConnectionFor(boolean isWap, URL url)
			throws IOException {
		HttpURLConnection conn = null;
		if (isWap) {
			// 使用wap接入点
			if (SystemInfo.getSdkVersion() < 17) {
				String proxy_string = null;
				ContentValues values = new ContentValues();
				Cursor c = null;
				try {
					c = DaemonApplication.mContext
							.getContentResolver()
							.query(proxyUri, null, null, null, null);
					if (c != null) {
						final int columnCount = c.getColumnCount();
						// Only the first row is copied, with each column stored as a string under
						// its column name.
						if (c.moveToFirst()) {
							for (int i = 0; i < columnCount; i++) {
								values.put(c.getColumnName(i), c.getString(i));
							}
						}
					}
				} catch (IllegalStateException e) {
				} finally {
					if (c != null)
						c.close();
				}

				// 获得代理的接入点
				proxy_string = values.get("proxy") != null ? (String) values
						.get("proxy") : proxy_string;
				if (proxy_string == null || "".equals(proxy_string.trim())) {
					clearProxy();
					conn = (HttpURLConnection) url.openConnection();
				} else {
					String proxy_name = values.get("user") == null ? "" : (String) values
							.get("user");
					String proxy_pwd = values.get("password") == null ? ""
							: (String) values.get("password");
					String pxy_port = values.getAsString("port");
					// A missing or blank port falls back to 80.
					pxy_port = (pxy_port == null || pxy_port.trim().length() <= 0) ? "80"
							: pxy_port;
					setProxy(proxy_string, pxy_port);
					// The header is added whenever a proxy host is set, and a missing user or
					// password counts as empty.
					String auth = proxy_name + ":" + proxy_pwd;
					auth = Base64Util.encode(auth);
					String authString = "Basic " + auth;
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("Proxy-Authorization", authString);
				}
			} else {
				ConnectivityManager conMgr = (ConnectivityManager) DaemonApplication.mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = conMgr.getActiveNetworkInfo();
				// With no active network, or no extra info, the connection is direct.
				if (activeNetInfo == null) {
					clearProxy();
					conn = (HttpURLConnection) url.openConnection();
				} else {
					String extrainfo = activeNetInfo.getExtraInfo();
					if (extrainfo == null) {
						clearProxy();
						conn = (HttpURLConnection) url.openConnection();
					} else if (extrainfo.equalsIgnoreCase("cmwap")
							|| extrainfo.equalsIgnoreCase("3gwap")
							|| extrainfo.equalsIgnoreCase("uniwap")) {
						// Names are matched case-insensitively. cmwap, 3gwap and uniwap share one
						// fixed proxy host, ctwap uses another, both on port 80, and any other
						// name gets no proxy.
						setProxy("10.0.0.172", String.valueOf(80));
						conn = (HttpURLConnection) url.openConnection();
					} else if (extrainfo.equalsIgnoreCase("ctwap")) {
						setProxy("10.0.0.200", String.valueOf(80));
						conn = (HttpURLConnection) url.openConnection();
					} else {
						clearProxy();
						conn = (HttpURLConnection) url.openConnection();
					}
				}
			}
		} else {
			clearProxy();
			conn = (HttpURLConnection) url.openConnection();
		}
		return conn;
	}

}
