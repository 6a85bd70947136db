/*
 * Shows a four-row tab menu in a PopupWindow anchored at the bottom of a view and routes row taps
 * to a main tab switcher. All state lives in static fields shared with the package's listener
 * classes. show records the activity and builds the window lazily, each row listener and the 1100
 * ms timeout call dismiss, and PopupDismissListener clears the window field whenever the window
 * closes. Because that field is cleared on every close, each show after a close inflates a new
 * layout and recomputes which row is highlighted.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ViewIds;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

/**
 * 描述： 实现popupwindow 主要在TAB切换的地方使用
 */
public class TabPopupMenu {

    /**
     * Also used as the log tag by the row listeners.
     */
    protected static final String TAG = TabPopupMenu.class.getSimpleName();
    /**
     * Null when no popup is built; set by createPopup and cleared by dismiss and by
     * PopupDismissListener.
     */
    static PopupWindow popupWindow;
    /**
     * Row listeners switch tabs and finish the activity only when this is non-null.
     */
    static MainTabSwitcher tabListener = null;
    /**
     * The activity from the most recent show; dismiss uses it to decide whether the window can
     * still be closed normally.
     */
    static Activity activity;

    /**
     * Inflates the menu with no parent, wires one click listener per row, highlights the row for
     * the main tab activity's current index, and stores the new window in the shared field.
     */
    private static void createPopup(Context context) {
        LinearLayout popup = (LinearLayout) LayoutInflater.from(context)
                .inflate(LayoutRes.tab_popup_menu, null);
        RelativeLayout recommendationLayout = (RelativeLayout) popup
                .findViewById(IdRes.pop_recommendation_layout);
        recommendationLayout
                .setOnClickListener(new RecommendClickListener());

        RelativeLayout toptenLayout = (RelativeLayout) popup
                .findViewById(IdRes.pop_topten_layout);
        toptenLayout.setOnClickListener(new TopTenClickListener());
        RelativeLayout catagorLayout = (RelativeLayout) popup
                .findViewById(IdRes.pop_category_layout);
        catagorLayout.setOnClickListener(new CategoryClickListener());
        RelativeLayout managerLayout = (RelativeLayout) popup
                .findViewById(IdRes.pop_manager_layout);
        managerLayout.setOnClickListener(new ManagerClickListener());
        TextView infoTextView;
        // The highlight color comes from the application context, not from the context passed in.
        int color = DaemonApplication.mContext.getResources().getColor(ColorRes.pop_selected_text);
        // Indexes 0, 1 and 2 highlight recommendation, top ten and category, and index 4
        // highlights manager; index 3 and any other value leave every row's selection as inflated.
        if (UiInstance.getInstance().getMainTabActivity().getCurrentTabIndex() == 0) {
            recommendationLayout.setSelected(true);
            toptenLayout.setSelected(false);
            catagorLayout.setSelected(false);
            managerLayout.setSelected(false);
            infoTextView = (TextView) recommendationLayout.findViewById(IdRes.pop_item_text);
            infoTextView.setTextColor(color);
        } else if (UiInstance.getInstance().getMainTabActivity().getCurrentTabIndex() == 1) {
            recommendationLayout.setSelected(false);
            toptenLayout.setSelected(true);
            catagorLayout.setSelected(false);
            managerLayout.setSelected(false);
            infoTextView = (TextView) toptenLayout.findViewById(IdRes.pop_item_text);
            infoTextView.setTextColor(color);
        } else if (UiInstance.getInstance().getMainTabActivity().getCurrentTabIndex() == 2) {
            recommendationLayout.setSelected(false);
            toptenLayout.setSelected(false);
            catagorLayout.setSelected(true);
            managerLayout.setSelected(false);
            infoTextView = (TextView) catagorLayout.findViewById(IdRes.pop_item_text);
            infoTextView.setTextColor(color);
        } else if (UiInstance.getInstance().getMainTabActivity().getCurrentTabIndex() == 3) {
            // 标签3时不高亮任何项
        } else if (UiInstance.getInstance().getMainTabActivity().getCurrentTabIndex() == 4) {
            recommendationLayout.setSelected(false);
            toptenLayout.setSelected(false);
            catagorLayout.setSelected(false);
            managerLayout.setSelected(true);
            infoTextView = (TextView) managerLayout.findViewById(IdRes.pop_item_text);
            infoTextView.setTextColor(color);
        }
        // A MATCH_PARENT width with a wrap-content height spans the screen width at the bottom,
        // and focusability is set here as well as below.
        popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(ViewIds.popup_animation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(null);
        // This listener resets popupWindow on every close, including closes caused by outside
        // touches.
        popupWindow.setOnDismissListener(new PopupDismissListener());

    }

    /**
     * 在窗口底部显示popupwindow，1100毫秒后自动隐藏
     */
    public static void show(View view, Context context, Activity activity) {
        // Without a context and an activity nothing is built or shown.
        if (context == null || activity == null) {
            return;
        }

        try {
            // The activity is stored before building so dismiss and the row listeners later act on
            // this activity.
            TabPopupMenu.activity = activity;
            if (popupWindow == null) {
                createPopup(context);
            }
            // A window that is already showing is not shown again and gets no second timer, and
            // nothing is shown for a finishing activity.
            if (popupWindow != null && !popupWindow.isShowing() && !activity.isFinishing()) {
                try {
                    // A failure here is ignored; the timeout is still scheduled, and since the
                    // field is cleared only on a dismissal, the next show reuses the built window.
                    popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                } catch (Exception e) {
                }

                Message msg = Message.obtain();
                msg.what = 0;
                // Each show posts its own PopupTimeoutHandler; if a row tap already closed the
                // popup, the later dismiss finds nothing showing and does nothing.
                UiInstance.getInstance().sendMessageDelayed(msg, 1100L, new PopupTimeoutHandler());
            }
        } catch (Exception e) {

        }
    }

    /**
     * 隐藏popupwindow
     */
    public static void dismiss() {
        // All exceptions are swallowed, so row listeners and the timeout handler can call this
        // without guarding it.
        try {
            // If the activity is missing or finishing, the popup is dismissed if still showing and
            // the field is cleared.
            if (activity == null || activity.isFinishing()) {
                PopupWindow stale = popupWindow;
                popupWindow = null;
                if (stale != null && stale.isShowing()) {
                    stale.dismiss();
                }
                return;
            }
            // With a live activity only a showing window is dismissed and cleared; a built but
            // hidden window stays for reuse.
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {

        }
    }


}
