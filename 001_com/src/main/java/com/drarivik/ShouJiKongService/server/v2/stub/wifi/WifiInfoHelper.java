package com.drarivik.ShouJiKongService.server.v2.stub.wifi;

import android.content.Context;

import com.drarivik.common.device.WifiStatus;
import com.drarivik.common.utils.log.Logger;

public class WifiInfoHelper {

	/**
	 * Lazily created singleton.
	 */
	private static WifiInfoHelper instance = null;

	Context context;

	public static WifiInfoHelper getInstance() {
		if (instance == null) {
			synchronized (WifiInfoHelper.class) {
				if (instance == null) {
					instance = new WifiInfoHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Must be called before refreshWifiInfo. WifiCommandHandler.register calls it.
	 */
	public final void setContext(Context appContext) {
		this.context = appContext;
	}

	/**
	 * Each call made while Wi-Fi is connected starts a new upload thread.
	 */
	public final void refreshWifiInfo() {
		if (WifiStatus.isWifiConnected(context)) {
			Logger.debug("WifiMgr", "Update");
			new WifiUpdateThread(this).start();
		}
	}

}
