package com.drarivik.transfer.transfer.history;

/** Loads one received record's files for a RecvHistoryDb and hands them to its listener. */
class ThumbnailLoadTask extends RecvHistoryFileLoader {

    ThumbnailLoadTask(RecvHistoryDb db) {
        super(new RecvHistoryFileStore(db.context));
        store.setListener(db.listener);
    }
}
