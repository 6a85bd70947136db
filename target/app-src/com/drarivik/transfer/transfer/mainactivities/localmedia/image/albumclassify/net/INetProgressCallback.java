package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net;

/**
 * Receives download progress; total is 4096 whenever the content length is unknown or zero.
 */
public interface INetProgressCallback {
    public void onProgressBegin(long total);

    public void onProgress(long current, long total);

    public void onProgressEnd();

}
