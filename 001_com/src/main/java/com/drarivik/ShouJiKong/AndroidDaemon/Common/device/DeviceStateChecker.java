package com.drarivik.ShouJiKong.AndroidDaemon.Common.device;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DeviceStateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

/**
 * Whether the device is in a state for the market's active report: in use (screen on) or ready
 * to send (a network is up).
 */
public class DeviceStateChecker {

	public static boolean isActiveState() {
		return DeviceStateUtils.isScreenOn(DaemonApplication.mContext);
	}

	public static boolean isReady() {
		return NetworkUtils.isNetworkAvailable(DaemonApplication.mContext);
	}
}
