package com.drarivik.ShouJiKongService.core.media;

import android.os.FileObserver;

import java.io.File;

import com.drarivik.common.utils.LogUtils;

final class SingleFileObserver extends FileObserver {
    final RecursiveFileObserver owner;

    public String path;
    public int depth;

    public SingleFileObserver(RecursiveFileObserver owner, String path, int parentDepth, int eventMask) {
        super(path, eventMask);
        this.owner = owner;
        this.path = path;
        this.depth = parentDepth;
        LogUtils.Logger.debug("CFileObserver", String.format("Observer dir %s", path));
    }

    @Override
    public final void onEvent(int event, String path) {
        String fullPath = this.path + "/" + path;
        if (path == null) {
            fullPath = this.path;
        }
        LogUtils.Logger.debug("CFileObserver", String.format("(%s)[%x] %s", this.path, event, fullPath));

        owner.onEvent(event, fullPath);

        // If the watched directory itself is deleted,
        // or a directory is moved away,
        // remove it from watching list.
        if (RecursiveFileObserver.hasFlag(event, FileObserver.DELETE_SELF)
                || RecursiveFileObserver.isDirEvent(event) && RecursiveFileObserver.hasFlag(event, FileObserver.MOVED_FROM) ) {
            removeObserver(fullPath);
        }

        // if directory create or moved to, start watching it.
        if (RecursiveFileObserver.isDirEvent(event) && (RecursiveFileObserver.hasFlag(event, FileObserver.CREATE)
                || RecursiveFileObserver.hasFlag(event, FileObserver.MOVED_TO))) {
            LogUtils.Logger.debug("CFileObserver", "SingleFileObserver onEvent() new fileName = " + new File(fullPath).getName());
            if (!new File(fullPath).getName().contains(".")) {
                if (!owner.exceedsDepth(depth + 1)) {
                    SingleFileObserver newObserver = new SingleFileObserver(owner, fullPath, depth + 1, owner.eventMask);
                    owner.watchers.add(newObserver);
                    newObserver.startWatching();
                }
            }
        }
    }

    private void removeObserver(String path) {
        int index = -1;
        int i = 0;
        for (SingleFileObserver o: owner.watchers) {
            if (o.path.equals(path)) {
                index = i;
                break;
            }
            ++i;
        }
        if (-1 != index) {
            SingleFileObserver delSFO  = owner.watchers.get(index);
            delSFO.stopWatching();
            owner.watchers.remove(index);
            LogUtils.Logger.debug("CFileObserver", String.format("Remove observer dir %s", delSFO.path));
        }
    }
}
