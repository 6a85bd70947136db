package com.drarivik.export_jar.dsm.backup.utils;

import com.alibaba.fastjson.JSON;
import com.drarivik.export_jar.dsm.backup.bean.CalllogBean;

import java.io.File;
import java.io.IOException;

/**
 * Reads a call-log backup written by CalllogWriter into a listener; true when every call was
 * taken.
 */
public class CalllogReader {
    private final File file;
    private final CalllogListener listener;

    public CalllogReader(File file, CalllogListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public boolean readCalllog() throws IOException {
        BackupReader reader = new BackupReader(file);
        try {
            listener.onCount(reader.readCount());
            String line;
            while ((line = reader.in.readLine()) != null) {
                if (line.length() > 0 && !listener.onCalllog(JSON.parseObject(line, CalllogBean.class))) {
                    return false;
                }
            }
            return true;
        } finally {
            reader.in.close();
            listener.onFinished();
        }
    }
}
