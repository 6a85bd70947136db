package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.widget.ScrollView;

public abstract interface OnScrollChangedListener
{
  /**
   * Arguments follow ScrollView.onScrollChanged: new x, new y, old x, old y.
   */
  public abstract void onScrollChanged(ScrollView paramScrollView, int paramInt1, int paramInt2, int paramInt3, int paramInt4);
}
