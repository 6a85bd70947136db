package com.drarivik.export_jar.manager;

import java.util.ArrayList;

final class PendingMediaQueue {
    boolean processing;
    final ArrayList<String> paths;
    final ImageManager imageManager;

    PendingMediaQueue(ImageManager imageManager) {
        this.imageManager = imageManager;
        this.processing = false;
        this.paths = new ArrayList();
    }
}
