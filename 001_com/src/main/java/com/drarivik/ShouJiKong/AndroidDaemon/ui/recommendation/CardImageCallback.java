/*
 * Receives a loaded logo for a RecommendCardView card and applies it only when it is non-null,
 * using the app id and the scene number given at creation.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

public class CardImageCallback implements ImageCallback {
    final RecommendCardView owner;
    private AppInfo app;
    private AppCardViewNew cardView;
    private int position = -1;

    public CardImageCallback(RecommendCardView owner, AppCardViewNew cardView, AppInfo app, int scene) {
        this.owner = owner;
        this.cardView = cardView;
        this.app = app;
        this.position = scene;
    }

    @Override
    public void imageLoaded(CachedBitmap loadedImage) {
        if (loadedImage != null) {
            cardView.applyImage(app.getId(), loadedImage, position);
        }
    }

    @Override
    public Object getTag() {
        return cardView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // True only while the card's id still equals this app's id, which means the card was not
        // rebound to another app after the request.
        if (app.getId() == cardView.getCardId()) {
            return true;
        }
        return false;
    }
}
