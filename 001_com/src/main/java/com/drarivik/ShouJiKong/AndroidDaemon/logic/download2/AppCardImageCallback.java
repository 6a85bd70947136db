/*
 * Passes a finished image load to one app card, along with the app's id and list position, so the
 * card can apply it. getTag hands the card to the loader. isDiscardPreImageRequest reports whether
 * the card still shows this app.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

public class AppCardImageCallback implements ImageCallback {

	private AppCardViewNew card = null;
	private AppInfo app;
	private int position = -1;

	public AppCardImageCallback(AppCardViewNew card, AppInfo app, int position) {
		this.card = card;
		this.app = app;
		this.position = position;
	}

	@Override
	public void imageLoaded(CachedBitmap cachedBitmap) {
		// If the bitmap or the card is null, nothing is applied.
		if (cachedBitmap != null && card != null) {
			card.applyImage(app.getId(), cachedBitmap, position);
		}
	}

	@Override
	public Object getTag() {
		return card;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		// True only when the card's current id equals this app's id. That id is set by setCardId
		// before the load starts.
		if (app.getId() == card.getCardId())
			return true;
		else
			return false;
	}

}
