/*
 * Ties one app's icon load to a card view. When a bitmap arrives it is applied to the card with
 * the app's id and list position, and the card serves as the request's tag. The discard check is
 * true while the card still shows this app.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

public class CardImageCallback implements ImageCallback {
	 final UpdateItemView itemView;
	 private AppCardViewNew card;
		private int  position=-1;
		private AppInfo appInfo;

	 public CardImageCallback(UpdateItemView itemView, AppCardViewNew card,AppInfo appInfo,int position) {
		 this.itemView = itemView;
		 this.position=-1;
		 this.card=card;
		 this.appInfo=appInfo;
		 this.position=position;
	 }
		@Override
		public void imageLoaded(CachedBitmap cache) {
			// A null bitmap is ignored, so the card keeps whatever image it already shows.
			if (null != cache) {
				card.applyImage(appInfo.getId(), cache, position);
			}
		}
		@Override
		public Object getTag() {
			return card;
		}
		@Override
		public boolean isDiscardPreImageRequest() {
			return appInfo.getId()==card.getCardId();
		}


}
