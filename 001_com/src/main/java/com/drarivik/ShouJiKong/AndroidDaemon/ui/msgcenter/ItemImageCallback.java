/*
 * Applies the result of an asynchronous logo load to one message row's card view. The bean's color
 * index is the image index, and the row's position field is the view key. The card view serves as
 * the request tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.msgcenter;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

public class ItemImageCallback implements ImageCallback{
	final MsgCenterItemView itemView;
	private AppCardViewNew cardView;
	private DetailBean item;

	public ItemImageCallback(MsgCenterItemView container,
			AppCardViewNew cardView,
			DetailBean item) {
		this.itemView = container;
		this.cardView = cardView;
		this.item = item;
	}

	@Override
	public void imageLoaded(CachedBitmap bitmap) {
		// A null bitmap leaves the default or disabled logo that MsgCenterItemView.loadLogo
		// already set.
		if (bitmap != null) {
			int colorIndex = item.getColorIndex();
			cardView.applyImage(colorIndex, bitmap, itemView.position);
		}
	}

	@Override
	public Object getTag() {
		return cardView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		// Compares the bean's color index with the card id that loadLogo stored through setCardId.
		// The two match while the card still carries this bean's index.
		return item.getColorIndex() == cardView.getCardId();
	}

}
