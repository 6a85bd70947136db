package com.drarivik.transfer.transfer.icon;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.MediaBean;

/**
 * Receives a loaded icon together with the bean it belongs to.
 */
public interface IconCallback {
	public void onIconLoaded(final Bitmap bitmap, final MediaBean bean);
}
