package com.drarivik.export_jar.dsm.backup.utils;

import com.alibaba.fastjson.JSON;
import com.drarivik.export_jar.dsm.backup.bean.CalllogBean;

import java.io.File;
import java.io.IOException;

/**
 * Writes the call-log backup: "COUNT:n" (set once the total is known), then one JSON line per
 * call.
 */
public class CalllogWriter extends BackupWriter {
    public CalllogWriter(File file) throws IOException {
        super(file);
    }

    public void setTotal(int total) {
        writeCount(total);
    }

    public void writeCalllog(CalllogBean calllog) throws IOException {
        write(JSON.toJSONString(calllog) + "\n");
    }

    public void finish() throws IOException {
        close();
    }
}
