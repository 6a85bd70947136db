package com.drarivik.common.utils;

/**
 * The PC-connection service's name for com.drarivik.common.utils.log.Logger: LogUtils.debug(...) and
 * LogUtils.Logger.debug(...) both log through it, with its switches and log file.
 */
public abstract class LogUtils extends com.drarivik.common.utils.log.Logger {

    /** The same logger, for callers that write LogUtils.Logger. */
    public abstract static class Logger extends com.drarivik.common.utils.log.Logger {

        /** Logs a formatted message at debug level. */
        public static void writeLog(String tag, String format, Object... args) {
            debugFormat(tag, format, args);
        }
    }
}
