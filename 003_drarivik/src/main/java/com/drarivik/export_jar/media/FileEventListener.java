/*
 * Adapts file-system events for BitmapDecoder. Only events with the 256 flag on files, not
 * directories, are handled. Each one is forwarded to the owner's onFileCreated after a one-second
 * pause on the observer's thread.
 */
package com.drarivik.export_jar.media;

import java.util.Vector;

import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.RecursiveFileObserver;

/**
 * 文件事件监听器
 * 
 */
final class FileEventListener implements
        com.drarivik.export_jar.util2.FileEventListener {
    final BitmapDecoder owner;

    private FileEventListener(BitmapDecoder owner) {
        this.owner = owner;
    }

    FileEventListener(BitmapDecoder owner, byte unused) {
        this(owner);
    }

    @Override
    public final void onEvent(int event, String path) {
        if (!RecursiveFileObserver.hasFlag(event, 256)
                || RecursiveFileObserver.isDirectoryEvent(event)) {
            return;
        }

        Vector<String> paths = new Vector<String>();
        paths.add(path);
        try {
            // The one-second wait runs on the calling observer thread, so events that arrive close
            // together are handled one after another. If the wait is interrupted, the interruption
            // is logged and the event is still forwarded.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            AppLog.Logger.info(BitmapDecoder.TAG, e.toString());
        }

        AppLog.Logger.debug(BitmapDecoder.TAG, "Observed file created path="
                + path);
        this.owner.onFileCreated(path);
    }
}
