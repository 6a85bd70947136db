/*
 * Accepts tag, message or throwable arguments and discards them; every method body is empty, so
 * calls from ConnectionChangedReceiver and PhoneUtil produce no output.
 */
package com.drarivik.ShouJiKongService.selfupgrade.util;

/**
 * 日志提供类，所有方法均为空实现，不输出任何日志
 */
public class Logger {

    public static void info(String TAG, String msg) {
    }

    public static void debug(String TAG, String msg) {
    }

    public static void warn(String TAG, String msg) {
    }

    public static void error(String TAG, String msg) {
    }

    public static void logException(String TAG, Throwable t) {
    }

    public static void logThrowable(String TAG, Throwable t) {
    }
}
