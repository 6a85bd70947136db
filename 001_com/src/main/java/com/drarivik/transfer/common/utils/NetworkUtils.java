package com.drarivik.transfer.common.utils;

import android.content.Context;

/**
 * The network check under the name the transfer notifier calls: whether the phone has an active,
 * connected network, as NetWorkConnectUtil finds it.
 */
public class NetworkUtils {

	public static boolean isConnected(Context context) {
		return NetWorkConnectUtil.isNetworkAvailable(context);
	}
}
