package com.drarivik.export_jar.dsm.backup.utils;

import com.drarivik.export_jar.dsm.backup.bean.CalllogBean;

/**
 * Receives the calls CalllogReader reads from a backup; onCalllog returning false stops the
 * reading.
 */
public interface CalllogListener {
    void onCount(int count);

    boolean onCalllog(CalllogBean calllog);

    void onFinished();
}
