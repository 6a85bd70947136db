package com.drarivik.export_jar.sms;

import android.content.Context;

import java.util.HashMap;

/**
 * The SMS sent for the PC that await their sent result, by request code; register starts a new
 * session's registry.
 */
public class PendingSentRegistry {
    private static final HashMap<Integer, SmsBatch> pending = new HashMap<Integer, SmsBatch>();
    private static int nextCode = 1;

    public static void register(Context context) {
        synchronized (pending) {
            pending.clear();
        }
    }

    static int add(SmsBatch sms) {
        synchronized (pending) {
            int code = nextCode++;
            pending.put(code, sms);
            return code;
        }
    }

    static SmsBatch take(int code) {
        synchronized (pending) {
            return pending.remove(code);
        }
    }
}
