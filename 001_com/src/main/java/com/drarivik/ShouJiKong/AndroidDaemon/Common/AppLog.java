package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * The market's logger under the name some screens use: AppLog.debug(...) and AppLog.Logger.debug(...)
 * both log through Common.log.Logger.
 */
public abstract class AppLog extends com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger {

	/** The same logger, for callers that import AppLog.Logger. */
	public abstract static class Logger extends com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger {
	}
}
