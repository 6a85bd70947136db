/*
 * Hands a loaded bitmap to an app card by applying it with the stored app id and list position. A
 * null bitmap leaves the card unchanged. The card doubles as the request tag, and
 * isDiscardPreImageRequest is true only while the card's id still equals the app's id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

public class AppCardImageCallback implements ImageCallback {

    private AppCardViewNew card;
    private AppInfo appInfo;
    private int position = -1;

    public AppCardImageCallback(AppCardViewNew card, AppInfo appInfo, int position) {
        this.card = card;
        this.appInfo = appInfo;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap cachedBitmap) {
    	if(null != cachedBitmap){
    		card.applyImage(appInfo.getId(), cachedBitmap, position);
    	}
    }

	@Override
	public Object getTag() {
		return card;
	}

    @Override
    public boolean isDiscardPreImageRequest() {
        return appInfo.getId() == card.getCardId(); 
    }
}
