package com.cmcm.sdk.core.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the CM SDK's network helper: 1 for Wi-Fi, 2 for a mobile network, 0 when offline.
 */
public final class NetworkUtil {
	public static int getNetworkType(Context context) {
		if (context == null) {
			return 0;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
