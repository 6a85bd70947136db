/*
 * Image-load callback for an app card that hands a loaded bitmap to the card view with the app id
 * and list position given at construction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;

public class AppCardLoadCallback implements ImageCallback {
  private AppInfo app;
  private AppCardViewNew cardView;
  private int position;
  final SearchRecommendationCardItemView view;

  public AppCardLoadCallback(SearchRecommendationCardItemView paramSearchRecommendationCardItemView, AppCardViewNew paramAppCardViewNew, AppInfo paramAppInfo, int paramInt) {
    this.view = paramSearchRecommendationCardItemView;
    this.position = -1;
    this.cardView = paramAppCardViewNew;
    this.app = paramAppInfo;
    this.position = paramInt;
  }

  public Object getTag() {
    return this.cardView;
  }

  public void imageLoaded(CachedBitmap paramCachedBitmap) {
    // A null bitmap is ignored; the card keeps its current image.
    if (paramCachedBitmap != null) {
      int i = this.app.getId();
      this.cardView.applyImage(i, paramCachedBitmap, this.position);
    }
  }

  public boolean isDiscardPreImageRequest()
  {
    // True only while the card id still equals this app's id, e.g. app 42 and card 42; a card
    // rebound to 57 gives false.
    return this.app.getId() == this.cardView.getCardId();
  }
}
