/*
 * Hands a loaded bitmap to one app icon view on the detail screen. The loader gets that view back
 * through getTag, and each non-null result in imageLoaded is applied to it, keyed by the bean's
 * app id and the activity's view id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class AppDetailImageListener
  implements ImageCallback
{
  final AppDetailActivity activity;
  private AppBean2 appBean;
  private AppIconImageView iconView;

  public AppDetailImageListener(AppDetailActivity paramAppDetailActivity, AppIconImageView paramAppIconImageView, AppBean2 paramAppBean2)
  {
    this.activity = paramAppDetailActivity;
    this.iconView = paramAppIconImageView;
    this.appBean = paramAppBean2;
  }

  public Object getTag()
  {
    return this.iconView;
  }

  public void imageLoaded(CachedBitmap paramImageRequest)
  {
    // A null result leaves whatever the view already shows in place.
    if (paramImageRequest != null)
      this.iconView.applyImage(this.appBean.getAppId(), paramImageRequest, this.activity.getViewId());
  }

  public boolean isDiscardPreImageRequest()
  {
    return false;
  }
}
