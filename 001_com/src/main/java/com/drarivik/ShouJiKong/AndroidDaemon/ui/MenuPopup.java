/*
 * Full-screen popup menu built from popup_menu and padded down by the status bar height plus the
 * title bar height. show places the window at the bottom of the activity, refreshes the upgrade
 * dot and animates the body in. hide reports a statistic and plays the hide animation; at its end,
 * PopupAnimationListener posts a message that dismissHandler uses to dismiss the window. Back or
 * menu key presses and touch-downs on the footer call hide. Item clicks go through
 * MenuItemClickListener, which needs setMenuListener to have been called first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKongService.selfupgrade.SelfUpgradeManager;
import com.drarivik.stat.KInfocHelper;

public class MenuPopup {
    // 菜单监听器
    MenuActionListener menuListener;
    // 弹出窗口
    PopupWindow popupWindow;
    // 导航菜单页
    private LinearLayout menuContainer;
    // 上下文
    private Context context;
    // 弹出动画
    private Animation showAnimation;
    // 消失动画
    private Animation hideAnimation;

    // 消失的处理函数
    MessageHandler dismissHandler = new PopupDismissHandler(this);

    // 菜单项-连接PC
    private final int ACTION_CONNECT_PC = 0;

    // 菜单项-意见反馈
    private final int ACTION_FEEDBACK = 1;

    // 菜单项-设置
    private final int ACTION_SETTINGS = 2;

    // 菜单项-消息中心
    private final int ACTION_MSG_CENTER = 3;

    // 菜单项-预留项目
    private final int ACTION_ITEM_4 = 4;

    // 菜单项-升级
    private final int ACTION_SELF_UPGRADE = 5;

    /**
     * Handled by MenuItemClickListener without a statistics report.
     */
    private final int ACTION_QRCODE = 6;

    // 菜单项-关于
    private final int ACTION_ABOUT = 7;

    // 是否有新版升级
    private boolean upgradeAvailable;
    private View upgradeDot;

    private View contentView;
    /**
     * Passed to reportManagementFunction; setEntrySource maps a source of 2 to 0.
     */
    private int entrySource;
    private LinearLayout bodyLayout;

    public MenuPopup(Context context) {
        this.context = context;
        showAnimation = AnimationUtils.loadAnimation(context, AnimRes.popupwindow_show_anim);
        hideAnimation = AnimationUtils.loadAnimation(context, AnimRes.popupwindow_hide_anim);
        // The cast requires the context to be an Activity, or construction throws
        // ClassCastException.
        int statusBarHeight = UiUtil.getStatusBarHeight((Activity) context);

        int titleHeight = context.getResources().getDimensionPixelSize(DimenRes.bar_height);

        // Example: a 48 px status bar and a 96 px title bar give 144 px of top padding.
        int menuContainerPadding = statusBarHeight + titleHeight;
        contentView = View.inflate(context, LayoutRes.popup_menu, null);

        bindListeners(contentView);

        // MATCH_PARENT in both directions makes the window cover the whole screen.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        bodyLayout = (LinearLayout) contentView.findViewById(IdRes.menuBody);
        contentView.setPadding(0, menuContainerPadding, 0, 0);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);// 捕捉窗口活动区域外的移动事件
        popupWindow.setTouchable(true);// 窗口可接受点击事件
    }

    /**
     * Binds feedback, settings, upgrade and about items here, each with its own action id.
     */
    private void bindListeners(final View mainContainer) {
        // 菜单底部区域
        View popupWindowFooter = mainContainer.findViewById(IdRes.popupWindowFooter);

        // 菜单项-意见反馈
        mainContainer.findViewById(IdRes.feedback).setOnClickListener(
                new MenuItemClickListener(this, ACTION_FEEDBACK));
        // 菜单项-设置
        mainContainer.findViewById(IdRes.settingsItem).setOnClickListener(
                new MenuItemClickListener(this, ACTION_SETTINGS));
       // 菜单项-升级
        mainContainer.findViewById(IdRes.selfUpgradeItem).setOnClickListener(
                new MenuItemClickListener(this, ACTION_SELF_UPGRADE));
        // 菜单项-关于
        mainContainer.findViewById(IdRes.ib_dark_mode).setOnClickListener(
                new MenuItemClickListener(this, ACTION_ABOUT));

        upgradeDot = mainContainer.findViewById(IdRes.actionUpgradeDot);
        menuContainer = (LinearLayout) mainContainer.findViewById(IdRes.menuContainer);

        // 监听返回按钮事件
        popupWindowFooter.setFocusable(true);
        // Focus in touch mode lets the footer receive the key events that PopupKeyListener
        // handles.
        popupWindowFooter.setFocusableInTouchMode(true);
        popupWindowFooter.setOnKeyListener(new PopupKeyListener(this));
        popupWindowFooter.setOnTouchListener(new PopupTouchListener(this));

        // Without this listener, hide would only animate and the window would stay shown.
        hideAnimation.setAnimationListener(new PopupAnimationListener(this));
    }

    /**
     * Asks SelfUpgradeManager on every show; the report sends state 2 if an upgrade exists, else
     * 1, with a last argument of 1, while onSelfUpgradeClicked sends 2.
     */
    private void refreshUpgradeDot() {
        if (upgradeDot != null) {
            upgradeAvailable = SelfUpgradeManager.hasNewVersion();
            if (upgradeAvailable) {
                upgradeDot.setVisibility(View.VISIBLE);
            } else {
                upgradeDot.setVisibility(View.INVISIBLE);
            }
            KInfocHelper.reportManagementFunction(entrySource, ACTION_SELF_UPGRADE,
                    upgradeAvailable ? 2 : 1, 1);
        }
    }

    /**
     * 判断当前菜单是否已经显示
     */
    public boolean isShowing() {
        // Returns false when there is no window.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * 首页菜单的显示
     */
    public void show(boolean showLeft) {
        // Stored before anything else so the show report and later item clicks both use this side.
        fromSideEntry = showLeft;

        // 显示浮动layout
        if (popupWindow != null && !popupWindow.isShowing()) {
            try {
                LayoutInflater inflater =
                        ((Activity) context).getLayoutInflater();
                // A freshly inflated main_board view serves as the anchor for showAtLocation;
                // failures are printed and the rest of show still runs.
                View view = inflater.inflate(LayoutRes.main_board, null);
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The dot refresh, show animation and report run even if the window was already showing.
        refreshUpgradeDot();
        bodyLayout.setVisibility(View.VISIBLE);
        bodyLayout.startAnimation(showAnimation);

        KInfocHelper.reportMenu(fromSideEntry ? 1 : 2, 5);
    }

    /**
     * 隐藏首页菜单
     */
    public void hide() {
        if (bodyLayout != null && isShowing()) {
            // Reports close code 0 now; the actual dismissal happens later, when the animation
            // ends.
            KInfocHelper.reportMenu(fromSideEntry ? 1 : 2, 0);
            bodyLayout.startAnimation(hideAnimation);
        }
    }

    /**
     * 设置入口来源
     */
    public void setEntrySource(int source) {
        // A source of 2 is stored as 0; every other value is kept as given.
        if (source == 2) {
            entrySource = 0;
        } else {
            entrySource = source;
        }
    }

    /**
     * 设置菜单回调接口
     */
    public void setMenuListener(MenuActionListener listener) {
        menuListener = listener;
    }

    /**
     * 本次显示菜单时传入的入口标志
     */
    boolean fromSideEntry = false;

    /**
     * Hides the dot after the click even if an upgrade is still available; the next show refreshes
     * it.
     */
    final void onSelfUpgradeClicked() {
        menuListener.onClickSelfUpgradeItem();
        KInfocHelper.reportManagementFunction(entrySource, ACTION_SELF_UPGRADE,
                upgradeAvailable ? 2 : 1, 2);
        upgradeDot.setVisibility(View.INVISIBLE);
    }
}
