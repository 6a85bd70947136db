package com.drarivik.export_jar.manager;

final class ImageScanState {
    int current;
    int total;
    String path;
    final ImageManager imageManager;

    ImageScanState(ImageManager imageManager) {
        this.imageManager = imageManager;
        this.current = 0;
        this.total = 0;
    }
}
