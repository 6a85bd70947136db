package com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush;

/**
 * Names the log category under which the push library's log lines are written.
 */
public class MiPushLogBridge {
	public static final String categoryNames = "MiPush";
}
