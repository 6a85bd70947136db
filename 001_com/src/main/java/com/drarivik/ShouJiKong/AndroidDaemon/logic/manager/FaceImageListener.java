package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

/**
 * Receives, on the UI thread, the result and the progress of an image fetched by FaceImageManager.
 */
public interface FaceImageListener {

	void onResponse(String url, Response response);

	void onProgress(int state, String url, long progress, long total);
}
