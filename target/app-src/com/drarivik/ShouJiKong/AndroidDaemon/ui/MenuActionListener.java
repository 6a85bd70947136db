package com.drarivik.ShouJiKong.AndroidDaemon.ui;

/** 
 * @ClassName: MenuActionListener 
 * @Description: 菜单按钮的监听接口
 *   
 */

public interface MenuActionListener {
	
	/**
	 * Each method runs after the popup has already been dismissed, one method per menu action.
	 */
	public void onClickConnectPCItem();
	
	public void onClickFeedbackItem();
	
	public void onClickSettingsItem();
	
	public void onClickMsgCenterItem ();
	
	public void onClickSelfUpgradeItem();
	
	public void onClickAboutItem ();
	
	public void onClickQrcodeScanItem();
}
