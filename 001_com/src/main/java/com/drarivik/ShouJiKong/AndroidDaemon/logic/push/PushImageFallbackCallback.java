/*
 * Posts a push notice's notification once its single image load finishes, choosing between the
 * action-based and the plain notification by the notice's action code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

public class PushImageFallbackCallback implements ImageCallback {
	private PushNotice model;
	private String url;
	private int type;

	public PushImageFallbackCallback(PushService pushService, PushNotice model, String imgUrl, int type) {
		this.model = model;
		this.url = imgUrl;
		this.type = type;
	}

	@Override
	public void imageLoaded(CachedBitmap image) {
        // Logs at error level on every call, whether or not the load succeeded.
        Logger.error("PushService", "imageLoaded!");

        if (image == null) {
			// Actions 10401 through 10500 inclusive use the action-based notification, and any
			// other action, such as 10501, gets the plain one. A null image still posts, just
			// without a bitmap.
			if(model.getAction() >= 10401 && model.getAction() <= 10500) {
				NotificationUtil.showPushNotification(model.getAction(), url, type, model, null, null);
			} else {
	            NotificationUtil.showPlainPushNotification(url, type, model, null);
			}
		} else {
			if(model.getAction() >= 10401 && model.getAction() <= 10500) {
				NotificationUtil.showPushNotification(model.getAction(), url, type, model, image.getBitmap(), null);
			} else {
	            NotificationUtil.showPlainPushNotification(url, type, model, image.getBitmap());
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
