package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

import android.content.Context;

/**
 * Lets a loaded component ask the host about the network.
 */
public interface INetWorkStateCallback {
	boolean isNetworkAvailable(Context context);

	boolean isWiFiActive(Context context);

	int getNetworkType(Context context);
}
