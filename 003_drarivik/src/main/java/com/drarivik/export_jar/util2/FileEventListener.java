package com.drarivik.export_jar.util2;

/**
 * Receives the FileObserver events of a RecursiveFileObserver, with the full path.
 */
public interface FileEventListener {
    void onEvent(int event, String path);
}
