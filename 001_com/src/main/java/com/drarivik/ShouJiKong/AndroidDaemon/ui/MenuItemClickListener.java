/*
 * Click handler for one popup menu item. It closes the owner's popup at once, reports a menu
 * statistic made of the entry side and an item code, then calls the matching MenuActionListener
 * method.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.view.View;

import com.drarivik.stat.KInfocHelper;

class MenuItemClickListener implements View.OnClickListener {
    final MenuPopup owner;
    int actionId;

    public MenuItemClickListener(MenuPopup owner, int actionId) {
        this.owner = owner;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View v) {
        // Dismissing directly skips the hide animation and its report code 0.
        owner.popupWindow.setFocusable(false);
        owner.popupWindow.dismiss();
        // Ids match MenuPopup's constants, but the report codes differ: about (7) reports 6.
        // Upgrade hands off to onSelfUpgradeClicked, QR scan reports nothing, and id 4 reaches
        // default.
        switch (actionId) {
        case 0: // 连接PC
            // The first argument is 1 when the menu was opened from the side entry, otherwise 2.
            KInfocHelper.reportMenu(owner.fromSideEntry ? 1 : 2, 1);
            owner.menuListener.onClickConnectPCItem();
            break;
        case 1: // 意见反馈
            KInfocHelper.reportMenu(owner.fromSideEntry ? 1 : 2, 2);
            owner.menuListener.onClickFeedbackItem();
            break;
        case 2: // 设置
            KInfocHelper.reportMenu(owner.fromSideEntry ? 1 : 2, 3);
            owner.menuListener.onClickSettingsItem();
            break;
        case 3: // 消息中心
            KInfocHelper.reportMenu(owner.fromSideEntry ? 1 : 2, 4);
            owner.menuListener.onClickMsgCenterItem();
            break;
        case 5: // 升级
            owner.onSelfUpgradeClicked();
            break;
        case 7: // 关于
            KInfocHelper.reportMenu(owner.fromSideEntry ? 1 : 2, 6);
            owner.menuListener.onClickAboutItem();
            break;
        case 6: // 扫描二维码
            owner.menuListener.onClickQrcodeScanItem();
            break;
        default:
            break;
        }
    }
}
