/*
 * Drains a BaseQueueManager on its own thread, taking one item per pass and handing it to doAction
 * with the stored Context, then calling doFinish once the size reaches zero; every read of the
 * queue locks queryObjects.
 */
package com.drarivik.export_jar.framework.file;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;

import android.content.Context;

import com.drarivik.export_jar.util2.AppLog.Logger;

class QueueThread extends Thread {
    final BaseQueueManager queueManager;
    /**
     * Starts false, so the caller must set it true before start(); otherwise run() exits at once.
     */
    public boolean isrun = false;
    public Context context = null;

    public QueueThread(BaseQueueManager queueManager, Context context) {
        super();
        this.queueManager = queueManager;
        this.context = context;
    }

    @Override
    public void run() {
        Logger.info("QueueThread", "QueueThread run!");
        int sumsize;
        while (isrun) {
            BaseQueue queue_r = null;
            synchronized (queueManager.queryObjects) {
                queue_r = queueManager.get();
            }
            if (null != queue_r) {
                // The lock is released here, so other threads can add items while this one is
                // processed.
                queueManager.doAction(queue_r, context);
            }
            synchronized (queueManager.queryObjects) {
                sumsize = queueManager.getSize();
            }
            if (sumsize == 0) {// finish
                Logger.info("QueueThread", "QueueThread QUERY finish!");
                queueManager.doFinish();
                synchronized (queueManager.queryObjects) {
                    // The thread keeps running only if items arrived during doFinish; for example,
                    // size 0 stops it and size 2 goes round again.
                    isrun = isrun && queueManager.getSize() > 0;
                }
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Logger.error("BaseQueueManager", e.toString());
                }
            }
        }
        Logger.info("QueueThread", "QueueThread over!");
    }
}
