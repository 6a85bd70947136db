package com.drarivik.transfer.transfer.icon;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.MediaBean;

/**
 * Carries a bean, its loaded bitmap and callback to the result handler.
 */
class IconRequest {
	IconCallback callback;
	Bitmap bitmap;
	MediaBean bean;
}
