/*
 * Receives an asynchronously loaded logo and applies it to its card view, with the position and
 * scene id the request was made with.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

public class CardImageCallback implements ImageCallback
{
    /**
     * Defaults to -1, but the only constructor always overwrites it.
     */
    private int sceneId = -1;
    private int position;
    private AppCardViewNew card = null;

    public CardImageCallback(AppCardViewNew card, int position, int sceneId)
    {
        this.card = card;
        this.position = position;

        this.sceneId = sceneId;
    }

    @Override
    public void imageLoaded(CachedBitmap bmp)
    {
        // A null bitmap is ignored, so the card keeps whatever image it already shows.
        if (bmp != null && card != null)
        {
            card.applyImage(position, bmp, sceneId);
        }
    }

    @Override
    public Object getTag()
    {
        return card;
    }

    @Override
    public boolean isDiscardPreImageRequest()
    {
        return true;
    }
}
