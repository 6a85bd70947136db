package com.drarivik.export_jar.util2;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches a folder and its direct, non-hidden subfolders; each event goes to the listener with the
 * file's full path, and files created reach an OnFileCreatedListener.
 */
public class RecursiveFileObserver extends FileObserver {
    private static final int MASK = MOVED_FROM | MOVED_TO | CREATE | DELETE | DELETE_SELF | MOVE_SELF;

    /** Told of each file (not folder) created under the watched folders. */
    public interface OnFileCreatedListener {
        void onFileCreated(String path);
    }

    private final String root;
    private FileEventListener listener;
    private OnFileCreatedListener createdListener;
    private final List<FileObserver> observers = new ArrayList<FileObserver>();

    public RecursiveFileObserver(String path, FileEventListener listener) {
        super(path, MASK);
        this.root = path;
        this.listener = listener;
    }

    public RecursiveFileObserver(String path, OnFileCreatedListener listener) {
        super(path, MASK);
        this.root = path;
        this.createdListener = listener;
    }

    @Override
    public synchronized void startWatching() {
        if (!observers.isEmpty()) {
            return;
        }
        List<String> dirs = new ArrayList<String>();
        dirs.add(root);
        File[] children = new File(root).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.getName().startsWith(".")) {
                    dirs.add(child.getPath());
                }
            }
        }
        for (final String dir : dirs) {
            FileObserver observer = new FileObserver(dir, MASK) {
                @Override
                public void onEvent(int event, String path) {
                    if (path != null) {
                        dispatch(event, dir + File.separator + path);
                    }
                }
            };
            observers.add(observer);
            observer.startWatching();
        }
    }

    @Override
    public synchronized void stopWatching() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }

    @Override
    public void onEvent(int event, String path) {
        if (path != null) {
            dispatch(event, root + File.separator + path);
        }
    }

    private void dispatch(int event, String path) {
        if (listener != null) {
            listener.onEvent(event, path);
        }
        if (createdListener != null && hasFlag(event, CREATE) && !isDirectoryEvent(event)) {
            createdListener.onFileCreated(path);
        }
    }

    public static boolean hasFlag(int event, int flag) {
        return (event & flag) != 0;
    }

    /** inotify's IN_ISDIR bit. */
    public static boolean isDirectoryEvent(int event) {
        return (event & 0x40000000) != 0;
    }
}
