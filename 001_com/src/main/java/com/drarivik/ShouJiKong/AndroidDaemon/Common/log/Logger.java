/*
 * Static aliases that each pass straight to one inherited logging method, so every name shares the
 * superclass's switches and output; the only branching is in the Object-taking error, where a
 * Throwable goes to logException instead of being turned into text.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.log;

/**
 * The market's logger: the levels of com.drarivik.common.utils.log.Logger (same switches and log
 * file) plus the short and alternative names the market's classes call. A Throwable given as an
 * error message is logged as an exception.
 */
public abstract class Logger extends com.drarivik.common.utils.log.Logger {

	public static void d(String tag, Object msg) {
		// String.valueOf turns any object into its text and a null message into "null", so the
		// inherited debug always receives a non-null string.
		debug(tag, String.valueOf(msg));
	}

	public static void log(String tag, Object msg) {
		debug(tag, String.valueOf(msg));
	}

	public static void logDebug(String tag, Object msg) {
		debug(tag, String.valueOf(msg));
	}

	public static void logDebug(String tag, String msg, Object detail) {
		// Unlike the two-argument forms, detail is handed on unconverted.
		debug(tag, msg, detail);
	}

	public static void logMessage(String tag, String msg) {
		debug(tag, msg);
	}

	public static void i(String tag, Object msg) {
		info(tag, String.valueOf(msg));
	}

	public static void error(String tag, Object msg) {
		if (msg instanceof Throwable)
			logException(tag, (Throwable) msg);
		else
			error(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable tr) {
		errorWithThrowable(tag, msg, tr);
	}

	public static void e(String tag, Object msg) {
		error(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		errorWithThrowable(tag, msg, tr);
	}

	public static void logError(String tag, Object msg) {
		error(tag, msg);
	}

	public static void logCause(String tag, Throwable cause) {
		// The Object cast selects error(String, Object) above, so the cause takes its Throwable
		// branch rather than any Throwable-typed overload.
		error(tag, (Object) cause);
	}

	public static void logException(String tag, String msg, Throwable tr) {
		errorWithThrowable(tag, msg, tr);
	}

	public static void logThrowable(String tag, String msg, Throwable tr) {
		errorWithThrowable(tag, msg, tr);
	}

	public static void exception(String tag, Throwable tr) {
		logException(tag, tr);
	}

	public static void printException(String tag, Throwable tr) {
		logException(tag, tr);
	}

	public static void printStackTrace(String tag, Throwable tr) {
		logException(tag, tr);
	}
}
