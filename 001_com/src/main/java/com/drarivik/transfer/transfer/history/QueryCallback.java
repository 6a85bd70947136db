package com.drarivik.transfer.transfer.history;

import com.drarivik.transfer.transfer.global.MediaStore2;

/**
 * Receives the MediaStore2 produced once a history query finishes.
 */
public interface QueryCallback {
    void onQueryFinished(MediaStore2 ms);
}
