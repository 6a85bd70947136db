/*
 * Wraps a drop-down PopupWindow under an anchor view, with content from search_popup. inflate2
 * must run before show; each show builds a new window, while dismiss and release null it. The
 * dismiss listener is kept across windows.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;

public class SearchPopup {
  private PopupWindow popup = null;
  private ViewGroup contentView = null;
  private PopupWindow.OnDismissListener dismissListener = null;

  public void inflate2(Context paramContext) {
    // Skipped while a window exists, so live content is not swapped.
    if ((this.popup == null) && (paramContext != null))
      this.contentView = ((ViewGroup)((LayoutInflater)paramContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.search_popup, null, true));
  }

  public void release() {
    dismiss();
    this.contentView = null;
    this.popup = null;
  }

  public void show(View paramView) {
    if ((this.popup != null) && (this.popup.isShowing()))
      return;
    Rect localRect = new Rect();
    paramView.getDrawingRect(localRect);
    int[] location = new int[2];
    paramView.getLocationOnScreen(location);
    // Subtracting scroll turns the drawing rect into screen coordinates; e.g. a 200x50 view at
    // screen (10, 300) becomes (10, 300, 210, 350).
    localRect.offset(location[0] - paramView.getScrollX(), location[1] - paramView.getScrollY());
    // The focusable true here is overridden just below.
    this.popup = new PopupWindow(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    if (this.dismissListener != null) {
      this.popup.setOnDismissListener(this.dismissListener);
    }
    this.popup.setOutsideTouchable(true);
    // Not focusable, so the window behind keeps focus and key input.
    this.popup.setFocusable(false);
    // The keyboard stays usable while the popup shows.
    this.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    this.popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Older Android versions need a background for outside touches to dismiss; it is transparent,
    // so nothing is drawn.
    this.popup.setBackgroundDrawable(new ColorDrawable(0));
    // Taps on the anchor are consumed, so they do not dismiss the popup.
    this.popup.setTouchInterceptor(new PopupTouchInterceptor(this, localRect));
    this.popup.showAsDropDown(paramView, 0, 0);
  }

  public boolean isShowing() {
    if (this.popup != null)
      return this.popup.isShowing();
    return false;
  }

  public void dismiss() {
    if (this.popup != null) {
      this.popup.dismiss();
      // Null lets the next show create a fresh window.
      this.popup = null;
    }
  }

  public void setDismissListener(PopupWindow.OnDismissListener paramOnDismissListener) {
    this.dismissListener = paramOnDismissListener;
    if (this.popup != null)
      this.popup.setOnDismissListener(paramOnDismissListener);
  }

  public View findView(int paramInt) {
    if (this.contentView == null) {
      return null;
    }
    return this.contentView.findViewById(paramInt);
  }
}
