/*
 * Installs a process-wide uncaught-exception handler once, through init, and keeps whatever
 * handler was installed before. On a crash it logs the thread and message, reports the exception,
 * flushes the report buffer and waits two seconds. It then passes the exception to the earlier
 * handler so that normal crash handling still runs.
 */
package com.drarivik.ShouJiKongService.core;

import com.drarivik.common.kinfoc.InfocHelper;
import com.drarivik.common.kinfoc.ReportBuffer;
import com.drarivik.common.utils.LogUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    private static CrashHandler instance = null;
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    /**
     * Double-checked creation. The constructor does the registration, so calling init again has no
     * further effect.
     */
    public static void init() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
    }

    private CrashHandler() {
        try {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        LogUtils.Logger.error(TAG, "[uncaughtException] threadId=" + thread.getId() + ", error=" + ex.getMessage());
        // 上报错误
        InfocHelper.reportCrash(ex);

        // 刷新上报缓存，等待片刻后交给默认处理器
        ReportBuffer.getInstance().flushCache();

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {

        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
