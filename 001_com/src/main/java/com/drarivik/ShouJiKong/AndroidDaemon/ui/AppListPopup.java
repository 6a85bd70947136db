/*
 * Builds and drives a full-screen popup that lists app entries two per row and lets the user pick
 * one. The constructor inflates the layout, loads both animations, wires the list adapter and the
 * key, touch and animation listeners, then wraps the root view in a focusable popup window. show
 * positions the content and plays the show animation; hide only plays the hide animation, and the
 * window closes later, when that animation ends, through the animation listener and the dismiss
 * handler. The adapter and listeners reach back into this object's package-visible fields for the
 * items, the selected index, the context and the callback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppItem;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class AppListPopup
{
  static HashMap<String, Drawable> selectedIcons;
  static HashMap<String, Drawable> unselectedIcons = new HashMap();
  PopupGridAdapter adapter;
  SelectionCallback callback = null;
  Context context;
  private View contentView = null;
  /**
   * Target of the message sent when the hide animation ends; it dismisses the window.
   */
  MessageHandler dismissHandler = new DismissHandler(this);
  private Animation hideAnimation;
  private ListView listView;
  private PathTracker listener;
  ArrayList<AppItem> items;
  private View rootView;
  /**
   * Index into items of the selected entry; it starts at 0, and each click clears the selected
   * flag of the item at this index before moving it.
   */
  int selectedIndex = 0;
  private Animation showAnimation;
  PopupWindow popupWindow;

  /**
   * Every instance shares these icon maps, which are filled once when the class loads from the
   * application context, so that context must be ready before this class is first used. The
   * adapter looks icons up by an item's key, and a key not among these eight yields no drawable.
   */
  static
  {
    unselectedIcons.put("120", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon120));
    unselectedIcons.put("121", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon121));
    unselectedIcons.put("122", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon122));
    unselectedIcons.put("123", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon123));
    unselectedIcons.put("124", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon124));
    unselectedIcons.put("125", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon125));
    unselectedIcons.put("126", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon126));
    unselectedIcons.put("127", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon127));
    selectedIcons = new HashMap();
    selectedIcons.put("120", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon120Selected));
    selectedIcons.put("121", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon121Selected));
    selectedIcons.put("122", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon122Selected));
    selectedIcons.put("123", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon123Selected));
    selectedIcons.put("124", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon124Selected));
    selectedIcons.put("125", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon125Selected));
    selectedIcons.put("126", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon126Selected));
    selectedIcons.put("127", DaemonApplication.mContext.getResources().getDrawable(DrawableRes.popupIcon127Selected));
  }

  public AppListPopup(Context context, ArrayList<AppItem> itemList, PathTracker actionCallback)
  {
    this.listener = actionCallback;
    this.items = itemList;
    this.rootView = View.inflate(context, LayoutIds.appListPopup, null);
    this.showAnimation = AnimationUtils.loadAnimation(context, AnimRes.popupShow);
    this.hideAnimation = AnimationUtils.loadAnimation(context, AnimRes.popupHide);
    // The hide animation must already be loaded here, since initViews attaches the dismiss
    // listener to it.
    initViews(this.rootView);
    // Minus one for both sizes is MATCH_PARENT, so the window fills its parent and touches around
    // the content reach the root view's touch listener.
    this.popupWindow = new PopupWindow(this.rootView, -1, -1);
    this.popupWindow.setFocusable(true);
    this.popupWindow.setBackgroundDrawable(null);
    this.popupWindow.setOutsideTouchable(true);
    this.popupWindow.setTouchable(true);
    this.context = context;
  }

  private void initViews(View view)
  {
    this.contentView = this.rootView.findViewById(IdRes.popupContent);
    this.listView = ((ListView)this.contentView.findViewById(IdRes.popupList));
    if (this.listView != null)
      this.listView.setScrollingCacheEnabled(false);
    this.adapter = new PopupGridAdapter(this);
    this.listView.setAdapter(this.adapter);
    this.adapter.notifyDataSetChanged();
    this.rootView.setFocusable(true);
    this.rootView.setFocusableInTouchMode(true);
    this.rootView.setOnKeyListener(new KeyListener(this));
    this.rootView.setOnTouchListener(new TouchListener(this));
    this.hideAnimation.setAnimationListener(new AnimationListener(this));
  }

  public int getItemCount()
  {
    return this.items == null ? 0 : this.items.size();
  }

  public void hide()
  {
    // This only starts the hide animation. The window stays open until the animation ends and
    // dismissHandler runs, so isShowing remains true in the meantime.
    if (this.popupWindow != null)
      this.contentView.startAnimation(this.hideAnimation);
  }

  public boolean isShowing()
  {
    return this.popupWindow != null ? this.popupWindow.isShowing() : false;
  }

  public void setCallback(SelectionCallback selectionCallback)
  {
    this.callback = selectionCallback;
  }

  public void show(View anchor, int topMargin)
  {
    // Does nothing if the window is already open, so repeated calls do not restart the animation.
    if ((this.popupWindow != null) && (!this.popupWindow.isShowing()))
    {
      // The cast expects the content view to sit in a RelativeLayout. Its width is forced to fill
      // the row, and topMargin shifts it down; for example, 80 places it 80 pixels below the top.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.contentView.getLayoutParams();
      layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
      layoutParams.topMargin = topMargin;
      this.contentView.setLayoutParams(layoutParams);
      try
      {
        // A failure to show is swallowed and the show animation still runs.
        this.popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
      }
      catch (Exception exception)
      {
      }
      this.contentView.startAnimation(this.showAnimation);
    }
  }
}
