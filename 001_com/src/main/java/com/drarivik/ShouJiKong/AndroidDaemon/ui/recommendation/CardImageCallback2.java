/*
 * Image-load callback for one app card in a recommendation card item. A loaded bitmap is applied
 * to the card together with the app's id and list position. The card is also the callback's tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

public class CardImageCallback2 implements ImageCallback {

    final RecommendationCardItemView cardView;

    private AppCardViewNew card;
    private int position = -1;
    private AppInfo item;

    public CardImageCallback2(RecommendationCardItemView cardView,
                              AppCardViewNew card, AppInfo item, int position) {
        this.cardView = cardView;
        this.card = card;
        this.item = item;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap bmp) {
        // A null bitmap is ignored, and the card keeps its current image.
        if (bmp != null) {
            int cardId = this.item.getId();
            this.card.applyImage(cardId, bmp, this.position);
        }
    }

    @Override
    public Object getTag() {
        return card;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // True when the card's current id equals this app's id.
        return this.item.getId() == card.getCardId();
    }

}
