package com.drarivik.ShouJiKongService.core.media;

import java.util.Vector;

/**
 * Ids arrive as strings. MediaDeleter always passes true for finished.
 */
public interface DeleteCallback {
    public void onResult(Vector<String> deletedIds, boolean finished);
}
