package com.drarivik.transfer.transfer.icon;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.AppBean;

/**
 * Loads an app's icon from the icon store, else from its package file, on the loader's worker thread; the result goes to the request's callback.
 */
class AppCachedTask implements Runnable {
	private final IconLoader owner;
	private final AppBean app;
	private final String path;
	private final IconRequest request;

	AppCachedTask(IconLoader owner, AppBean app, String path, IconRequest request) {
		this.owner = owner;
		this.app = app;
		this.path = path;
		this.request = request;
	}

	@Override
	public void run() {
		Bitmap bm = IconLoader.loadIconFile(path) != null ? IconLoader.loadIconFile(path) : IconLoader.loadApkIcon(path);
		if (bm != null) {
			owner.saveIcon(path, bm);
			owner.putCache(path, bm);
			request.bitmap = bm;
			owner.handler.sendMessage(owner.handler.obtainMessage(0, request));
		}
	}
}
