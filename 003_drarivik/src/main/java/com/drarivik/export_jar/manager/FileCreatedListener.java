package com.drarivik.export_jar.manager;

import com.drarivik.export_jar.util2.FileEventListener;
import com.drarivik.export_jar.util2.RecursiveFileObserver;
import com.drarivik.export_jar.util2.AppLog;

import java.util.Vector;

final class FileCreatedListener implements FileEventListener {
    final ImageManager imageManager;

    private FileCreatedListener(ImageManager imageManager) {
        this.imageManager = imageManager;
    }

    FileCreatedListener(ImageManager imageManager, byte dummy) {
        this(imageManager);
    }

    @Override
    public final void onEvent(int event, String path) {
        // 256 is the file-created event flag
        if (RecursiveFileObserver.hasFlag(event, 256)) {
            if (!RecursiveFileObserver.isDirectoryEvent(event)) {
                Vector<String> files = new Vector();
                files.add(path);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppLog.debug("CImageManager", e.toString());
                }
                AppLog.warn("CImageManager", "Observed file created path=" + path);
                this.imageManager.retryGetThumb(path);
            }
        }
    }
}
