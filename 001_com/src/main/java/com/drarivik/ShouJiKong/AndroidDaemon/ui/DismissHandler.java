/*
 * On any message, takes focus away from the popup's window and dismisses it; this is reached when
 * the hide animation ends.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Message;

class DismissHandler
  implements MessageHandler
{
  final AppListPopup popup;

  DismissHandler(AppListPopup appListPopup)
  {
	this.popup = appListPopup;
  }

  public void handleMessage(Message message)
  {
    this.popup.popupWindow.setFocusable(false);
    this.popup.popupWindow.dismiss();
  }
}
