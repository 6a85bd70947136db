package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * TabPopup passes indexes 0 to 3 to choose the main tab.
 */
public interface TabSwitcher
{
	public void setMainTabCurrentTab(int tab);
}
