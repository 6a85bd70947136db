/*
 * Contract for starting an asynchronous album query and receiving its result.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia;

public interface MediaProcessor {
	/**
	 * 异步查询相簿
	 */
	void asyncQueryAlbums();
	
	void setOnMediaQueryResultListener(OnMediaQueryResultListener listener);
}
