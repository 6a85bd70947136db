/*
 * Receives the result of one screenshot thumbnail load from ImageLoader and puts it into the
 * thumbnail view it was created for. A failed load (null bitmap) shows a load-fail image. The view
 * doubles as the request tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class ScreenshotLoadCallback implements ImageCallback {
    final ScreenshotGallery gallery;
    private AppBean2 appDetail;
    private AppIconImageView thumbView;
    /**
     * Holds whatever the fourth constructor argument was; ScreenshotGallery passes its request id
     * here, which goes back to applyImage.
     */
    private int position = -1;
    
    public ScreenshotLoadCallback(ScreenshotGallery gallery, AppIconImageView iv, AppBean2 appDetail, int position) {
        this.gallery = gallery;
        this.thumbView = iv;
        this.appDetail = appDetail;
        this.position = position;
    }

    @Override
    public void imageLoaded(CachedBitmap imageBmp) {
        if (imageBmp == null) {
        	thumbView.setImageResource(DrawableRes.icon_screen_shot_loadfail);
        } else {
        	thumbView.applyImage(appDetail.getAppId(), imageBmp, position);
        }
    }

    @Override
    public Object getTag() {
        return thumbView;
    }

    @Override
    public boolean isDiscardPreImageRequest() {
        // True while the view still expects this callback's app id, i.e. it has not been rebound
        // to another app.
        return (appDetail.getAppId() == thumbView.getExpectedId()) ? true : false;
    }

}
