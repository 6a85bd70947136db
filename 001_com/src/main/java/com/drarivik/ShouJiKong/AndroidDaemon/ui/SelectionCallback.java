/*
 * Popup result: action 2 with the clicked item, or action 1 with null on dismissal.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppItem;

public abstract interface SelectionCallback
{
  public abstract void onItemSelected(int action, AppItem appItem);
}
