package com.drarivik.export_jar.sms;

/**
 * The id of the newest inbox SMS already pushed to the PC, so that the broadcast and the database
 * watch push each message once.
 */
public class MaxInboxIdTracker {
    private static final MaxInboxIdTracker sInstance = new MaxInboxIdTracker();
    private long maxId = -1;

    public static MaxInboxIdTracker getInstance() {
        return sInstance;
    }

    /** from: 1 the SMS broadcast, 2 the database watch; either way only ids above the last count. */
    public synchronized boolean isNewMessage(int from, long id) {
        return id > maxId;
    }

    public synchronized void setMaxId(long id) {
        if (id > maxId) {
            maxId = id;
        }
    }
}
