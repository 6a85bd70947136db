package com.drarivik.transfer.common.utils;

/**
 * The transfer module's logger under the name some of its classes use: AppLog.debug(...) and
 * AppLog.Logger.debug(...) both log through com.drarivik.transfer.common.utils.log.Logger.
 */
public abstract class AppLog extends com.drarivik.transfer.common.utils.log.Logger {

	/** The same logger, for callers that import AppLog.Logger. */
	public abstract static class Logger extends com.drarivik.transfer.common.utils.log.Logger {
	}
}
