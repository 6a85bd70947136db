/*
 * Plain holder for one screenshot slot: two image views, a count of image requests still
 * outstanding, and whether a local image is ready. OriginalImageCallback reads and decrements
 * these public fields directly.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.widget.ImageView;

public class OriginalImageHolder
{
  final AppOriginalImageActivity activity;
  public ImageView imageView;
  public int pendingCount;
  public boolean localReady;
  public ImageView bitmapView;

  public OriginalImageHolder(AppOriginalImageActivity paramAppOriginalImageActivity, ImageView paramImageView1, int paramInt, boolean paramBoolean, ImageView paramImageView2)
  {
    this.activity = paramAppOriginalImageActivity;
    this.imageView = paramImageView1;
    this.pendingCount = paramInt;
    this.localReady = paramBoolean;
    this.bitmapView = paramImageView2;
  }
}
