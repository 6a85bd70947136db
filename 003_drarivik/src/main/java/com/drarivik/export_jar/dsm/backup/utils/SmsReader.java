package com.drarivik.export_jar.dsm.backup.utils;

import com.alibaba.fastjson.JSON;
import com.drarivik.export_jar.dsm.backup.bean.SmsBean;

import java.io.File;
import java.io.IOException;

/**
 * Reads an SMS backup written by SmsWriter into a listener; true when every message was taken.
 */
public class SmsReader {
    private final File file;
    private final SmsParseListener listener;

    public SmsReader(File file, SmsParseListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public boolean parse() throws IOException {
        BackupReader reader = new BackupReader(file);
        try {
            listener.onCount(reader.readCount());
            String line;
            while ((line = reader.in.readLine()) != null) {
                if (line.length() > 0 && !listener.onSms(JSON.parseObject(line, SmsBean.class))) {
                    return false;
                }
            }
            return true;
        } finally {
            reader.in.close();
            listener.onEnd();
        }
    }
}
