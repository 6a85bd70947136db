package com.drarivik.ShouJiKongService.core.media;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import com.drarivik.common.utils.LogUtils;

public final class RecursiveFileObserver extends FileObserver {

    List<SingleFileObserver> watchers;

    private String rootPath;
    private int maxDepth;
    private FileEventListener listener = null;
    int eventMask;

    public RecursiveFileObserver(String path, FileEventListener listener) {
        super(path, MOVED_FROM | MOVED_TO | CREATE | DELETE | DELETE_SELF | MOVE_SELF);
        this.rootPath = path;
        this.maxDepth = 1;
        this.eventMask = MOVED_FROM | MOVED_TO | CREATE | DELETE
                | DELETE_SELF | MOVE_SELF;
        this.listener = listener;
    }

    @Override
    public final void startWatching() {
        if (watchers == null) {
            watchers = new ArrayList<SingleFileObserver>();
            Stack<String> stack = new Stack<String>();
            Stack<Integer> stackDepth = new Stack<Integer>();

            stack.push(rootPath);
            stackDepth.push(0);
            while (!stack.isEmpty()) {
                String parent = stack.pop();
                int parentDepth = stackDepth.pop();

                watchers.add(new SingleFileObserver(this, parent, parentDepth, eventMask));
                if (exceedsDepth(parentDepth + 1)) {
                    continue;
                }
                File path = new File(parent);
                File[] files = path.listFiles();
                if (files == null)
                    continue;
                for (File f : files) {
                    LogUtils.Logger.debug("CFileObserver", "startWatching() fileName = " + f.getName());
                    if (f.isDirectory() && !f.getName().startsWith(".")) {
                        String newName = f.getPath();
                        stack.push(newName);
                        stackDepth.push(parentDepth + 1);
                    }
                }
            }

            for (SingleFileObserver observer : watchers) {
                observer.startWatching();
            }
        }
    }

    @Override
    public final void stopWatching() {
        if (watchers != null) {
            for (SingleFileObserver observer: watchers) {
                observer.stopWatching();
            }
            watchers.clear();
            watchers = null;
        }
    }

    @Override
    public final void onEvent(int event, String path) {
        if (listener != null) {
            listener.onFileEvent(event, path);
        }
    }

    /**
     * Check if event has flag.
     *
     * @param event Event, such as DELETE, CLOSE, MOVED_FROM, MOVED_TO, etc..
     * @param flag Flag, most are FileObserver definition.
     * @return true if the flag is set
     */
    public static boolean hasFlag (int event, int flag) {
        return (event & flag) != 0;
    }

    /**
     * Returns true if FileObserver event is isDir.
     *
     * @param event FileObserver event
     */
    public static boolean isDirEvent(int event) {
        // 0x40000000 is the inotify IN_ISDIR flag
        return (event & 0x40000000) != 0;
    }

    final boolean exceedsDepth(int depth) {
        return maxDepth != -1 && maxDepth < depth;
    }
}
