package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * Reached through TabPopupMenu.tabListener; when it is null, menu clicks only dismiss the popup.
 */
public interface MainTabSwitcher {
    public void setMainTabCurrentTab(int currentTab);
}
