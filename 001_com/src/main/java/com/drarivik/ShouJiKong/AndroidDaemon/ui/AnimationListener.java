/*
 * Listens to the popup's hide animation and, when it ends, dispatches an empty message to the
 * popup's dismiss handler, which closes the window.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Message;
import android.view.animation.Animation;

class AnimationListener
  implements Animation.AnimationListener
{
  final AppListPopup popup;

  AnimationListener(AppListPopup appListPopup)
  {
	popup = appListPopup;
  }

  public void onAnimationEnd(Animation animation)
  {
    // The message carries no data; the handler acts on its arrival alone.
    Message message = new Message();
    ActionDispatcher.getInstance().dispatch(message, this.popup.dismissHandler);
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
