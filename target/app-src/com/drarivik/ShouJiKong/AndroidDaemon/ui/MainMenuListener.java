package com.drarivik.ShouJiKong.AndroidDaemon.ui;

/**
 * Callbacks for MainMenuPopup items. Each runs after the popup has been dismissed.
 */
public interface MainMenuListener {
    /**
     * 连接电脑菜单
     */
    void onClickConnectPCItem();

    /**
     * 问题反馈
     */
    void onClickFeedbackItem();

    /**
     * 设置
     */
    void onClickSettingsItem();

    /**
     * 消息中心
     */
    void onClickMsgCenterItem();

    /**
     * 传输
     */
    void onClickTransferItem();
    /**
     * 自升级
     */
    void onClickSelfUpgradeItem();
    /**
     * 二维码扫描
     */
    void onClickQrcodeScanItem();
    /**
     * 关于
     */
    void onClickAboutItem();
    
}
