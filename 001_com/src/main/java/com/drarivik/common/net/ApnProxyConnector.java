/*
 * Opens HttpURLConnection objects after setting or clearing the process-wide HTTP proxy System
 * properties to suit the current network. openConnection picks a direct path or an APN-aware path
 * from the network type. On older SDKs the APN-aware path reads the preferred APN row from the
 * telephony provider; on newer ones it matches the active network's extra info against fixed
 * names. Since the properties are global, each call overwrites what the last one set, and the
 * values stay in force for other java.net connections until changed.
 */
package com.drarivik.common.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.drarivik.common.CommonHolder;
import com.drarivik.common.broadcast.ConnectionChangedReceiver;
import com.drarivik.common.utils.Base64Decoder;
import com.drarivik.common.utils.DeviceInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApnProxyConnector {
	private static Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Returns null for a null URL; a network type of 3 takes the direct path, and every other
	 * value, unknown ones included, takes the APN-aware path.
	 */
	public static HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection connection = null;

		if (null == url)
			return connection;

		int networkType = ConnectionChangedReceiver.getNetworkType(CommonHolder
				.getInstance().getContext());

		if (3 == networkType) {
			connection = openConnectionByNetwork(false, url);
		} else {
			connection = openConnectionByNetwork(true, url);
		}
		return connection;
	}

	private static void clearProxy() {
		java.util.Properties prop = System.getProperties();
		prop.remove("proxySet");
		prop.remove("http.proxyHost");
		prop.remove("http.proxyPort");
	}

	private static void setProxy(String proxyHost, String proxyPort) {
		java.util.Properties prop = System.getProperties();
		prop.setProperty("proxySet", "true");
		prop.setProperty("http.proxyHost", proxyHost);
		prop.setProperty("http.proxyPort", proxyPort);
	}

	private static HttpURLConnection openConnectionByNetwork(boolean isWap, URL uri)
			throws IOException {
		HttpURLConnection conn = null;
		if (isWap) {
			// Below API 17 the proxy comes from the APN row itself; from 17 on only the APN name
			// is consulted.
			if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1) {

				ContentValues values = new ContentValues();
				Cursor cursor = null;
				try {
					ContentResolver resolver = CommonHolder.getInstance()
							.getContext().getContentResolver();
					cursor = resolver.query(preferApnUri, null, null, null,
							null);
					if (null != cursor) {
						int count = cursor.getColumnCount();
						// Copies each column of the first row as a string; a null or empty cursor
						// leaves values empty, which leads to the no-proxy branch.
						if (cursor.moveToFirst()) {
							for (int i = 0; i < count; i++) {
								values.put(cursor.getColumnName(i),
										cursor.getString(i));
							}
						}
					}
				} catch (IllegalStateException e) {
					// 读取APN失败时按无代理处理
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				String proxy = null;

				if (values.get("proxy") != null) {
					proxy = (String) values.get("proxy");
				}
				// A proxy that is blank after trimming counts as none.
				if (proxy != null && !"".equals(proxy.trim())) {

					String user = "";
					String password = "";
					if (values.get("user") != null) {
						user = (String) values.get("user");
					}
					if (values.get("password") != null) {
						password = (String) values.get("password");
					}

					String port = values.getAsString("port");
					// Example: a null or all-space port column becomes "80".
					if (port == null || port.trim().length() <= 0) {
						port = "80";
					}

					setProxy(proxy, port);
					String pwd = user + ":" + password;
					// Builds a Basic credential from "user:password"; with neither set, the
					// encoded text is just ":", and the header is still sent.
					String key = "Basic " + Base64Decoder.encode(pwd);
					conn = (HttpURLConnection) uri.openConnection();
					conn.setRequestProperty("Proxy-Authorization", key);

				} else {
					clearProxy();

					conn = (HttpURLConnection) uri.openConnection();
				}

			} else {

				ConnectivityManager connMgr = (ConnectivityManager) CommonHolder
						.getInstance().getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
				if (null != activeNetInfo) {
					String type = activeNetInfo.getExtraInfo();
					if (null != type) {
						// Names are compared ignoring case; the first three share one fixed proxy
						// and ctwap uses another, both on port 80, while any other or null name
						// clears the proxy.
						if (type.equalsIgnoreCase("cmwap")
								|| type.equalsIgnoreCase("3gwap")
								|| type.equalsIgnoreCase("uniwap")) {
							setProxy("10.0.0.172", String.valueOf(80));
							conn = (HttpURLConnection) uri.openConnection();
						} else if (type.equalsIgnoreCase("ctwap")) {
							setProxy("10.0.0.200", String.valueOf(80));
							conn = (HttpURLConnection) uri.openConnection();
						} else {
							clearProxy();
							conn = (HttpURLConnection) uri.openConnection();
						}
					} else {
						clearProxy();
						conn = (HttpURLConnection) uri.openConnection();
					}
				} else {
					clearProxy();
					conn = (HttpURLConnection) uri.openConnection();
				}
			}

		} else {
			clearProxy();

			conn = (HttpURLConnection) uri.openConnection();
		}
		return conn;
	}
}
