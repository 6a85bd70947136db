/*
 * Runnable that, when run, asks its ImageConvertManager to process the pending conversion work.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

/**
 * 让图片转化管理者处理待转化的任务
 *
 */
class CallbackRunnable implements Runnable {

    final ImageConvertManager manager;

    CallbackRunnable(ImageConvertManager imageConvertManager) {
        manager = imageConvertManager;
    }

    public void run() {
        manager.processPending();
    }
}
