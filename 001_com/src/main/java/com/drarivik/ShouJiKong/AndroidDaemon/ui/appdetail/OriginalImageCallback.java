/*
 * Loader callback for one full-size screenshot slot. It looks up the slot's holder in the
 * activity's list by index and counts down that holder's outstanding requests. It then shows the
 * loaded image, or a failure image once no request is left and no local image is ready. Images are
 * keyed by 10 times the app id plus the index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ImageUrlUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.loader.ImageLoadCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cache.ImageCacheHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cache.ImageRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class OriginalImageCallback
  implements ImageLoadCallback
{
  final AppOriginalImageActivity activity;
  private int viewId;
  private AppIconImageView iconView;
  private int appId;
  private int index;

  public OriginalImageCallback(AppOriginalImageActivity paramAppOriginalImageActivity, AppIconImageView paramAppIconImageView, int paramInt1, int paramInt2, int paramInt3)
  {
    this.activity = paramAppOriginalImageActivity;
    this.viewId = -1;
    this.iconView = paramAppIconImageView;
    this.viewId = paramInt1;
    this.appId = paramInt2;
    this.index = paramInt3;
  }

  public Object getTag()
  {
    return this.iconView;
  }

  public void imageLoaded(ImageRequest paramImageRequest)
  {
    // Late results are dropped quietly when the list is null or the index falls outside it.
    if ((this.activity.mOriginalImages == null) || (this.index < 0) || (this.index >= this.activity.mOriginalImages.size()))
      return;
    OriginalImageHolder localOriginalImageHolder = (OriginalImageHolder)this.activity.mOriginalImages.get(this.index);
    if (localOriginalImageHolder == null)
      return;
    // With no request outstanding the bitmap view is cleared; otherwise one outstanding request is
    // counted off, for example 2 becomes 1.
    if (localOriginalImageHolder.pendingCount <= 0)
      localOriginalImageHolder.bitmapView.setImageBitmap(null);
    else
      localOriginalImageHolder.pendingCount = (-1 + localOriginalImageHolder.pendingCount);
    if ((paramImageRequest == null) && (!localOriginalImageHolder.localReady))
    {
      // Nothing loaded and no cached thumbnail: show the fallback image.
      if (localOriginalImageHolder.pendingCount <= 0)
      {
        // Example key: app 42, slot 3 gives 423. The request is cached under that key before being
        // set on the view.
        ImageRequest localImageRequest = new ImageRequest(ImageUrlUtil.getResourceUrl(DaemonApplication.mContext, DrawableRes.original_image_failed), this.viewId, String.valueOf(10 * this.appId + this.index), 7);
        if (localImageRequest != null)
        {
          ImageCacheHelper.putRequest(7, String.valueOf(10 * this.appId + this.index), localImageRequest);
          this.iconView.setImageRequest(10 * this.appId + this.index, localImageRequest, this.viewId);
        }
      }
    }
    else if (paramImageRequest != null)
    {
      // A successful load is shown even if a local image is ready, replacing it under the same
      // key.
      this.iconView.setImageRequest(10 * this.appId + this.index, paramImageRequest, this.viewId);
    }
  }

  public boolean isDiscardPreImageRequest()
  {
    return false;
  }
}
