/*
 * Handles keys on the popup's root view. Menu hides the popup and, when the context is a
 * MainTabActivity, opens its menu. Back reports action 1 with no item to the callback, or hides
 * the popup when no callback is set.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

class KeyListener
  implements View.OnKeyListener  {
	final AppListPopup popup;
	
	KeyListener(AppListPopup appListPopup) {
		popup = appListPopup;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events for these two keys are consumed; every other event returns false
		// and passes on.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				popup.hide();
				Context context = popup.context;
				boolean isActivity = context instanceof Activity;
				if (isActivity) {
					Activity ac = (Activity)popup.context;
					if ((ac != null) && ((ac instanceof MainTabActivity))) {
						MainTabActivity activity = (MainTabActivity) ac;
						activity.showMenu(true);
					}
				  
				}
				return true;
			} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			  if (popup.callback != null)
				popup.callback.onItemSelected(1, null);
			  else
				popup.hide();
			  return true;
			}
		  
		}
		return false;
	}

}
