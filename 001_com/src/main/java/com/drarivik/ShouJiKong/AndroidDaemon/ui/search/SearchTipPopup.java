/*
 * Wraps a PopupWindow that shows the inflated search-tip layout as a drop-down below an anchor
 * view. show wraps whatever content init inflated, so init comes first. show builds a new
 * PopupWindow each time none is showing. dismiss discards the window, and release also drops the
 * content. A dismiss listener set earlier is reapplied to each new window, and touches that land
 * on the anchor are consumed by the popup's interceptor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;

public class SearchTipPopup {
    private ViewGroup contentView = null;
    private PopupWindow popupWindow = null;

    /**
     * 监听整个窗口关闭的事件, 注意popupWindow对象变化时都要重新调用
     */
    private PopupWindow.OnDismissListener dismissListener = null;

    public void init(Context context) {
        // The guard checks popupWindow, not contentView. Calling init again while no window exists
        // inflates a fresh layout, so views found earlier through findPopupView no longer belong
        // to it.
        if (context != null && popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the attach flag has no effect, and the inflated root view is
            // returned.
            contentView = (ViewGroup) layoutInflater.inflate(
                    LayoutRes.search_tip_popup, null, true);
        }
    }

    public void release() {
        dismiss();
        contentView = null;
        popupWindow = null;
    }

    public void show(View anchorView) {
        // A window that is already showing is left alone, so repeated calls do not stack popups.
        if (popupWindow == null || !popupWindow.isShowing()) {
            final Rect rect = new Rect();
            anchorView.getDrawingRect(rect);
            final int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // Converts the anchor's drawing rect into raw screen coordinates, so it can be
            // compared with MotionEvent raw positions in the interceptor.
            rect.offset(location[0] - anchorView.getScrollX(), location[1] - anchorView.getScrollY());
            // The true argument makes the window focusable, but setFocusable(false) below
            // overrides it before the popup is shown.
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            if (dismissListener != null) {
                popupWindow.setOnDismissListener(dismissListener);
            }
            popupWindow.setOutsideTouchable(true);
            // The popup is not focusable, so key input stays with the window underneath while the
            // popup is open.
            popupWindow.setFocusable(false);

            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
            // Returning true consumes a down or outside touch whose raw point falls inside the
            // anchor's on-screen bounds, which were captured when the popup was shown.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_OUTSIDE
                            || event.getAction() == MotionEvent.ACTION_DOWN)
                            && rect.contains((int) event.getRawX(), (int) event.getRawY());
                }
            });
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Nulling the field lets the next show build a new window, which is why the listener
            // is stored and reapplied there.
            popupWindow = null;
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
    }

    /**
     * 找到popup里面的子view
     */
    public View findPopupView(int id) {
        // Returns null until init has inflated the content.
        return contentView == null ? null : contentView.findViewById(id);
    }
}
