/*
 * Image-load callback for an app icon view. It passes a loaded bitmap on with the app id and list
 * position given at construction, and falls back to the default app icon when nothing is loaded;
 * getTag returns the icon view.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class AppIconLoadCallback implements ImageCallback {
  private AppInfo app;
  private AppIconImageView iconView;
  private int position;
  final SearchRecommendationCardItemView view;

  public AppIconLoadCallback(SearchRecommendationCardItemView paramSearchRecommendationCardItemView, AppIconImageView paramAppIconImageView, AppInfo paramAppInfo, int paramInt) {
    this.view = paramSearchRecommendationCardItemView;
    this.position = -1;
    this.iconView = paramAppIconImageView;
    this.app = paramAppInfo;
    this.position = paramInt;
  }

  public Object getTag() {
    return this.iconView;
  }

  public void imageLoaded(CachedBitmap paramCachedBitmap) {
    // Unlike the card callback, a null bitmap still changes the view: it gets the default icon.
    if (paramCachedBitmap == null)
    {
      this.iconView.setImageResource(DrawableRes.default_app_icon);
      return;
    }
    this.iconView.applyImage(this.app.getId(), paramCachedBitmap, this.position);
  }

  public boolean isDiscardPreImageRequest() {
    // True while the icon view's expected id is this app's id, e.g. 42 and 42.
    return this.app.getId() == this.iconView.getExpectedId();
  }
}
