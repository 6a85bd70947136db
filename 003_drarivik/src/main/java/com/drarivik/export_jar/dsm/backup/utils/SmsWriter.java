package com.drarivik.export_jar.dsm.backup.utils;

import com.alibaba.fastjson.JSON;
import com.drarivik.export_jar.dsm.backup.bean.SmsBean;

import java.io.File;
import java.io.IOException;

/**
 * Writes the SMS backup: "COUNT:n", then one JSON line per message.
 */
public class SmsWriter extends BackupWriter {
    public SmsWriter(File file) throws IOException {
        super(file);
    }

    public void writeSms(SmsBean sms) throws IOException {
        write(JSON.toJSONString(sms) + "\n");
    }
}
