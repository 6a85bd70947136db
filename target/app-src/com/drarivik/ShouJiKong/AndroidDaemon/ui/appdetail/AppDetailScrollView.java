package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AppDetailScrollView extends ScrollView
{
  private final String TAG = CustomScrollView.class.getSimpleName();
  private OnScrollChangedListener listener;

  public AppDetailScrollView(Context paramContext)
  {
    super(paramContext);
  }

  public AppDetailScrollView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public AppDetailScrollView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  /**
   * Only one listener is held; a later call replaces it, and null stops forwarding.
   */
  public void setOnScrollChangedListener(OnScrollChangedListener paramOnScrollChangedListener)
  {
    this.listener = paramOnScrollChangedListener;
  }

  /**
   * The base class updates its state before the listener is called. With no listener set, this
   * behaves as a plain ScrollView.
   */
  protected void onScrollChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onScrollChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    if (this.listener != null)
      this.listener.onScrollChanged(this, paramInt1, paramInt2, paramInt3, paramInt4);
  }
}
