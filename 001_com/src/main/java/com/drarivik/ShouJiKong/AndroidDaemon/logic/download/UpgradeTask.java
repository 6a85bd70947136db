/*
 * Runnable whose run calls processQueue on the ApkMd5Engine given to its constructor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

class UpgradeTask implements Runnable {
    final ApkMd5Engine owner;

    UpgradeTask(ApkMd5Engine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.processQueue();
    }
}
