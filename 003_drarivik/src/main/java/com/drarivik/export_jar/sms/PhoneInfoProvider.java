package com.drarivik.export_jar.sms;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.v1.stub.backup.BackupDispatcher;

import org.json.JSONObject;

/**
 * Old-protocol module 32768 (phone info backup: SMS, call log, app list): the same request the
 * in-app server answers, so it is handed on to its BackupDispatcher.
 */
public class PhoneInfoProvider {
    private static PhoneInfoProvider sInstance;
    private final Context context;

    private PhoneInfoProvider(Context context) {
        this.context = context;
    }

    public static synchronized PhoneInfoProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhoneInfoProvider(context);
        }
        return sInstance;
    }

    public JSONObject handleRequest(JSONObject request) {
        return BackupDispatcher.getInstance(context).handle(request);
    }
}
