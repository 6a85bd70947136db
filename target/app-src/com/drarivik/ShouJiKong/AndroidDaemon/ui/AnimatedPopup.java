package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * Popup wrapper holding a window, its root view and an animation.
 */
public class AnimatedPopup
{
  private PopupWindow popupWindow;
  private View rootView;
  private Animation showAnimation;

  public void hide()
  {
    if (this.popupWindow != null)
      this.rootView.startAnimation(this.showAnimation);
  }

  public boolean isShowing()
  {
    // False when no window exists.
    return this.popupWindow != null ? this.popupWindow.isShowing() : false;
  }
}
