/*
 * Handles a tap on one cell by moving the selection to that cell's item, refreshing the list and
 * reporting the choice to the callback with action 2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppItem;

class ItemClickListener
  implements View.OnClickListener
{
  final AppListPopup popup;
  private AppItem item;
  private int position;

  public ItemClickListener(AppListPopup appListPopup, AppItem appItem, int index)
  {
	popup = appListPopup;
    this.item = appItem;
    // The position is stored one-based, so list index 3 becomes position 4.
    this.item.position = (index + 1);
    this.position = index;
  }

  public void onClick(View view)
  {
	// A tap on the already selected item does nothing. The callback must be set before any click.
	if (this.position != popup.selectedIndex)
    {
    	popup.items.get(this.position).setSelected(true);
    	popup.items.get(popup.selectedIndex).setSelected(false);
    	popup.selectedIndex = this.position;
    	popup.adapter.notifyDataSetChanged();
    	this.popup.callback.onItemSelected(2, item);
    }
  }
}
