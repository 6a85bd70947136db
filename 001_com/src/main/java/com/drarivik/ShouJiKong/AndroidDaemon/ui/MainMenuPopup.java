/*
 * Shows the main menu as a full-screen popup below the title bar and animates it in and out. The
 * constructor inflates the layout, wires item clicks and the surrounding mask, and creates the
 * focusable PopupWindow; show displays the window and plays the show animation. hide only starts
 * the hide animation. When that animation ends, a message goes through ActionDispatcher to
 * dismissHandler, which dismisses the window, so the window stays up until the animation finishes.
 * Back, Menu and a touch on the mask all go through hide.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.stat.report.StatReporter;

public class MainMenuPopup {
    /**
     * Indices passed, together with this popup, to each MenuItemClickListener in initMenu.
     */
    private final int ITEM_CONNECT_PC = 0;
    private final int ITEM_FEEDBACK = 1;
    private final int ITEM_SETTINGS = 2;
    private final int ITEM_MSG_CENTER = 3;
    private final int ITEM_TRANSFER = 4;
    private final int ITEM_SELF_UPGRADE = 5;
    private final int ITEM_QRCODE_SCAN = 6;
    private final int ITEM_ABOUT = 7;

    private View contentView;
    private Context context;
    PopupWindow popupWindow;
    private LinearLayout menuLayout;
    MainMenuListener listener;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Holds the argument of the last show call; hide reports 1 when it is true and 2 when it is
     * false.
     */
    boolean anchorBottom = false;

    /**
     * Runs after the hide animation ends: focus is cleared before dismissing, and any exception
     * from dismiss is dropped.
     */
    MessageHandler dismissHandler = new MessageHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (popupWindow != null) {
                try {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
            }
        }

    };

    /**
     * The context must be an Activity, since it is cast here for the status bar height and in show
     * for the layout inflater. The top padding pushes the menu below the status and title bars;
     * for example, a 24 px status bar and a 48 px title bar give 72 px.
     */
    public MainMenuPopup(Context context) {
        this.context = context;
        showAnimation = AnimationUtils.loadAnimation(context, AnimRes.menu_show);
        hideAnimation = AnimationUtils.loadAnimation(context, AnimRes.menu_hide);
        int statusBarHeight = ScreenUtil.getStatusBarHeight((Activity) context);
        int topPaddding = context.getResources().getDimensionPixelSize(DimenRes.title_bar_height) + statusBarHeight;
        contentView = View.inflate(context, LayoutIds.main_menu, null);
        initMenu(contentView);
        // The window fills its parent; the top padding set below keeps its content under the title
        // bar.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        menuLayout = (LinearLayout)contentView.findViewById(IdRes.menu_layout);
        contentView.setPadding(0, topPaddding, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    private void initMenu(View contentView) {
        View mask = contentView.findViewById(IdRes.menu_mask);
        contentView.findViewById(IdRes.menu_feedback).setOnClickListener(new MenuItemClickListener(this, ITEM_FEEDBACK));
        contentView.findViewById(IdRes.menu_settings).setOnClickListener(new MenuItemClickListener(this, ITEM_SETTINGS));
        contentView.findViewById(IdRes.menu_transfer).setOnClickListener(new MenuItemClickListener(this, ITEM_TRANSFER));
        contentView.findViewById(IdRes.menu_self_upgrade).setOnClickListener(new MenuItemClickListener(this, ITEM_SELF_UPGRADE));
        contentView.findViewById(IdRes.menu_qrcode_scan).setOnClickListener(new MenuItemClickListener(this, ITEM_QRCODE_SCAN));
        contentView.findViewById(IdRes.menu_about).setOnClickListener(new MenuItemClickListener(this, ITEM_ABOUT));
        // The mask must take focus, including in touch mode, for its key listener to receive Back
        // and Menu.
        mask.setFocusable(true);
        mask.setFocusableInTouchMode(true);
        mask.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Hides on key down of Back or Menu but returns false, so the event is still
                // passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_MENU:
                            hide();
                            break;
                    }
                }
                return false;
            }
        });
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent paramMotionEvent) {
                // Consumes only a down touch while the popup is showing; other touches are left
                // unhandled.
                boolean result = false;
                if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN && popupWindow.isShowing()) {
                    result = true;
                    hide();
                }
                return result;
            }
        });
        // Dismissal waits for the hide animation to end and goes through ActionDispatcher to
        // dismissHandler, rather than happening when hide is called.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                Message msg = new Message();
                ActionDispatcher.getInstance().sendMessage(msg, dismissHandler);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationStart(Animation a) {
            }
        });
    }

    /**
     * False when there is no window.
     */
    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * showAtLocation runs only when the window is not already showing, with a freshly inflated
     * anchor view at the bottom; its exceptions are dropped. The menu is made visible and the show
     * animation restarts on every call, even when the window is already showing.
     */
    public void show(boolean bottom) {
        anchorBottom = bottom;
        if (this.popupWindow != null && !popupWindow.isShowing()) {
            try {
                this.popupWindow.showAtLocation(((Activity) context).getLayoutInflater().inflate(LayoutIds.main_menu_anchor, null), Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
            }
        }
        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.startAnimation(showAnimation);
    }

    /**
     * Does nothing unless the menu is showing. Otherwise it reports the menu action and starts the
     * hide animation; the window closes only when that animation ends.
     */
    public void hide() {
        if (menuLayout != null && isShowing()) {
            StatReporter.reportMenuAction(!anchorBottom ? 2 : 1, 0);
            menuLayout.startAnimation(hideAnimation);
        }
    }

    public void setListener(MainMenuListener listener) {
        this.listener = listener;
    }
}
