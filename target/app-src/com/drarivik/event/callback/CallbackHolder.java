package com.drarivik.event.callback;

/**
 * Holds one process-wide callback, which may be null; synchronized accessors make the latest set
 * value visible on every thread.
 */
public class CallbackHolder {
	private static EventCallback callback = null;

    public static synchronized void setCallback(EventCallback ecb) {
        callback = ecb;
    }

    public static synchronized EventCallback getCallback() {
        return callback;
    }
}
