/*
 * Takes the result of an image load for a push notice and posts the notice's notification. It
 * pairs the image already held at construction with the newly loaded one.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

public class PushImageCallback implements ImageCallback {
	private PushNotice model;
	private String url;
	private CachedBitmap loadedImage;
	private int type;

	public PushImageCallback(PushService pushService, PushNotice model, String imgUrl, int type, CachedBitmap cachedImage) {
		this.model = model;
		this.url = imgUrl;
		this.type = type;
		this.loadedImage = cachedImage;
	}

	@Override
	public void imageLoaded(CachedBitmap moreInfoImage) {
		// Nothing is shown unless the constructor's cached image is non-null; a failed load (null)
		// still posts the notification, with the second bitmap left null.
		if (moreInfoImage == null) {
			if(loadedImage != null) {
                NotificationUtil.showPushNotification(model.getAction(), url, type, model, loadedImage.getBitmap(), null);
			}
		} else {
			if(loadedImage != null) {
                NotificationUtil.showPushNotification(model.getAction(), url, type, model, loadedImage.getBitmap(), moreInfoImage.getBitmap());
			}
		}
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		return false;
	}

	@Override
	public Object getTag() {
		return null;
	}
}
