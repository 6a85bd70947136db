package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

/**
 * Receives progress as a set amount out of a total.
 */
public interface INetProgressCallback {

	public abstract void onProgress(long set, long total);

	public abstract void onProgressBegin(long total);

	public abstract void onProgressEnd();

}
