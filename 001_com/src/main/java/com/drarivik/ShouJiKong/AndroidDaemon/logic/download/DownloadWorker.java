package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

/**
 * Body of ApkMd5Engine's worker thread: runs the engine's queue loop.
 */
class DownloadWorker implements Runnable {

    final ApkMd5Engine engine;

    DownloadWorker(ApkMd5Engine engine) {
        this.engine = engine;
    }

    public void run() {
        engine.processQueue();
    }
}
