package com.drarivik.transfer.transfer.history;

import com.drarivik.transfer.transfer.global.TransferData;

/**
 * Receives the TransferData produced once a history query finishes.
 */
public interface QueryCallback {
    void onQueryFinished(TransferData ms);
}
