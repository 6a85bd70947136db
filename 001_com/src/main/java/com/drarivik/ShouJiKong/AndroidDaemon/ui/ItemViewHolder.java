/*
 * Caches the title and icon views of both cells of one row, so a recycled row needs no repeated
 * lookups.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class ItemViewHolder
{
  public AppIconImageView iconLeft;
  public AppIconImageView iconRight;
  public TextView titleLeft;
  public TextView titleRight;
}
