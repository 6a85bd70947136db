/*
 * Callback that receives a loaded CachedBitmap (null when a download fails) and exposes a tag and
 * a discard flag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

public interface ImageCallback {
    public void imageLoaded(CachedBitmap bmp);

    public Object getTag();

    public boolean isDiscardPreImageRequest();
}
