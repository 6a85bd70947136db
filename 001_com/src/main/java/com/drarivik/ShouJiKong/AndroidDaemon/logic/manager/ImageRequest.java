/*
 * Holds one queued image download: its id, the url used as key and report value, the tag actually
 * downloaded, the target file, both listeners, and the loader, which stays null while the request
 * waits.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;

import java.io.File;

class ImageRequest {
	final FaceImageManager owner;
	public int id;
	public String url;
	public String tag;
	public FaceImageListener callback;
	public File file;
	public ImageCallback listener;
	public FileDownloadRequest loader;

	ImageRequest(FaceImageManager manager) {
		owner = manager;
		id = 0;
		url = null;
		tag = "";
		callback = null;
		file = null;
		listener = null;
		loader = null;
	}
}
