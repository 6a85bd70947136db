/*
 * Forwards both logging callbacks to Logger under MiPushLogBridge.categoryNames, passing the
 * Throwable along when the two-argument form is called.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

 class MiPushLogBridgeListener implements com.xiaomi.a.a.c.a_2 {
	
	final MiPushLogBridge bridge;
	
	MiPushLogBridgeListener(MiPushLogBridge bridge) {
		this.bridge = bridge;
	}
	
	@Override
	public void a(String message, Throwable tr) {
		Logger.logThrowable(MiPushLogBridge.categoryNames, message, tr);
	}
	
	@Override
	public void a(String message) {
		Logger.e(MiPushLogBridge.categoryNames, message);
	}
}
