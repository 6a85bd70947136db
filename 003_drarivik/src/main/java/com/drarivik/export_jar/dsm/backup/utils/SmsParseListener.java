package com.drarivik.export_jar.dsm.backup.utils;

import com.drarivik.export_jar.dsm.backup.bean.SmsBean;

/**
 * Receives the messages SmsReader reads from a backup; onSms returning false stops the reading.
 */
public interface SmsParseListener {
    void onCount(int count);

    boolean onSms(SmsBean sms);

    void onEnd();
}
