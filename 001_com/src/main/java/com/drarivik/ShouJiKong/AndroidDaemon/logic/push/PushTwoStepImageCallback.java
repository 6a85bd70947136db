/*
 * Loads two images in sequence for one push notice and posts a notification holding both. The same
 * callback instance serves both loads, and the step field tells the first result from the second.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

class PushTwoStepImageCallback implements ImageCallback {

	private PushNotice model;
	private String primaryUrl;
	private int type;
	private int step;
	private CachedBitmap firstImage;
	private String secondaryUrl;
	private String fallbackUrl;

	public PushTwoStepImageCallback(PushService pushService, PushNotice model, String imgUrl, int type, String url2nd, String urlFallback) {
		this.step = 0;
		this.model = model;
		this.primaryUrl = imgUrl;
		this.type = type;
		this.secondaryUrl = url2nd;
		this.fallbackUrl = urlFallback;
	}

	@Override
	public void imageLoaded(CachedBitmap image) {
		if(step == 0) {
			// A failed first load leaves step at 0 and posts nothing.
			if(image != null) {
				firstImage = image;
				// Step advances before the second request, so when the loader calls back later the
				// result lands in the step 1 branch.
				step++;
				CachedBitmap cachedFallback = ImageLoader.getInstance().loadImageByUrl(4132, secondaryUrl, fallbackUrl, 12, this, true);
				// A non-null return is shown at once together with the first image.
				if (cachedFallback != null) {
					NotificationUtil.showPushNotification(model.getAction(), primaryUrl, type, model, firstImage.getBitmap(), cachedFallback.getBitmap());
				}
			}
		} else if(step == 1) {
			// A failed second load still posts, with only the first image.
			if (image == null) {
				if(firstImage != null) {
	                NotificationUtil.showPushNotification(model.getAction(), primaryUrl, type, model, firstImage.getBitmap(), null);
				}
			} else {
				if(firstImage != null) {
	                NotificationUtil.showPushNotification(model.getAction(), primaryUrl, type, model, firstImage.getBitmap(), image.getBitmap());
				}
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
