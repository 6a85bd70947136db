package com.drarivik.export_jar.file;

import android.content.Context;
import android.os.FileObserver;

import com.drarivik.export_jar.adapter.FileAdapter;

/**
 * Watches the external storage root while a PC is connected; a file created, deleted or moved
 * there pushes the storage size notice (20485) to the PC.
 */
public final class FileEventObserver extends FileObserver {
    private final Context context;

    public FileEventObserver(String path, Context context) {
        super(path, CREATE | DELETE | MOVED_FROM | MOVED_TO);
        this.context = context;
    }

    @Override
    public void onEvent(int event, String path) {
        FileAdapter.getInstance().dispatchRequest(context, null, null, 0, 20485);
    }
}
