/*
 * Declares callbacks for a command result, a received registration id and an incoming g message.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush;

import com.xiaomi.mipush.sdk.g;

public interface MiPushMessageListener {
	void onCommandResult(int command, String ...result);
	void onRegIdReceived(String reigid);
	void onNotificationMessage(g message); 
}
