package com.drarivik.transfer.transfer.icon;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.VideoBean;

/**
 * Loads a video's thumbnail from the icon store, else from its thumbnail file, on the loader's
 * worker thread; the result goes to the request's callback.
 */
class VideoCachedTask implements Runnable {
	private final IconLoader owner;
	private final String path;
	private final VideoBean video;
	private final IconRequest request;

	VideoCachedTask(IconLoader owner, String path, VideoBean video, IconRequest request) {
		this.owner = owner;
		this.path = path;
		this.video = video;
		this.request = request;
	}

	@Override
	public void run() {
		Bitmap bm = IconLoader.loadIconFile(path);
		if (bm == null && video.getThumbPath() != null) {
			bm = IconLoader.loadThumbFile(video.getThumbPath());
		}
		if (bm != null) {
			owner.putCache(path, bm);
			request.bitmap = bm;
			owner.handler.sendMessage(owner.handler.obtainMessage(0, request));
		}
	}
}
