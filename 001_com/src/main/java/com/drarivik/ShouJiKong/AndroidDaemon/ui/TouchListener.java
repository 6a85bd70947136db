/*
 * A touch-down on the root view while the window is open counts as a dismissal. It starts the hide
 * animation and, when a callback is set, reports action 1 with no item.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchListener
  implements View.OnTouchListener
{
  final AppListPopup popup;

  TouchListener(AppListPopup appListPopup)
  {
	popup = appListPopup;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    boolean handled = true;
    if ((event.getAction() == MotionEvent.ACTION_DOWN) && (popup.popupWindow.isShowing()))
    {
    	popup.hide();
      if (popup.callback != null)
    	popup.callback.onItemSelected(1, null);
    }
    else
    {
      handled = false;
    }
    return handled;
  }
}
